/*
 * Fills the injected fields of a PinChangeConfirmFragment. injectMembers takes one value from each
 * held provider: it hands the Android injector to DaggerFragment's own member injector, then
 * stores the view model factory in the fragment's viewModelFactory field. The providers are asked
 * again on every injectMembers call, so whether fragments share one factory depends on the
 * providers passed to create.
 */
package com.briveto.qrpay.ui.settings;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class PinChangeConfirmFragment_MembersInjector implements MembersInjector<PinChangeConfirmFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public PinChangeConfirmFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PinChangeConfirmFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new PinChangeConfirmFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PinChangeConfirmFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.briveto.qrpay.ui.settings.PinChangeConfirmFragment.viewModelFactory")
  public static void injectViewModelFactory(PinChangeConfirmFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Public and static, so this single field can be set without running the whole injector. It
    // writes the field directly, which works only because the fragment's viewModelFactory field is
    // not private.
    instance.viewModelFactory = viewModelFactory;
  }
}
