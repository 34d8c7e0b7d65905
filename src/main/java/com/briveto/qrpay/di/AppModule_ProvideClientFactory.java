/*
 * Supplies the OkHttpClient binding by calling AppModule.provideClient on each get(). It has no
 * dependencies, and a null client is rejected with a NullPointerException.
 */
package com.briveto.qrpay.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public AppModule_ProvideClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return provideClient(module);
  }

  public static AppModule_ProvideClientFactory create(AppModule module) {
    return new AppModule_ProvideClientFactory(module);
  }

  /**
   * The static form lets callers run the module method directly with the same null check.
   */
  public static OkHttpClient provideClient(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
