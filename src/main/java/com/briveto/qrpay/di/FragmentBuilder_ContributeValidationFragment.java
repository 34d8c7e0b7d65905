/*
 * Makes ValidationFragment injectable through dagger.android by binding its subcomponent factory
 * into the map keyed by fragment class. On injection, the dispatching injector looks up that
 * class, creates a subcomponent with ValidationModule for the instance and injects the fragment's
 * members.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.ValidationModule;
import com.briveto.qrpay.ui.login.register.ValidationFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeValidationFragment.ValidationFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeValidationFragment {
  /**
   * Blocks instantiation of a module that has only abstract bindings.
   */
  private FragmentBuilder_ContributeValidationFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ValidationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ValidationFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        ValidationModule.class
      }
  )
  public interface ValidationFragmentSubcomponent extends AndroidInjector<ValidationFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<ValidationFragment> {}
  }
}
