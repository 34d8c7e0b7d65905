/*
 * Supplies Context by calling AppModule.provideContext with the App taken from appProvider on each
 * get(). A null result becomes a NullPointerException with the given message through
 * Preconditions.checkNotNull. The static provideContext lets callers reach the module method
 * without a factory instance.
 */
package com.briveto.qrpay.di;

import android.content.Context;

import com.briveto.qrpay.App;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  private final Provider<App> appProvider;

  public AppModule_ProvideContextFactory(AppModule module, Provider<App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Context get() {
    return provideContext(module, appProvider.get());
  }

  public static AppModule_ProvideContextFactory create(AppModule module, Provider<App> appProvider) {
    return new AppModule_ProvideContextFactory(module, appProvider);
  }

  public static Context provideContext(AppModule instance, App app) {
    return Preconditions.checkNotNull(instance.provideContext(app),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
