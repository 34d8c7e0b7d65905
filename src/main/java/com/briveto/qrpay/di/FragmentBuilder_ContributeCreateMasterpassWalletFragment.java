/*
 * Registers CreateMasterpassWalletFragment for dagger.android injection. Its subcomponent installs
 * MasterpassValidationModule, so the fragment receives that module's bindings as well as those of
 * the parent graph.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.MasterpassValidationModule;
import com.briveto.qrpay.ui.wallet.masterpasas.CreateMasterpassWalletFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeCreateMasterpassWalletFragment.CreateMasterpassWalletFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeCreateMasterpassWalletFragment {
  private FragmentBuilder_ContributeCreateMasterpassWalletFragment() {}

  @Binds
  @IntoMap
  @ClassKey(CreateMasterpassWalletFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      CreateMasterpassWalletFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        MasterpassValidationModule.class
      }
  )
  public interface CreateMasterpassWalletFragmentSubcomponent extends AndroidInjector<CreateMasterpassWalletFragment> {
    // create is called with the fragment instance, which makes the fragment injectable within this
    // subcomponent.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<CreateMasterpassWalletFragment> {}
  }
}
