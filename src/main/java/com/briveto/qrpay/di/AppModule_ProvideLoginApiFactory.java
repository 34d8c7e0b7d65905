/*
 * Supplies LoginApi by passing the OkHttpClient from its provider to AppModule.provideLoginApi, so
 * the login API is built on whatever client the graph binds.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.data.network.api.LoginApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideLoginApiFactory implements Factory<LoginApi> {
  private final AppModule module;

  private final Provider<OkHttpClient> clientProvider;

  public AppModule_ProvideLoginApiFactory(AppModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public LoginApi get() {
    // The client is resolved first, so a failure in that provider surfaces before the module
    // method runs.
    return provideLoginApi(module, clientProvider.get());
  }

  public static AppModule_ProvideLoginApiFactory create(AppModule module,
      Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideLoginApiFactory(module, clientProvider);
  }

  public static LoginApi provideLoginApi(AppModule instance, OkHttpClient client) {
    // A null from the module method throws here instead of injecting a null API.
    return Preconditions.checkNotNull(instance.provideLoginApi(client),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
