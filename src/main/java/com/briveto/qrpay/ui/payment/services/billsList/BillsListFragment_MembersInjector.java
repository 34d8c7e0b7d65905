/*
 * Injects a BillsListFragment's fields. Each injectMembers call reads a DispatchingAndroidInjector
 * and a ViewModelProvider.Factory from the two stored providers. It sets the injector through the
 * DaggerFragment base class and then the fragment's viewModelFactory. create builds an injector
 * around the providers. injectViewModelFactory sets only the factory, from a value given by the
 * caller.
 */
package com.briveto.qrpay.ui.payment.services.billsList;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class BillsListFragment_MembersInjector implements MembersInjector<BillsListFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public BillsListFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BillsListFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new BillsListFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BillsListFragment instance) {
    // The inherited field is written before the fragment's own viewModelFactory.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Requires viewModelFactory to be reachable from this package, since it is assigned directly.
   * The annotation names that field.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.services.billsList.BillsListFragment.viewModelFactory")
  public static void injectViewModelFactory(BillsListFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
