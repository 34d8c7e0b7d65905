/*
 * Registers AddTokenCardFragment for dagger.android injection. Its subcomponent draws on
 * WalletModule, which is shared with the Wallet3dsFragment and PickWalletCardFragment
 * subcomponents.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.WalletModule;
import com.briveto.qrpay.ui.wallet.tokencard.AddTokenCardFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeAddMyCardFragment.AddTokenCardFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeAddMyCardFragment {
  private FragmentBuilder_ContributeAddMyCardFragment() {}

  /**
   * The map key is AddTokenCardFragment.class, and lookup uses the fragment's exact runtime class,
   * so only that class is resolved through this factory.
   */
  @Binds
  @IntoMap
  @ClassKey(AddTokenCardFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AddTokenCardFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        WalletModule.class
      }
  )
  public interface AddTokenCardFragmentSubcomponent extends AndroidInjector<AddTokenCardFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<AddTokenCardFragment> {}
  }
}
