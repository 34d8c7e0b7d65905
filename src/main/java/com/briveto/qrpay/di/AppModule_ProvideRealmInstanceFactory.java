/*
 * Supplies the Realm binding by calling AppModule.provideRealmInstance on each get() with no other
 * inputs, and rejects a null Realm with a NullPointerException.
 */
package com.briveto.qrpay.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.Realm;

public final class AppModule_ProvideRealmInstanceFactory implements Factory<Realm> {
  private final AppModule module;

  public AppModule_ProvideRealmInstanceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Realm get() {
    // Each call invokes the module method again; whether that yields the same Realm each time is
    // up to the module.
    return provideRealmInstance(module);
  }

  public static AppModule_ProvideRealmInstanceFactory create(AppModule module) {
    return new AppModule_ProvideRealmInstanceFactory(module);
  }

  public static Realm provideRealmInstance(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideRealmInstance(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
