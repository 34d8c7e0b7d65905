/*
 * Registers an injector for BaseActivity. The module declares a subcomponent that uses BaseModule.
 * It binds that subcomponent's factory into Dagger's map of AndroidInjector factories, keyed by
 * BaseActivity.class, where dagger.android looks it up when the activity is injected.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.BaseModule;
import com.briveto.qrpay.ui.BaseActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
  subcomponents = ActivityBuilder_ContributeBaseActivity.BaseActivitySubcomponent.class
)
public abstract class ActivityBuilder_ContributeBaseActivity {
  /**
   * The private constructor keeps the module from being instantiated, since only its annotations
   * are used.
   */
  private ActivityBuilder_ContributeBaseActivity() {}

  @Binds
  @IntoMap
  @ClassKey(BaseActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(BaseActivitySubcomponent.Factory builder);

  @Subcomponent(modules = BaseModule.class)
  public interface BaseActivitySubcomponent extends AndroidInjector<BaseActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<BaseActivity> {}
  }
}
