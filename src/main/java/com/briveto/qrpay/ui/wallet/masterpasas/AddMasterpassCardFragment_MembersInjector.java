/*
 * Completes an AddMasterpassCardFragment's injection. It keeps two providers, and on each
 * injectMembers call it fetches the Android injector and the view model factory. The first goes to
 * DaggerFragment_MembersInjector for the base class; the second is written into viewModelFactory.
 * Because values are fetched per call, two injected fragments can get two different factories if
 * the provider makes new ones.
 */
package com.briveto.qrpay.ui.wallet.masterpasas;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class AddMasterpassCardFragment_MembersInjector implements MembersInjector<AddMasterpassCardFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public AddMasterpassCardFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<AddMasterpassCardFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new AddMasterpassCardFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(AddMasterpassCardFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * The string in the annotation identifies the target field. This static method can set the
   * factory on its own, apart from injectMembers.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.wallet.masterpasas.AddMasterpassCardFragment.viewModelFactory")
  public static void injectViewModelFactory(AddMasterpassCardFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
