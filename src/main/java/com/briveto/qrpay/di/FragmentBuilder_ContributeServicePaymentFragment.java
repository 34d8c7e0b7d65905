/*
 * Registers ServicePaymentFragment for dagger.android injection. The binding puts this
 * subcomponent's factory into the map keyed by fragment class. When a DispatchingAndroidInjector
 * receives the fragment, it finds that entry, builds a new subcomponent for that one instance and
 * injects its members.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.ServicePaymentModule;
import com.briveto.qrpay.ui.payment.services.ServicePaymentFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeServicePaymentFragment.ServicePaymentFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeServicePaymentFragment {
  private FragmentBuilder_ContributeServicePaymentFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ServicePaymentFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ServicePaymentFragmentSubcomponent.Factory builder);

  /**
   * ServicePaymentModule declares nothing, so every dependency of the fragment must come from the
   * parent component.
   */
  @Subcomponent(
      modules = {
        ServicePaymentModule.class
      }
  )
  public interface ServicePaymentFragmentSubcomponent extends AndroidInjector<ServicePaymentFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<ServicePaymentFragment> {}
  }
}
