/*
 * Lets dagger.android inject AuthFragment. A lookup by its class finds this factory, which builds
 * a subcomponent from AuthModule and fills the fragment's injected members.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.AuthModule;
import com.briveto.qrpay.ui.login.common.AuthFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeAuthFragment.AuthFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeAuthFragment {
  private FragmentBuilder_ContributeAuthFragment() {}

  @Binds
  @IntoMap
  @ClassKey(AuthFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AuthFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        AuthModule.class
      }
  )
  public interface AuthFragmentSubcomponent extends AndroidInjector<AuthFragment> {
    // Each inject call goes through this factory's create, so every fragment instance gets its own
    // subcomponent.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<AuthFragment> {}
  }
}
