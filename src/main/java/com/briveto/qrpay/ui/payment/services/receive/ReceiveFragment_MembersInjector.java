/*
 * Provides a ReceiveFragment with its injected values. injectMembers pulls a
 * DispatchingAndroidInjector and a ViewModelProvider.Factory from the providers on each call. It
 * sets the injector via the DaggerFragment base class before setting viewModelFactory. The static
 * create makes an injector from the two providers. The static injectViewModelFactory writes only
 * the factory field.
 */
package com.briveto.qrpay.ui.payment.services.receive;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ReceiveFragment_MembersInjector implements MembersInjector<ReceiveFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ReceiveFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ReceiveFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ReceiveFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ReceiveFragment instance) {
    // The base class injector field is set ahead of the fragment's own field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Plain assignment, so viewModelFactory must not be private. The annotation marks which field is
   * written.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.services.receive.ReceiveFragment.viewModelFactory")
  public static void injectViewModelFactory(ReceiveFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
