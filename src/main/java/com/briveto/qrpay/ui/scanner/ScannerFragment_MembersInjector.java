/*
 * Fills a ScannerFragment's injected fields. Each injectMembers call takes a
 * DispatchingAndroidInjector and a ViewModelProvider.Factory from the two providers. It sets the
 * injector through the DaggerFragment base class, then assigns viewModelFactory. create builds the
 * injector from the providers. injectViewModelFactory sets only the factory, from a value the
 * caller supplies.
 */
package com.briveto.qrpay.ui.scanner;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ScannerFragment_MembersInjector implements MembersInjector<ScannerFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ScannerFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ScannerFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ScannerFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ScannerFragment instance) {
    // The base class field is set before the fragment's own viewModelFactory.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Plain assignment, so viewModelFactory must be visible to this package. The annotation names
   * the field.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.scanner.ScannerFragment.viewModelFactory")
  public static void injectViewModelFactory(ScannerFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
