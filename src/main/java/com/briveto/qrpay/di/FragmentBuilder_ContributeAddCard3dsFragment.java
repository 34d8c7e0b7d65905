/*
 * Wires Wallet3dsFragment into dagger.android member injection. Its subcomponent installs
 * WalletModule, the same module installed for AddTokenCardFragment and PickWalletCardFragment.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.WalletModule;
import com.briveto.qrpay.ui.wallet.Wallet3dsFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeAddCard3dsFragment.Wallet3dsFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeAddCard3dsFragment {
  private FragmentBuilder_ContributeAddCard3dsFragment() {}

  /**
   * Puts the subcomponent factory into the injector-factory map under the fragment's class. A
   * second entry with that key in the same map fails the Dagger build.
   */
  @Binds
  @IntoMap
  @ClassKey(Wallet3dsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      Wallet3dsFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        WalletModule.class
      }
  )
  public interface Wallet3dsFragmentSubcomponent extends AndroidInjector<Wallet3dsFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<Wallet3dsFragment> {}
  }
}
