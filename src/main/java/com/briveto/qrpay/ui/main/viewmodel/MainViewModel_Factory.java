/*
 * Creates MainViewModel instances: each call to get asks the repository provider for an
 * IRepository and passes it to newInstance, so every get builds a new view model.
 */
package com.briveto.qrpay.ui.main.viewmodel;

import com.briveto.qrpay.data.IRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<IRepository> repositoryProvider;

  public MainViewModel_Factory(Provider<IRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static MainViewModel_Factory create(Provider<IRepository> repositoryProvider) {
    return new MainViewModel_Factory(repositoryProvider);
  }

  /**
   * Lets callers build the view model straight from a repository, without any provider.
   */
  public static MainViewModel newInstance(IRepository repository) {
    return new MainViewModel(repository);
  }
}
