/*
 * Supplies the ICacheRepository binding. Each get() fetches a Context, a Gson and a Realm from
 * their providers. It passes them with the stored AppModule to provideCacheRepository, which calls
 * the module's method and checks the result.
 */
package com.briveto.qrpay.di;

import android.content.Context;

import com.google.gson.Gson;
import com.briveto.qrpay.data.local.ICacheRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.Realm;

import javax.inject.Provider;

public final class AppModule_ProvideCacheRepositoryFactory implements Factory<ICacheRepository> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Realm> realmProvider;

  public AppModule_ProvideCacheRepositoryFactory(AppModule module, Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<Realm> realmProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.realmProvider = realmProvider;
  }

  @Override
  public ICacheRepository get() {
    // The Realm is taken from its provider on every call, so which Realm the cache receives
    // follows how that provider is scoped.
    return provideCacheRepository(module, contextProvider.get(), gsonProvider.get(), realmProvider.get());
  }

  public static AppModule_ProvideCacheRepositoryFactory create(AppModule module,
      Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<Realm> realmProvider) {
    return new AppModule_ProvideCacheRepositoryFactory(module, contextProvider, gsonProvider, realmProvider);
  }

  public static ICacheRepository provideCacheRepository(AppModule instance, Context context,
      Gson gson, Realm realm) {
    // A null return from the module method raises a NullPointerException here rather than handing
    // out a null cache.
    return Preconditions.checkNotNull(instance.provideCacheRepository(context, gson, realm),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
