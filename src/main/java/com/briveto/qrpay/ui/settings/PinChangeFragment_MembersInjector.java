/*
 * Injects a PinChangeFragment's two dependencies. The Android injector goes through
 * DaggerFragment_MembersInjector because that field belongs to the base class, and the view model
 * factory is written straight into viewModelFactory. create only wraps the two providers: nothing
 * is fetched from them until injectMembers runs, and each run fetches again.
 */
package com.briveto.qrpay.ui.settings;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class PinChangeFragment_MembersInjector implements MembersInjector<PinChangeFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public PinChangeFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PinChangeFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new PinChangeFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PinChangeFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("com.briveto.qrpay.ui.settings.PinChangeFragment.viewModelFactory")
  public static void injectViewModelFactory(PinChangeFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // A direct field write. This static form lets the one field be set alone, and it depends on
    // viewModelFactory being visible outside the fragment.
    instance.viewModelFactory = viewModelFactory;
  }
}
