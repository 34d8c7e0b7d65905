/*
 * Completes injection for ValidationFragment, whose subcomponent is registered in
 * FragmentBuilder_ContributeValidationFragment. injectMembers reads both providers and sets the
 * inherited dagger.android injector, then viewModelFactory. The providers are consulted per call,
 * so each injection gets whatever they currently supply, whether shared or new.
 */
package com.briveto.qrpay.ui.login.register;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ValidationFragment_MembersInjector implements MembersInjector<ValidationFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ValidationFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ValidationFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ValidationFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ValidationFragment instance) {
    // The inherited injector field is written by DaggerFragment's own helper before the subclass
    // field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Writes viewModelFactory directly, so it must stay reachable from this package; no null check
   * is done on the value.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.login.register.ValidationFragment.viewModelFactory")
  public static void injectViewModelFactory(ValidationFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
