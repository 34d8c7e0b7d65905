/*
 * Creates VendingViewModel instances: each get asks the provider for an IRepository and passes it
 * to newInstance, so every call yields a new view model on that repository.
 */
package com.briveto.qrpay.ui.payment.vending.viewmodel;

import com.briveto.qrpay.data.IRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VendingViewModel_Factory implements Factory<VendingViewModel> {
  private final Provider<IRepository> repositoryProvider;

  public VendingViewModel_Factory(Provider<IRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public VendingViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static VendingViewModel_Factory create(Provider<IRepository> repositoryProvider) {
    return new VendingViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the view model directly from a repository, bypassing any provider.
   */
  public static VendingViewModel newInstance(IRepository repository) {
    return new VendingViewModel(repository);
  }
}
