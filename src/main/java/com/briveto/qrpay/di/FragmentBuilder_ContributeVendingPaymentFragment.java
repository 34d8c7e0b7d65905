/*
 * Registers VendingPaymentFragment with dagger.android. The binding maps the fragment class to
 * this subcomponent's factory. The dispatching injector calls that factory to create a
 * subcomponent for each fragment instance it receives, then injects the fragment.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.VendingPaymentModule;
import com.briveto.qrpay.ui.payment.vending.VendingPaymentFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeVendingPaymentFragment.VendingPaymentFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeVendingPaymentFragment {
  private FragmentBuilder_ContributeVendingPaymentFragment() {}

  @Binds
  @IntoMap
  @ClassKey(VendingPaymentFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      VendingPaymentFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        VendingPaymentModule.class
      }
  )
  public interface VendingPaymentFragmentSubcomponent extends AndroidInjector<VendingPaymentFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<VendingPaymentFragment> {}
  }
}
