/*
 * Registers BillsListFragment for dagger.android injection with ServicePaymentModule.
 * ReceiveFragment's subcomponent also installs that module, so changes to it reach both screens.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.ServicePaymentModule;
import com.briveto.qrpay.ui.payment.services.billsList.BillsListFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeBillsListFragment.BillsListFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeBillsListFragment {
  private FragmentBuilder_ContributeBillsListFragment() {}

  /**
   * Bound into a class-keyed map of injector factories. Repeating the BillsListFragment key
   * elsewhere in the same map is a Dagger build error.
   */
  @Binds
  @IntoMap
  @ClassKey(BillsListFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      BillsListFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        ServicePaymentModule.class
      }
  )
  public interface BillsListFragmentSubcomponent extends AndroidInjector<BillsListFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<BillsListFragment> {}
  }
}
