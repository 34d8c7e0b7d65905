/*
 * Creates ServicesViewModel instances: get draws an IRepository from the provider on each call and
 * hands it to newInstance, so every call returns a separate view model.
 */
package com.briveto.qrpay.ui.payment.services.viewmodel;

import com.briveto.qrpay.data.IRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServicesViewModel_Factory implements Factory<ServicesViewModel> {
  private final Provider<IRepository> repositoryProvider;

  public ServicesViewModel_Factory(Provider<IRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ServicesViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ServicesViewModel_Factory create(Provider<IRepository> repositoryProvider) {
    return new ServicesViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the view model straight from a repository, for callers that hold one rather than a
   * provider.
   */
  public static ServicesViewModel newInstance(IRepository repository) {
    return new ServicesViewModel(repository);
  }
}
