/*
 * Supplies the IApiRepository binding by delegating to AppModule.provideApiRepository with four
 * API objects taken from providers. get() resolves the login, vending, service and Masterpass
 * providers in that order. It routes them through the static provideApiRepository, which rejects a
 * null result. Because the AppModule instance is held, the module's method, not a constructor,
 * decides which implementation is returned.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.data.network.IApiRepository;
import com.briveto.qrpay.data.network.api.LoginApi;
import com.briveto.qrpay.data.network.api.MasterpassApi;
import com.briveto.qrpay.data.network.api.ServiceApi;
import com.briveto.qrpay.data.network.api.VendingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApiRepositoryFactory implements Factory<IApiRepository> {
  /**
   * This is the module whose provideApiRepository method does the actual construction; every get()
   * call on this factory uses the same instance.
   */
  private final AppModule module;

  private final Provider<LoginApi> loginApiProvider;

  private final Provider<VendingApi> vendingApiProvider;

  private final Provider<ServiceApi> serviceApiProvider;

  private final Provider<MasterpassApi> masterpassApiProvider;

  public AppModule_ProvideApiRepositoryFactory(AppModule module,
      Provider<LoginApi> loginApiProvider, Provider<VendingApi> vendingApiProvider,
      Provider<ServiceApi> serviceApiProvider, Provider<MasterpassApi> masterpassApiProvider) {
    this.module = module;
    this.loginApiProvider = loginApiProvider;
    this.vendingApiProvider = vendingApiProvider;
    this.serviceApiProvider = serviceApiProvider;
    this.masterpassApiProvider = masterpassApiProvider;
  }

  @Override
  public IApiRepository get() {
    return provideApiRepository(module, loginApiProvider.get(), vendingApiProvider.get(), serviceApiProvider.get(), masterpassApiProvider.get());
  }

  public static AppModule_ProvideApiRepositoryFactory create(AppModule module,
      Provider<LoginApi> loginApiProvider, Provider<VendingApi> vendingApiProvider,
      Provider<ServiceApi> serviceApiProvider, Provider<MasterpassApi> masterpassApiProvider) {
    return new AppModule_ProvideApiRepositoryFactory(module, loginApiProvider, vendingApiProvider, serviceApiProvider, masterpassApiProvider);
  }

  public static IApiRepository provideApiRepository(AppModule instance, LoginApi loginApi,
      VendingApi vendingApi, ServiceApi serviceApi, MasterpassApi masterpassApi) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message instead of injecting null, because the binding is not marked @Nullable.
    return Preconditions.checkNotNull(instance.provideApiRepository(loginApi, vendingApi, serviceApi, masterpassApi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
