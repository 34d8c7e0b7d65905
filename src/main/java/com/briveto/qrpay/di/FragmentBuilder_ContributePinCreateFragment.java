/*
 * Registers PinCreateFragment for dagger.android injection, using PinCreateModule as the
 * subcomponent's only module.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.PinCreateModule;
import com.briveto.qrpay.ui.login.register.PinCreateFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributePinCreateFragment.PinCreateFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributePinCreateFragment {
  private FragmentBuilder_ContributePinCreateFragment() {}

  /**
   * The map key is PinCreateFragment.class, and lookups match the exact runtime class of the
   * fragment.
   */
  @Binds
  @IntoMap
  @ClassKey(PinCreateFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PinCreateFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        PinCreateModule.class
      }
  )
  public interface PinCreateFragmentSubcomponent extends AndroidInjector<PinCreateFragment> {
    // create receives the fragment instance, and the resulting subcomponent injects its fields.
    // Each inject call produces one new subcomponent.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<PinCreateFragment> {}
  }
}
