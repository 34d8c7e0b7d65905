/*
 * Lets dagger-android inject ServiceInfoFragment. Its subcomponent factory enters the injector map
 * under the fragment class, and each injection builds a subcomponent that combines
 * ServiceInfoModule with the parent graph.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.ServiceInfoModule;
import com.briveto.qrpay.ui.payment.services.ServiceInfoFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeServiceInfoFragment.ServiceInfoFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeServiceInfoFragment {
  private FragmentBuilder_ContributeServiceInfoFragment() {}

  /**
   * Lookup is by the exact class, so a subclass of ServiceInfoFragment would find no factory here.
   */
  @Binds
  @IntoMap
  @ClassKey(ServiceInfoFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ServiceInfoFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        ServiceInfoModule.class
      }
  )
  public interface ServiceInfoFragmentSubcomponent extends AndroidInjector<ServiceInfoFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<ServiceInfoFragment> {}
  }
}
