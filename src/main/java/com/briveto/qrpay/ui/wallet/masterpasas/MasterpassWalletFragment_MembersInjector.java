/*
 * Fills the injectable fields of a MasterpassWalletFragment. injectMembers takes one value from
 * each provider. It writes the DispatchingAndroidInjector through DaggerFragment's own injector,
 * then the ViewModelProvider.Factory through injectViewModelFactory. Both providers are held from
 * construction and asked again on every injection.
 */
package com.briveto.qrpay.ui.wallet.masterpasas;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class MasterpassWalletFragment_MembersInjector implements MembersInjector<MasterpassWalletFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MasterpassWalletFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MasterpassWalletFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MasterpassWalletFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MasterpassWalletFragment instance) {
    // The base fragment's android injector is set before the subclass's field, following the class
    // hierarchy.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so the field can be set without an instance of this class. It assigns directly, so
   * viewModelFactory must stay visible to this package.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.wallet.masterpasas.MasterpassWalletFragment.viewModelFactory")
  public static void injectViewModelFactory(MasterpassWalletFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
