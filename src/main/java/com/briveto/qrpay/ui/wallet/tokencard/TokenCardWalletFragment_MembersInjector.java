/*
 * Sets the injected fields of a TokenCardWalletFragment. The constructor or create stores one
 * provider for the DispatchingAndroidInjector and one for the ViewModelProvider.Factory.
 * injectMembers then gets a value from each, assigning the injector to the DaggerFragment base
 * before putting the factory in viewModelFactory.
 */
package com.briveto.qrpay.ui.wallet.tokencard;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class TokenCardWalletFragment_MembersInjector implements MembersInjector<TokenCardWalletFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public TokenCardWalletFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<TokenCardWalletFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new TokenCardWalletFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(TokenCardWalletFragment instance) {
    // get() is called on each injection, so a fragment injected again asks the provider again;
    // whether it receives the same object depends on that provider.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * A direct field write with no checks: a null factory is stored as given.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.wallet.tokencard.TokenCardWalletFragment.viewModelFactory")
  public static void injectViewModelFactory(TokenCardWalletFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
