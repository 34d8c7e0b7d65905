/*
 * Fills the fields of a PinConfirmFragment. injectMembers resolves the dagger.android injector and
 * the ViewModelProvider.Factory from their providers and stores them, the inherited DaggerFragment
 * field first and the fragment's own viewModelFactory second. Calling it again on the same
 * fragment overwrites both fields with fresh lookups.
 */
package com.briveto.qrpay.ui.login.register;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class PinConfirmFragment_MembersInjector implements MembersInjector<PinConfirmFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public PinConfirmFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PinConfirmFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new PinConfirmFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PinConfirmFragment instance) {
    // Assigns the field declared in DaggerFragment through that class's helper, since it is not
    // this fragment's own.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * The direct assignment only compiles while viewModelFactory is accessible from this package;
   * the annotation records the target field.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.login.register.PinConfirmFragment.viewModelFactory")
  public static void injectViewModelFactory(PinConfirmFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
