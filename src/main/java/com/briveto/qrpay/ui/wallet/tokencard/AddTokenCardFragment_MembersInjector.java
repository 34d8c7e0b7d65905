/*
 * Injects an AddTokenCardFragment. On each injectMembers call both providers are asked for a
 * value. The DispatchingAndroidInjector goes into the DaggerFragment part through
 * DaggerFragment_MembersInjector, and the ViewModelProvider.Factory goes into the fragment's
 * viewModelFactory field.
 */
package com.briveto.qrpay.ui.wallet.tokencard;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class AddTokenCardFragment_MembersInjector implements MembersInjector<AddTokenCardFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public AddTokenCardFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  /**
   * Does the same as the constructor; the static form lets callers build the injector from the
   * providers alone.
   */
  public static MembersInjector<AddTokenCardFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new AddTokenCardFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(AddTokenCardFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    // Runs after the base injection, so the factory is the last field set.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * The annotation names the field this writes. The plain assignment needs viewModelFactory to be
   * non-private and in this package.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.wallet.tokencard.AddTokenCardFragment.viewModelFactory")
  public static void injectViewModelFactory(AddTokenCardFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
