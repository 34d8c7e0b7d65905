/*
 * Supplies ScannerViewModel instances. The factory holds no state, so create() returns one shared
 * instance, while each get() builds a new view model.
 */
package com.briveto.qrpay.ui.scanner.viewmodel;

import dagger.internal.Factory;

public final class ScannerViewModel_Factory implements Factory<ScannerViewModel> {
  private static final ScannerViewModel_Factory INSTANCE = new ScannerViewModel_Factory();

  @Override
  public ScannerViewModel get() {
    return newInstance();
  }

  public static ScannerViewModel_Factory create() {
    return INSTANCE;
  }

  public static ScannerViewModel newInstance() {
    return new ScannerViewModel();
  }
}
