/*
 * Wires SplashFragment into dagger.android by binding its subcomponent factory into the map that
 * the dispatching injector reads by class key. Injecting the fragment creates a subcomponent for
 * it with the empty SplashModule installed, then fills the fragment's members.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.SplashModule;
import com.briveto.qrpay.ui.login.common.SplashFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeSplashFragment.SplashFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeSplashFragment {
  /**
   * Never instantiated, since the module consists solely of an abstract binding.
   */
  private FragmentBuilder_ContributeSplashFragment() {}

  @Binds
  @IntoMap
  @ClassKey(SplashFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      SplashFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        SplashModule.class
      }
  )
  public interface SplashFragmentSubcomponent extends AndroidInjector<SplashFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<SplashFragment> {}
  }
}
