/*
 * Lets dagger.android inject SettingsFragment. The nested subcomponent's factory is bound into the
 * class-keyed injector map, and the dispatching injector takes it from there to create one
 * subcomponent per fragment instance.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.SettingsModule;
import com.briveto.qrpay.ui.settings.SettingsFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeSettingsFragment.SettingsFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeSettingsFragment {
  private FragmentBuilder_ContributeSettingsFragment() {}

  /**
   * A second map entry under the same class key in one component would be rejected when the graph
   * is built.
   */
  @Binds
  @IntoMap
  @ClassKey(SettingsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SettingsFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        SettingsModule.class
      }
  )
  public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<SettingsFragment> {}
  }
}
