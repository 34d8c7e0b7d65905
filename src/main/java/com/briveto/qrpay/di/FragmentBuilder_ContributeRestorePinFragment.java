/*
 * Registers RestorePinFragment for dagger.android injection with MailModule, the module also
 * installed for MailFragment and RestoreConfirmFragment.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.MailModule;
import com.briveto.qrpay.ui.login.restore.RestorePinFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeRestorePinFragment.RestorePinFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeRestorePinFragment {
  private FragmentBuilder_ContributeRestorePinFragment() {}

  /**
   * Lookup is by the fragment's exact class, so this entry serves RestorePinFragment only.
   */
  @Binds
  @IntoMap
  @ClassKey(RestorePinFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RestorePinFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        MailModule.class
      }
  )
  public interface RestorePinFragmentSubcomponent extends AndroidInjector<RestorePinFragment> {
    // create binds the fragment into the new subcomponent before its members are injected.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<RestorePinFragment> {}
  }
}
