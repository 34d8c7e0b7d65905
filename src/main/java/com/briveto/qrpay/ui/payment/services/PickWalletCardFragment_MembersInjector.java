/*
 * Fills the injected fields of a PickWalletCardFragment. injectMembers takes one value from each
 * of its two providers on every call and writes the android injector before the view model
 * factory. The static create method builds an injector from the providers. The static
 * injectViewModelFactory sets the factory field alone, for callers that already hold a factory.
 */
package com.briveto.qrpay.ui.payment.services;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class PickWalletCardFragment_MembersInjector implements MembersInjector<PickWalletCardFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public PickWalletCardFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PickWalletCardFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new PickWalletCardFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PickWalletCardFragment instance) {
    // The android injector goes through the DaggerFragment base class's own injector, ahead of
    // this fragment's field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Assigns the field directly, so viewModelFactory must not be private. The annotation records
   * which field this method sets.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.services.PickWalletCardFragment.viewModelFactory")
  public static void injectViewModelFactory(PickWalletCardFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
