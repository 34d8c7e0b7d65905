/*
 * Wires AddMasterpassCardFragment into dagger.android member injection, through a subcomponent
 * whose only module is AddCardModule.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.AddCardModule;
import com.briveto.qrpay.ui.wallet.masterpasas.AddMasterpassCardFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeAddMasterpassCardFragment.AddMasterpassCardFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeAddMasterpassCardFragment {
  private FragmentBuilder_ContributeAddMasterpassCardFragment() {}

  /**
   * Maps the fragment's class to the subcomponent factory, so injecting that fragment looks up
   * this entry. Duplicate class keys are rejected when Dagger builds the graph.
   */
  @Binds
  @IntoMap
  @ClassKey(AddMasterpassCardFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AddMasterpassCardFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        AddCardModule.class
      }
  )
  public interface AddMasterpassCardFragmentSubcomponent extends AndroidInjector<AddMasterpassCardFragment> {
    // create receives the fragment itself, which becomes a binding inside the new subcomponent.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<AddMasterpassCardFragment> {}
  }
}
