/*
 * Supplies a VendingStatusFragment with its fields. On every injectMembers call it reads a
 * DispatchingAndroidInjector and a ViewModelProvider.Factory from the stored providers. It sets
 * the injector through the DaggerFragment base class and then the fragment's viewModelFactory.
 * create wraps both providers in a new injector. injectViewModelFactory can set the factory alone
 * from a given value.
 */
package com.briveto.qrpay.ui.payment.vending;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class VendingStatusFragment_MembersInjector implements MembersInjector<VendingStatusFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public VendingStatusFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<VendingStatusFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new VendingStatusFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(VendingStatusFragment instance) {
    // The inherited field is written first, the fragment's own field second.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Sets the field by plain assignment, so viewModelFactory must be non-private. The annotation
   * identifies the target field.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.vending.VendingStatusFragment.viewModelFactory")
  public static void injectViewModelFactory(VendingStatusFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
