/*
 * Supplies a ServiceInfoFragment with its dependencies. injectMembers draws a
 * DispatchingAndroidInjector and a ViewModelProvider.Factory from the two providers held here. It
 * sets the injector through the DaggerFragment base class, then sets the fragment's
 * viewModelFactory. The static create builds an injector from the two providers. The static
 * injectViewModelFactory can set only the factory.
 */
package com.briveto.qrpay.ui.payment.services;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ServiceInfoFragment_MembersInjector implements MembersInjector<ServiceInfoFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ServiceInfoFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ServiceInfoFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ServiceInfoFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ServiceInfoFragment instance) {
    // The base class's field is filled first, then the field this fragment declares.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Writes straight into the field, so viewModelFactory must stay visible to this package. The
   * annotation names the field that is set.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.payment.services.ServiceInfoFragment.viewModelFactory")
  public static void injectViewModelFactory(ServiceInfoFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
