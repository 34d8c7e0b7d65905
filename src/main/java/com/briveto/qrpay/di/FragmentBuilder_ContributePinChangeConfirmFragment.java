/*
 * Registers PinChangeConfirmFragment for dagger.android injection. Its subcomponent installs
 * SettingsModule, the same module given to PinChangeFragment.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.SettingsModule;
import com.briveto.qrpay.ui.settings.PinChangeConfirmFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributePinChangeConfirmFragment.PinChangeConfirmFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributePinChangeConfirmFragment {
  private FragmentBuilder_ContributePinChangeConfirmFragment() {}

  /**
   * The class key ties this factory to exactly PinChangeConfirmFragment. Injection looks up the
   * fragment's own runtime class, so the key must match it precisely.
   */
  @Binds
  @IntoMap
  @ClassKey(PinChangeConfirmFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PinChangeConfirmFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        SettingsModule.class
      }
  )
  public interface PinChangeConfirmFragmentSubcomponent extends AndroidInjector<PinChangeConfirmFragment> {
    // create receives the fragment and binds it within the new subcomponent.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<PinChangeConfirmFragment> {}
  }
}
