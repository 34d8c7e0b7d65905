/*
 * Registers PinChangeFragment for dagger.android injection, drawing bindings from SettingsModule
 * through its own subcomponent.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.SettingsModule;
import com.briveto.qrpay.ui.settings.PinChangeFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributePinChangeFragment.PinChangeFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributePinChangeFragment {
  private FragmentBuilder_ContributePinChangeFragment() {}

  /**
   * Adds the subcomponent factory to the class-keyed map. Each key may appear only once across all
   * the contributions to that map.
   */
  @Binds
  @IntoMap
  @ClassKey(PinChangeFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PinChangeFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        SettingsModule.class
      }
  )
  public interface PinChangeFragmentSubcomponent extends AndroidInjector<PinChangeFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<PinChangeFragment> {}
  }
}
