/*
 * Supplies MasterpassApi. get() resolves an OkHttpClient and hands it to
 * AppModule.provideMasterpassApi through the static method, which turns a null result into a
 * NullPointerException.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.data.network.api.MasterpassApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideMasterpassApiFactory implements Factory<MasterpassApi> {
  private final AppModule module;

  /**
   * A provider is held rather than a client, so the client is looked up on each get() and not when
   * the factory is built.
   */
  private final Provider<OkHttpClient> clientProvider;

  public AppModule_ProvideMasterpassApiFactory(AppModule module,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public MasterpassApi get() {
    return provideMasterpassApi(module, clientProvider.get());
  }

  public static AppModule_ProvideMasterpassApiFactory create(AppModule module,
      Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideMasterpassApiFactory(module, clientProvider);
  }

  public static MasterpassApi provideMasterpassApi(AppModule instance, OkHttpClient client) {
    // Any exception thrown by the module method propagates unchanged to the caller of get().
    return Preconditions.checkNotNull(instance.provideMasterpassApi(client),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
