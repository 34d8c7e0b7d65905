/*
 * Registers MainFragment for dagger.android injection through a subcomponent built from
 * MainModule.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.MainModule;
import com.briveto.qrpay.ui.main.MainFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeMainFragment.MainFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeMainFragment {
  private FragmentBuilder_ContributeMainFragment() {}

  /**
   * This is an entry in the class-keyed injector-factory map. If this module is left out of the
   * parent component, injecting MainFragment finds no factory and throws at runtime.
   */
  @Binds
  @IntoMap
  @ClassKey(MainFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MainFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        MainModule.class
      }
  )
  public interface MainFragmentSubcomponent extends AndroidInjector<MainFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MainFragment> {}
  }
}
