/*
 * Fills the two injected fields of a ConnectMasterpassWalletFragment. injectMembers reads each
 * provider once per call. The DispatchingAndroidInjector goes to the base class through
 * DaggerFragment_MembersInjector, and the ViewModelProvider.Factory is assigned to the fragment's
 * lateinit viewModelFactory, which its lazy walletViewModel reads later.
 */
package com.briveto.qrpay.ui.wallet.masterpasas;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ConnectMasterpassWalletFragment_MembersInjector implements MembersInjector<ConnectMasterpassWalletFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ConnectMasterpassWalletFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ConnectMasterpassWalletFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ConnectMasterpassWalletFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ConnectMasterpassWalletFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    // Until this line has run, reading viewModelFactory in the fragment throws, and so does the
    // first use of walletViewModel. The fragment first touches that property in onViewCreated.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.briveto.qrpay.ui.wallet.masterpasas.ConnectMasterpassWalletFragment.viewModelFactory")
  public static void injectViewModelFactory(ConnectMasterpassWalletFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Writes the lateinit backing field directly.
    instance.viewModelFactory = viewModelFactory;
  }
}
