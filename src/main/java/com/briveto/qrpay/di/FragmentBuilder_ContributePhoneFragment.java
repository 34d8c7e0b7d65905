/*
 * Registers PhoneFragment for dagger.android injection, supplying PhoneModule bindings through its
 * own subcomponent.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.PhoneModule;
import com.briveto.qrpay.ui.login.common.PhoneFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributePhoneFragment.PhoneFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributePhoneFragment {
  private FragmentBuilder_ContributePhoneFragment() {}

  @Binds
  @IntoMap
  @ClassKey(PhoneFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      PhoneFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        PhoneModule.class
      }
  )
  public interface PhoneFragmentSubcomponent extends AndroidInjector<PhoneFragment> {
    // Each injection builds a fresh subcomponent from this factory, with the PhoneFragment passed
    // to create bound inside it.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<PhoneFragment> {}
  }
}
