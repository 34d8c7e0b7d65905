/*
 * Injects a MailFragment in two steps: the dagger.android injector that DaggerFragment declares,
 * then the fragment's ViewModelProvider.Factory. Both values come from providers passed to the
 * constructor or to create, and each provider is consulted again on every injectMembers call
 * rather than once when this injector is built.
 */
package com.briveto.qrpay.ui.login.register;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class MailFragment_MembersInjector implements MembersInjector<MailFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MailFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MailFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MailFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MailFragment instance) {
    // The superclass field can only be reached through DaggerFragment_MembersInjector, so it is
    // set there before the fragment's own field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Sets viewModelFactory directly, which requires the field to be visible to this package.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.login.register.MailFragment.viewModelFactory")
  public static void injectViewModelFactory(MailFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
