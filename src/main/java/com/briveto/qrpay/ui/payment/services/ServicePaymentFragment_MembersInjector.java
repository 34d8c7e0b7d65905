/*
 * Sets the dependencies of a ServicePaymentFragment. On each injectMembers call it takes one value
 * from the android injector provider and one from the view model factory provider. It writes them
 * in that order, the first through the DaggerFragment base class. create returns an injector built
 * from both providers. injectViewModelFactory is the single-field setter that injectMembers also
 * uses.
 */
package com.briveto.qrpay.ui.payment.services;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ServicePaymentFragment_MembersInjector implements MembersInjector<ServicePaymentFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ServicePaymentFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ServicePaymentFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ServicePaymentFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ServicePaymentFragment instance) {
    // The inherited android injector field is set before the subclass field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Direct field assignment: viewModelFactory has to be accessible from this package. The
   * annotation names the target field.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.services.ServicePaymentFragment.viewModelFactory")
  public static void injectViewModelFactory(ServicePaymentFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
