/*
 * Registers MailFragment for dagger.android injection with MailModule, the same module installed
 * for RestoreConfirmFragment and RestorePinFragment.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.MailModule;
import com.briveto.qrpay.ui.login.register.MailFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeMailFragment.MailFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeMailFragment {
  private FragmentBuilder_ContributeMailFragment() {}

  /**
   * Under the MailFragment.class key, injecting a MailFragment resolves to this factory. A
   * subclass would not match this exact-class key.
   */
  @Binds
  @IntoMap
  @ClassKey(MailFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MailFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        MailModule.class
      }
  )
  public interface MailFragmentSubcomponent extends AndroidInjector<MailFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MailFragment> {}
  }
}
