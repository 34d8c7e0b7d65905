/*
 * Registers PinConfirmFragment for dagger.android injection, with a subcomponent that installs
 * PinConfirmModule alone.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.PinConfirmModule;
import com.briveto.qrpay.ui.login.register.PinConfirmFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributePinConfirmFragment.PinConfirmFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributePinConfirmFragment {
  private FragmentBuilder_ContributePinConfirmFragment() {}

  @Binds
  @IntoMap
  @ClassKey(PinConfirmFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PinConfirmFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        PinConfirmModule.class
      }
  )
  public interface PinConfirmFragmentSubcomponent extends AndroidInjector<PinConfirmFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<PinConfirmFragment> {}
  }
}
