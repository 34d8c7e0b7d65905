/*
 * Builds Repository objects for Dagger from three providers: the API repository, the cache
 * repository and a Gson instance. The constructor and create() only store the providers, so
 * nothing is resolved until get() runs. get() then asks each provider for a value and hands the
 * three values to newInstance, which calls the Repository constructor directly.
 */
package com.briveto.qrpay.data;

import com.google.gson.Gson;
import com.briveto.qrpay.data.local.ICacheRepository;
import com.briveto.qrpay.data.network.IApiRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Repository_Factory implements Factory<Repository> {
  private final Provider<IApiRepository> apiRepositoryProvider;

  private final Provider<ICacheRepository> cacheRepositoryProvider;

  private final Provider<Gson> gsonProvider;

  public Repository_Factory(Provider<IApiRepository> apiRepositoryProvider,
      Provider<ICacheRepository> cacheRepositoryProvider, Provider<Gson> gsonProvider) {
    this.apiRepositoryProvider = apiRepositoryProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Repository get() {
    // Java evaluates arguments left to right, so the API provider is resolved first, then the
    // cache provider, then Gson, and each call returns a new Repository.
    return newInstance(apiRepositoryProvider.get(), cacheRepositoryProvider.get(), gsonProvider.get());
  }

  public static Repository_Factory create(Provider<IApiRepository> apiRepositoryProvider,
      Provider<ICacheRepository> cacheRepositoryProvider, Provider<Gson> gsonProvider) {
    return new Repository_Factory(apiRepositoryProvider, cacheRepositoryProvider, gsonProvider);
  }

  public static Repository newInstance(IApiRepository apiRepository,
      ICacheRepository cacheRepository, Gson gson) {
    return new Repository(apiRepository, cacheRepository, gson);
  }
}
