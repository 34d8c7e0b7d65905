/*
 * Binds each screen ViewModel into a Dagger multibound map keyed by its class, which
 * ViewModelFactory receives as Map<Class<out ViewModel>, Provider<ViewModel>>. It also exposes
 * that factory as ViewModelProvider.Factory. Requesting a ViewModel class that has no entry here
 * makes the factory throw IllegalArgumentException.
 */
package com.briveto.qrpay.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel
import com.briveto.qrpay.ui.main.viewmodel.MainViewModel
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel
import com.briveto.qrpay.ui.payment.vending.viewmodel.VendingViewModel
import com.briveto.qrpay.ui.scanner.viewmodel.ScannerViewModel
import com.briveto.qrpay.ui.settings.viewmodel.SettingsViewModel
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * Module for viewModels added to DI
 */
@Module
abstract class ViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(LoginViewModel::class)
    internal abstract fun bindLoginViewModel(viewModel: LoginViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MainViewModel::class)
    internal abstract fun bindMainViewModel(viewModel: MainViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SettingsViewModel::class)
    internal abstract fun bindSettingsViewModel(viewModel: SettingsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ServicesViewModel::class)
    internal abstract fun bindServicesViewModel(viewModel: ServicesViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ScannerViewModel::class)
    internal abstract fun bindScannerViewModel(viewModel: ScannerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(WalletViewModel::class)
    internal abstract fun bindWalletViewModel(viewModel: WalletViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(VendingViewModel::class)
    internal abstract fun bindVendingViewModel(viewModel: VendingViewModel): ViewModel

    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory


}
