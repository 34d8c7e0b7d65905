/*
 * Supplies VendingApi to the Dagger graph by asking clientProvider for an OkHttpClient and passing
 * it to AppModule.provideVendingApi.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.data.network.api.VendingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideVendingApiFactory implements Factory<VendingApi> {
  private final AppModule module;

  private final Provider<OkHttpClient> clientProvider;

  public AppModule_ProvideVendingApiFactory(AppModule module,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public VendingApi get() {
    // Nothing is cached here. Each get() fetches a client and runs the module method again, so any
    // reuse depends on how those bindings are scoped.
    return provideVendingApi(module, clientProvider.get());
  }

  public static AppModule_ProvideVendingApiFactory create(AppModule module,
      Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideVendingApiFactory(module, clientProvider);
  }

  public static VendingApi provideVendingApi(AppModule instance, OkHttpClient client) {
    // If the module method returns null, this throws a NullPointerException with this message, and
    // the null never reaches the injection site.
    return Preconditions.checkNotNull(instance.provideVendingApi(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
