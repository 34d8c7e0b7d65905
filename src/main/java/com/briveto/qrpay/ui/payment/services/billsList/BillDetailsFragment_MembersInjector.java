/*
 * Performs member injection for a BillDetailsFragment. injectMembers gets one
 * DispatchingAndroidInjector and one ViewModelProvider.Factory from the providers kept in the
 * fields. It passes the injector to the DaggerFragment base class's injector, then stores the
 * factory in viewModelFactory. The static create builds the injector. The static
 * injectViewModelFactory sets the factory field on its own.
 */
package com.briveto.qrpay.ui.payment.services.billsList;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class BillDetailsFragment_MembersInjector implements MembersInjector<BillDetailsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public BillDetailsFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BillDetailsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new BillDetailsFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BillDetailsFragment instance) {
    // The base class field comes first, then the field declared on the fragment itself.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Sets the field by plain assignment, which needs viewModelFactory to be non-private. The
   * annotation identifies the field.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment.viewModelFactory")
  public static void injectViewModelFactory(BillDetailsFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
