/*
 * Lets dagger-android inject MasterpassWalletFragment. Its subcomponent factory is placed in the
 * injector map under the fragment's class, and each injection creates a subcomponent that adds
 * WalletModule's bindings to the parent graph.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.WalletModule;
import com.briveto.qrpay.ui.wallet.masterpasas.MasterpassWalletFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeMasterpassWalletFragment.MasterpassWalletFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeMasterpassWalletFragment {
  private FragmentBuilder_ContributeMasterpassWalletFragment() {}

  /**
   * Lookup uses the fragment's exact class, so only MasterpassWalletFragment itself, not a
   * subclass, resolves to this factory.
   */
  @Binds
  @IntoMap
  @ClassKey(MasterpassWalletFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MasterpassWalletFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        WalletModule.class
      }
  )
  public interface MasterpassWalletFragmentSubcomponent extends AndroidInjector<MasterpassWalletFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MasterpassWalletFragment> {}
  }
}
