/*
 * Registers ConnectMasterpassWalletFragment for dagger.android injection. Its subcomponent
 * installs only MasterpassCreateModule, and no other screen here uses that module.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.MasterpassCreateModule;
import com.briveto.qrpay.ui.wallet.masterpasas.ConnectMasterpassWalletFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeConnectMasterpassWalletFragment.ConnectMasterpassWalletFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeConnectMasterpassWalletFragment {
  private FragmentBuilder_ContributeConnectMasterpassWalletFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ConnectMasterpassWalletFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ConnectMasterpassWalletFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        MasterpassCreateModule.class
      }
  )
  public interface ConnectMasterpassWalletFragmentSubcomponent extends AndroidInjector<ConnectMasterpassWalletFragment> {
    // create takes the fragment being injected and binds it as an instance inside the new
    // subcomponent.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<ConnectMasterpassWalletFragment> {}
  }
}
