/*
 * Registers TokenCardWalletFragment with dagger.android. The fragment's class is the map key and
 * the subcomponent factory is the value. The dispatching injector uses that pair to build a
 * subcomponent per fragment instance and inject it.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.WalletModule;
import com.briveto.qrpay.ui.wallet.tokencard.TokenCardWalletFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeTokenCardListFragment.TokenCardWalletFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeTokenCardListFragment {
  private FragmentBuilder_ContributeTokenCardListFragment() {}

  @Binds
  @IntoMap
  @ClassKey(TokenCardWalletFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      TokenCardWalletFragmentSubcomponent.Factory builder);

  /**
   * WalletModule is installed in the WalletMainFragment subcomponent too. Since it is empty, both
   * fragments draw all their bindings from the parent component.
   */
  @Subcomponent(
      modules = {
        WalletModule.class
      }
  )
  public interface TokenCardWalletFragmentSubcomponent extends AndroidInjector<TokenCardWalletFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<TokenCardWalletFragment> {}
  }
}
