/*
 * Creates ApiRepository objects from four network API interfaces: login, vending, service and
 * Masterpass. The factory holds only providers, so the API objects come from whatever bindings
 * were passed to create(). Each get() resolves the four providers left to right and passes the
 * results to newInstance, which calls the ApiRepository constructor.
 */
package com.briveto.qrpay.data.network;

import com.briveto.qrpay.data.network.api.LoginApi;
import com.briveto.qrpay.data.network.api.MasterpassApi;
import com.briveto.qrpay.data.network.api.ServiceApi;
import com.briveto.qrpay.data.network.api.VendingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiRepository_Factory implements Factory<ApiRepository> {
  private final Provider<LoginApi> loginApiProvider;

  private final Provider<VendingApi> vendingApiProvider;

  private final Provider<ServiceApi> serviceApiProvider;

  private final Provider<MasterpassApi> masterpassApiProvider;

  public ApiRepository_Factory(Provider<LoginApi> loginApiProvider,
      Provider<VendingApi> vendingApiProvider, Provider<ServiceApi> serviceApiProvider,
      Provider<MasterpassApi> masterpassApiProvider) {
    this.loginApiProvider = loginApiProvider;
    this.vendingApiProvider = vendingApiProvider;
    this.serviceApiProvider = serviceApiProvider;
    this.masterpassApiProvider = masterpassApiProvider;
  }

  @Override
  public ApiRepository get() {
    // Each call returns a new ApiRepository. Whether the four API objects are shared across calls
    // depends on how the providers passed in are scoped.
    return newInstance(loginApiProvider.get(), vendingApiProvider.get(), serviceApiProvider.get(), masterpassApiProvider.get());
  }

  public static ApiRepository_Factory create(Provider<LoginApi> loginApiProvider,
      Provider<VendingApi> vendingApiProvider, Provider<ServiceApi> serviceApiProvider,
      Provider<MasterpassApi> masterpassApiProvider) {
    return new ApiRepository_Factory(loginApiProvider, vendingApiProvider, serviceApiProvider, masterpassApiProvider);
  }

  /**
   * The parameter order mirrors the constructor. Because the four types are distinct, swapping two
   * arguments here fails to compile rather than mixing up the APIs without notice.
   */
  public static ApiRepository newInstance(LoginApi loginApi, VendingApi vendingApi,
      ServiceApi serviceApi, MasterpassApi masterpassApi) {
    return new ApiRepository(loginApi, vendingApi, serviceApi, masterpassApi);
  }
}
