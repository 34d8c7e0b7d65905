/*
 * Injects a ServicePayment3dsFragment. Every injectMembers call fetches a
 * DispatchingAndroidInjector and a ViewModelProvider.Factory from the stored providers. It hands
 * the injector to the DaggerFragment base class's injector and then assigns viewModelFactory.
 * create wraps the two providers in a new injector. injectViewModelFactory lets a caller set only
 * the factory field from a value it already has.
 */
package com.briveto.qrpay.ui.payment.services;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ServicePayment3dsFragment_MembersInjector implements MembersInjector<ServicePayment3dsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ServicePayment3dsFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ServicePayment3dsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ServicePayment3dsFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ServicePayment3dsFragment instance) {
    // Fills the inherited androidInjector first and the fragment's own field second.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * The plain assignment below requires viewModelFactory to be non-private. The annotation states
   * which field it writes.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.services.ServicePayment3dsFragment.viewModelFactory")
  public static void injectViewModelFactory(ServicePayment3dsFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
