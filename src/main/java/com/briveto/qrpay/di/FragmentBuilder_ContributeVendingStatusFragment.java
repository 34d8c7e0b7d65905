/*
 * Lets the dagger.android dispatching injector handle VendingStatusFragment. The fragment's class
 * keys an entry whose value is this subcomponent's factory. Each injection creates a subcomponent
 * with VendingStatusModule for that fragment instance and fills its fields.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.VendingStatusModule;
import com.briveto.qrpay.ui.payment.vending.VendingStatusFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeVendingStatusFragment.VendingStatusFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeVendingStatusFragment {
  private FragmentBuilder_ContributeVendingStatusFragment() {}

  @Binds
  @IntoMap
  @ClassKey(VendingStatusFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      VendingStatusFragmentSubcomponent.Factory builder);

  /**
   * VendingStatusModule holds no bindings, so the fragment's dependencies resolve in the parent
   * component.
   */
  @Subcomponent(
      modules = {
        VendingStatusModule.class
      }
  )
  public interface VendingStatusFragmentSubcomponent extends AndroidInjector<VendingStatusFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<VendingStatusFragment> {}
  }
}
