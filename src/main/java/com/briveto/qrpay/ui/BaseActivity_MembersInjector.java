/*
 * Fills the injectable fields of a BaseActivity. injectMembers first sets the dagger.android
 * injector field that DaggerAppCompatActivity holds, then the ICacheRepository field. Each
 * provider is read once per injectMembers call, so injecting the same activity again replaces both
 * fields with whatever the providers supply at that moment.
 */
package com.briveto.qrpay.ui;

import com.briveto.qrpay.data.local.ICacheRepository;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ICacheRepository> cacheRepositoryProvider;

  public BaseActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ICacheRepository> cacheRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ICacheRepository> cacheRepositoryProvider) {
    return new BaseActivity_MembersInjector(androidInjectorProvider, cacheRepositoryProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // The superclass field belongs to DaggerAppCompatActivity, so it is set through that class's
    // own injector helper rather than directly here.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectCacheRepository(instance, cacheRepositoryProvider.get());
  }

  /**
   * Assigns the field directly, so cacheRepository must be accessible from this package. The
   * annotation records which field this method writes.
   */
  @InjectedFieldSignature("com.briveto.qrpay.ui.BaseActivity.cacheRepository")
  public static void injectCacheRepository(BaseActivity instance,
      ICacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }
}
