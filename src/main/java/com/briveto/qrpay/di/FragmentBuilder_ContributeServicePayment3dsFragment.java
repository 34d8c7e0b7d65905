/*
 * Lets dagger-android inject ServicePayment3dsFragment. The @Binds registers its subcomponent
 * factory under the fragment class, and each injection builds a subcomponent from
 * ServicePaymentModule and the parent graph.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.ServicePaymentModule;
import com.briveto.qrpay.ui.payment.services.ServicePayment3dsFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeServicePayment3dsFragment.ServicePayment3dsFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeServicePayment3dsFragment {
  private FragmentBuilder_ContributeServicePayment3dsFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ServicePayment3dsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ServicePayment3dsFragmentSubcomponent.Factory builder);

  /**
   * The same module the bill details subcomponent uses, so a change to ServicePaymentModule
   * reaches both fragments.
   */
  @Subcomponent(
      modules = {
        ServicePaymentModule.class
      }
  )
  public interface ServicePayment3dsFragmentSubcomponent extends AndroidInjector<ServicePayment3dsFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<ServicePayment3dsFragment> {}
  }
}
