/*
 * Registers WalletMainFragment with dagger.android by binding its subcomponent factory into the
 * class-keyed injector map. The dispatching injector uses that entry to create a subcomponent for
 * each fragment instance and inject it.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.WalletModule;
import com.briveto.qrpay.ui.wallet.WalletMainFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeWalletMainFragment.WalletMainFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeWalletMainFragment {
  private FragmentBuilder_ContributeWalletMainFragment() {}

  @Binds
  @IntoMap
  @ClassKey(WalletMainFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      WalletMainFragmentSubcomponent.Factory builder);

  /**
   * This is the same WalletModule as in the TokenCardWalletFragment subcomponent, so any binding
   * added to it would reach both fragments.
   */
  @Subcomponent(
      modules = {
        WalletModule.class
      }
  )
  public interface WalletMainFragmentSubcomponent extends AndroidInjector<WalletMainFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<WalletMainFragment> {}
  }
}
