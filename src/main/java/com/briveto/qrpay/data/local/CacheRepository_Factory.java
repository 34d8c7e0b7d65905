/*
 * Supplies CacheRepository objects. Each get() pulls a Context, a Gson and a Realm from their
 * providers and passes them, in that order, through newInstance to the CacheRepository
 * constructor.
 */
package com.briveto.qrpay.data.local;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import io.realm.Realm;

import javax.inject.Provider;

public final class CacheRepository_Factory implements Factory<CacheRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Realm> realmProvider;

  public CacheRepository_Factory(Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<Realm> realmProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.realmProvider = realmProvider;
  }

  @Override
  public CacheRepository get() {
    return newInstance(contextProvider.get(), gsonProvider.get(), realmProvider.get());
  }

  public static CacheRepository_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<Realm> realmProvider) {
    return new CacheRepository_Factory(contextProvider, gsonProvider, realmProvider);
  }

  /**
   * Being static, this lets callers run the same construction with ready values and no providers.
   * The argument order must match the constructor: context, gson, realm.
   */
  public static CacheRepository newInstance(Context context, Gson gson, Realm realm) {
    return new CacheRepository(context, gson, realm);
  }
}
