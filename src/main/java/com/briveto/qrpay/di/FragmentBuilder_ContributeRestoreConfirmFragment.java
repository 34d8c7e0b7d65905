/*
 * Registers RestoreConfirmFragment for dagger.android injection. Its subcomponent reuses
 * MailModule, as the MailFragment and RestorePinFragment subcomponents do.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.MailModule;
import com.briveto.qrpay.ui.login.restore.RestoreConfirmFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeRestoreConfirmFragment.RestoreConfirmFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeRestoreConfirmFragment {
  private FragmentBuilder_ContributeRestoreConfirmFragment() {}

  /**
   * Puts the factory in the injector map under RestoreConfirmFragment.class. A duplicate key
   * anywhere in the same map fails the Dagger build.
   */
  @Binds
  @IntoMap
  @ClassKey(RestoreConfirmFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RestoreConfirmFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        MailModule.class
      }
  )
  public interface RestoreConfirmFragmentSubcomponent extends AndroidInjector<RestoreConfirmFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<RestoreConfirmFragment> {}
  }
}
