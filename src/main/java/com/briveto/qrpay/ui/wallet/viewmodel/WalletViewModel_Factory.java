/*
 * Builds WalletViewModel instances from an IRepository provider: get asks the provider for a
 * repository and passes it to newInstance, which calls the constructor.
 */
package com.briveto.qrpay.ui.wallet.viewmodel;

import com.briveto.qrpay.data.IRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<IRepository> repositoryProvider;

  public WalletViewModel_Factory(Provider<IRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WalletViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static WalletViewModel_Factory create(Provider<IRepository> repositoryProvider) {
    return new WalletViewModel_Factory(repositoryProvider);
  }

  /**
   * Can be used on its own when a repository is already at hand and no provider is needed.
   */
  public static WalletViewModel newInstance(IRepository repository) {
    return new WalletViewModel(repository);
  }
}
