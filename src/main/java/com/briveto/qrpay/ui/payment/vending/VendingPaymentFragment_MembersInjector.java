/*
 * Injects a VendingPaymentFragment. injectMembers fetches one value from each of two providers per
 * call: a DispatchingAndroidInjector and a ViewModelProvider.Factory. It gives the injector to the
 * DaggerFragment base class's injector, then stores the factory in viewModelFactory. The static
 * create returns an injector built from the providers. The static injectViewModelFactory sets only
 * the factory field.
 */
package com.briveto.qrpay.ui.payment.vending;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class VendingPaymentFragment_MembersInjector implements MembersInjector<VendingPaymentFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public VendingPaymentFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<VendingPaymentFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new VendingPaymentFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(VendingPaymentFragment instance) {
    // The base class's android injector field is set before the fragment's own field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Direct assignment means viewModelFactory must be accessible from this package. The annotation
   * names the field it sets.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.vending.VendingPaymentFragment.viewModelFactory")
  public static void injectViewModelFactory(VendingPaymentFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
