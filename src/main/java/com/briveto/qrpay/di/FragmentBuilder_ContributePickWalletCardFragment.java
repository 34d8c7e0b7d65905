/*
 * Registers PickWalletCardFragment for dagger.android injection with WalletModule, which is also
 * installed for Wallet3dsFragment and AddTokenCardFragment. Each of those screens gets its own
 * subcomponent.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.WalletModule;
import com.briveto.qrpay.ui.payment.services.PickWalletCardFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributePickWalletCardFragment.PickWalletCardFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributePickWalletCardFragment {
  private FragmentBuilder_ContributePickWalletCardFragment() {}

  /**
   * Keyed by PickWalletCardFragment.class. The parent component must include this module for the
   * map entry to exist.
   */
  @Binds
  @IntoMap
  @ClassKey(PickWalletCardFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PickWalletCardFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        WalletModule.class
      }
  )
  public interface PickWalletCardFragmentSubcomponent extends AndroidInjector<PickWalletCardFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<PickWalletCardFragment> {}
  }
}
