/*
 * Performs members injection for RestorePinFragment. Each injectMembers call pulls a
 * dagger.android injector and a ViewModelProvider.Factory from the stored providers and assigns
 * them, first the field DaggerFragment declares and then viewModelFactory. Injecting the same
 * fragment twice replaces both fields with the values the providers give on the second call.
 */
package com.briveto.qrpay.ui.login.restore;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class RestorePinFragment_MembersInjector implements MembersInjector<RestorePinFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public RestorePinFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<RestorePinFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new RestorePinFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(RestorePinFragment instance) {
    // The inherited field is set via DaggerFragment_MembersInjector, since this class only writes
    // RestorePinFragment's own field.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Stores the factory with no checks, so viewModelFactory must be accessible from this package.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.login.restore.RestorePinFragment.viewModelFactory")
  public static void injectViewModelFactory(RestorePinFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
