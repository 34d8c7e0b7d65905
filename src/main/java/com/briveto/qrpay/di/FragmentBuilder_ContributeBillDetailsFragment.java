/*
 * Lets dagger-android inject BillDetailsFragment. The @Binds puts this fragment's subcomponent
 * factory into the injector map under its class key, and each injection builds a subcomponent from
 * ServicePaymentModule plus the parent graph.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.ServicePaymentModule;
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeBillDetailsFragment.BillDetailsFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeBillDetailsFragment {
  private FragmentBuilder_ContributeBillDetailsFragment() {}

  /**
   * The key is the exact class, so a subclass of this fragment finds no factory under it.
   */
  @Binds
  @IntoMap
  @ClassKey(BillDetailsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      BillDetailsFragmentSubcomponent.Factory builder);

  /**
   * ServicePaymentModule also backs the 3DS payment fragment's subcomponent, so its bindings serve
   * both screens.
   */
  @Subcomponent(
      modules = {
        ServicePaymentModule.class
      }
  )
  public interface BillDetailsFragmentSubcomponent extends AndroidInjector<BillDetailsFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<BillDetailsFragment> {}
  }
}
