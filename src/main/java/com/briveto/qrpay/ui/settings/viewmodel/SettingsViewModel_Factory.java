/*
 * Builds SettingsViewModel objects. Each get() asks the stored provider for an IRepository and
 * passes it to newInstance, which calls the constructor. create returns a new factory on every
 * call, each tied to the provider it was given.
 */
package com.briveto.qrpay.ui.settings.viewmodel;

import com.briveto.qrpay.data.IRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<IRepository> repositoryProvider;

  public SettingsViewModel_Factory(Provider<IRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<IRepository> repositoryProvider) {
    return new SettingsViewModel_Factory(repositoryProvider);
  }

  public static SettingsViewModel newInstance(IRepository repository) {
    return new SettingsViewModel(repository);
  }
}
