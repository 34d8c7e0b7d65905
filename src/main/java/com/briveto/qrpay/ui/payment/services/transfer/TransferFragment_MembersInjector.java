/*
 * Fills a TransferFragment's dependencies. Each call to injectMembers takes a
 * DispatchingAndroidInjector and a ViewModelProvider.Factory from the stored providers. It passes
 * the injector to the DaggerFragment base class's injector and then sets viewModelFactory. create
 * builds the injector from both providers. injectViewModelFactory sets the factory field by
 * itself.
 */
package com.briveto.qrpay.ui.payment.services.transfer;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class TransferFragment_MembersInjector implements MembersInjector<TransferFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public TransferFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<TransferFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new TransferFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(TransferFragment instance) {
    // The inherited field is filled first, then the one this fragment declares.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Assigns the field directly, which needs viewModelFactory to be non-private. The annotation
   * records the field written.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.services.transfer.TransferFragment.viewModelFactory")
  public static void injectViewModelFactory(TransferFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
