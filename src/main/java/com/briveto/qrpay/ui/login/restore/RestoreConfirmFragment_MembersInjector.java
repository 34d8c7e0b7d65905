/*
 * Injects a RestoreConfirmFragment. The dagger.android injector inherited from DaggerFragment is
 * set through that class's helper, then the fragment's viewModelFactory is set from its provider.
 * Both lookups happen inside injectMembers, not at construction, so building this injector does
 * not yet resolve either dependency and the providers may be called many times.
 */
package com.briveto.qrpay.ui.login.restore;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class RestoreConfirmFragment_MembersInjector implements MembersInjector<RestoreConfirmFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public RestoreConfirmFragment_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<RestoreConfirmFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new RestoreConfirmFragment_MembersInjector(androidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(RestoreConfirmFragment instance) {
    // Sets the inherited DaggerFragment field first, through its own helper.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Plain assignment that needs viewModelFactory to be visible to this package; the annotation
   * names the field it fills.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.login.restore.RestoreConfirmFragment.viewModelFactory")
  public static void injectViewModelFactory(RestoreConfirmFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
