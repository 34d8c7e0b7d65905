/*
 * Supplies the IRepository binding, which combines the network and cache repositories with a Gson.
 * get() resolves the API, cache and Gson providers in that order and passes them with the stored
 * AppModule to the static provideRepository. That method calls the module method and rejects a
 * null result. Because the factory depends on interfaces rather than concrete classes, the module
 * chooses which implementations it receives and returns.
 */
package com.briveto.qrpay.di;

import com.google.gson.Gson;
import com.briveto.qrpay.data.IRepository;
import com.briveto.qrpay.data.local.ICacheRepository;
import com.briveto.qrpay.data.network.IApiRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideRepositoryFactory implements Factory<IRepository> {
  private final AppModule module;

  private final Provider<IApiRepository> apiRepositoryProvider;

  private final Provider<ICacheRepository> cacheRepositoryProvider;

  private final Provider<Gson> gsonProvider;

  public AppModule_ProvideRepositoryFactory(AppModule module,
      Provider<IApiRepository> apiRepositoryProvider,
      Provider<ICacheRepository> cacheRepositoryProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.apiRepositoryProvider = apiRepositoryProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public IRepository get() {
    // An exception thrown by one provider stops construction before the later providers are asked.
    return provideRepository(module, apiRepositoryProvider.get(), cacheRepositoryProvider.get(), gsonProvider.get());
  }

  public static AppModule_ProvideRepositoryFactory create(AppModule module,
      Provider<IApiRepository> apiRepositoryProvider,
      Provider<ICacheRepository> cacheRepositoryProvider, Provider<Gson> gsonProvider) {
    return new AppModule_ProvideRepositoryFactory(module, apiRepositoryProvider, cacheRepositoryProvider, gsonProvider);
  }

  public static IRepository provideRepository(AppModule instance, IApiRepository apiRepository,
      ICacheRepository cacheRepository, Gson gson) {
    // Only the result is checked, not the inputs: null dependencies are passed through to the
    // module method unchanged.
    return Preconditions.checkNotNull(instance.provideRepository(apiRepository, cacheRepository, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
