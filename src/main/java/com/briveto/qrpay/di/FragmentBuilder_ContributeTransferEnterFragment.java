/*
 * Hooks TransferFragment into dagger.android. Its subcomponent factory goes into the class-keyed
 * injector map, and the dispatching injector uses it to create a subcomponent for each
 * TransferFragment it injects.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.ServicePaymentModule;
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeTransferEnterFragment.TransferFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeTransferEnterFragment {
  private FragmentBuilder_ContributeTransferEnterFragment() {}

  @Binds
  @IntoMap
  @ClassKey(TransferFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      TransferFragmentSubcomponent.Factory builder);

  /**
   * Reuses ServicePaymentModule, the same module as the ServicePaymentFragment subcomponent. It
   * declares no bindings, so sharing it adds nothing to either graph.
   */
  @Subcomponent(
      modules = {
        ServicePaymentModule.class
      }
  )
  public interface TransferFragmentSubcomponent extends AndroidInjector<TransferFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<TransferFragment> {}
  }
}
