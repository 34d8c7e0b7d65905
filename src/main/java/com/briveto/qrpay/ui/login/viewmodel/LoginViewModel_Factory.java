/*
 * Creates LoginViewModel instances from an IRepository provider.
 */
package com.briveto.qrpay.ui.login.viewmodel;

import com.briveto.qrpay.data.IRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<IRepository> repositoryProvider;

  public LoginViewModel_Factory(Provider<IRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<IRepository> repositoryProvider) {
    return new LoginViewModel_Factory(repositoryProvider);
  }

  /**
   * Static entry point for building one directly from a given repository.
   */
  public static LoginViewModel newInstance(IRepository repository) {
    return new LoginViewModel(repository);
  }
}
