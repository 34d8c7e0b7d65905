/*
 * Registers ReceiveFragment for dagger.android injection with ServicePaymentModule, the module
 * shared with BillsListFragment.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.ServicePaymentModule;
import com.briveto.qrpay.ui.payment.services.receive.ReceiveFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeReceiveEnterFragment.ReceiveFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeReceiveEnterFragment {
  private FragmentBuilder_ContributeReceiveEnterFragment() {}

  /**
   * Class-keyed map entry. Without this module in the parent component, injecting ReceiveFragment
   * throws because no factory is bound.
   */
  @Binds
  @IntoMap
  @ClassKey(ReceiveFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ReceiveFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        ServicePaymentModule.class
      }
  )
  public interface ReceiveFragmentSubcomponent extends AndroidInjector<ReceiveFragment> {
    // Each call to create yields a new subcomponent holding the given fragment.
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<ReceiveFragment> {}
  }
}
