/*
 * Supplies ServiceApi by resolving an OkHttpClient on each get() and passing it to
 * AppModule.provideServicePaymentApi. The result is checked for null before it is returned.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.data.network.api.ServiceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideServicePaymentApiFactory implements Factory<ServiceApi> {
  private final AppModule module;

  private final Provider<OkHttpClient> clientProvider;

  public AppModule_ProvideServicePaymentApiFactory(AppModule module,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public ServiceApi get() {
    // Every get() does a fresh client lookup and a fresh module call; the factory itself caches
    // nothing.
    return provideServicePaymentApi(module, clientProvider.get());
  }

  public static AppModule_ProvideServicePaymentApiFactory create(AppModule module,
      Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideServicePaymentApiFactory(module, clientProvider);
  }

  public static ServiceApi provideServicePaymentApi(AppModule instance, OkHttpClient client) {
    // A null from the module method becomes a NullPointerException rather than a null ServiceApi.
    return Preconditions.checkNotNull(instance.provideServicePaymentApi(client),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
