package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.ServicePaymentModule;
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeShareLinkFragment.BillDetailsFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeShareLinkFragment {
  private FragmentBuilder_ContributeShareLinkFragment() {}

  @Binds
  @IntoMap
  @ClassKey(BillDetailsFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      BillDetailsFragmentSubcomponent.Factory builder);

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
