/*
 * Gives a WalletMainFragment its injected fields. The constructor or create stores the two
 * providers, and each injectMembers call reads both. The Android injector is applied by
 * DaggerFragment's injector because it sits in the base class, and the view model factory is
 * assigned here to viewModelFactory.
 */
package com.briveto.qrpay.ui.wallet;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class WalletMainFragment_MembersInjector implements MembersInjector<WalletMainFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public WalletMainFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<WalletMainFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WalletMainFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(WalletMainFragment instance) {
    // The base-class field is set first, then the fragment's own. A provider that throws stops
    // injection before any later field is set.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.briveto.qrpay.ui.wallet.WalletMainFragment.viewModelFactory")
  public static void injectViewModelFactory(WalletMainFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Needs viewModelFactory to be a non-private field of the fragment.
    instance.viewModelFactory = viewModelFactory;
  }
}
