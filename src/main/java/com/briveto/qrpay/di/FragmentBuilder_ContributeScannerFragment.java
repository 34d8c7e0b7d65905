/*
 * Lets dagger-android inject ScannerFragment. The @Binds registers this subcomponent's factory
 * under the fragment class, and each injection creates a subcomponent using MainModule together
 * with the parent graph's bindings.
 */
package com.briveto.qrpay.di;

import com.briveto.qrpay.di.screens.MainModule;
import com.briveto.qrpay.ui.scanner.ScannerFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentBuilder_ContributeScannerFragment.ScannerFragmentSubcomponent.class)
public abstract class FragmentBuilder_ContributeScannerFragment {
  private FragmentBuilder_ContributeScannerFragment() {}

  /**
   * Keyed by the exact class, so one factory per fragment type and none for subclasses.
   */
  @Binds
  @IntoMap
  @ClassKey(ScannerFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ScannerFragmentSubcomponent.Factory builder);

  @Subcomponent(
      modules = {
        MainModule.class
      }
  )
  public interface ScannerFragmentSubcomponent extends AndroidInjector<ScannerFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<ScannerFragment> {}
  }
}
