/*
 * Registers every injectable fragment with dagger.android. Each abstract method makes Dagger
 * generate a subcomponent for the returned fragment type, install the listed screen module in it,
 * and add an injector factory keyed by that type to the map dagger.android reads at injection
 * time. Only the return type matters to Dagger, so method names can be renamed freely, but each
 * fragment class may appear only once, because a second entry for the same type is a duplicate map
 * key. A fragment missing here fails at runtime when injection is attempted, since no injector
 * factory is bound for its class.
 */
package com.briveto.qrpay.di

import com.briveto.qrpay.di.screens.AddCardModule
import com.briveto.qrpay.di.screens.AuthModule
import com.briveto.qrpay.di.screens.MailModule
import com.briveto.qrpay.di.screens.MainModule
import com.briveto.qrpay.di.screens.MasterpassCreateModule
import com.briveto.qrpay.di.screens.MasterpassValidationModule
import com.briveto.qrpay.di.screens.PhoneModule
import com.briveto.qrpay.di.screens.PinConfirmModule
import com.briveto.qrpay.di.screens.PinCreateModule
import com.briveto.qrpay.di.screens.ServiceInfoModule
import com.briveto.qrpay.di.screens.ServicePaymentModule
import com.briveto.qrpay.di.screens.SettingsModule
import com.briveto.qrpay.di.screens.SplashModule
import com.briveto.qrpay.di.screens.ValidationModule
import com.briveto.qrpay.di.screens.VendingPaymentModule
import com.briveto.qrpay.di.screens.VendingStatusModule
import com.briveto.qrpay.di.screens.WalletModule
import com.briveto.qrpay.ui.login.common.AuthFragment
import com.briveto.qrpay.ui.login.common.PhoneFragment
import com.briveto.qrpay.ui.login.common.SplashFragment
import com.briveto.qrpay.ui.login.register.MailFragment
import com.briveto.qrpay.ui.login.register.PinConfirmFragment
import com.briveto.qrpay.ui.login.register.PinCreateFragment
import com.briveto.qrpay.ui.login.register.ValidationFragment
import com.briveto.qrpay.ui.login.restore.RestoreConfirmFragment
import com.briveto.qrpay.ui.login.restore.RestorePinFragment
import com.briveto.qrpay.ui.main.MainFragment
import com.briveto.qrpay.ui.payment.services.PickWalletCardFragment
import com.briveto.qrpay.ui.payment.services.ServiceInfoFragment
import com.briveto.qrpay.ui.payment.services.ServicePayment3dsFragment
import com.briveto.qrpay.ui.payment.services.ServicePaymentFragment
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment
import com.briveto.qrpay.ui.payment.services.billsList.BillsListFragment
import com.briveto.qrpay.ui.payment.services.receive.ReceiveFragment
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment
import com.briveto.qrpay.ui.payment.vending.VendingPaymentFragment
import com.briveto.qrpay.ui.payment.vending.VendingStatusFragment
import com.briveto.qrpay.ui.scanner.ScannerFragment
import com.briveto.qrpay.ui.settings.PinChangeConfirmFragment
import com.briveto.qrpay.ui.settings.PinChangeFragment
import com.briveto.qrpay.ui.settings.SettingsFragment
import com.briveto.qrpay.ui.wallet.Wallet3dsFragment
import com.briveto.qrpay.ui.wallet.WalletMainFragment
import com.briveto.qrpay.ui.wallet.masterpasas.AddMasterpassCardFragment
import com.briveto.qrpay.ui.wallet.masterpasas.ConnectMasterpassWalletFragment
import com.briveto.qrpay.ui.wallet.masterpasas.CreateMasterpassWalletFragment
import com.briveto.qrpay.ui.wallet.masterpasas.MasterpassWalletFragment
import com.briveto.qrpay.ui.wallet.tokencard.AddTokenCardFragment
import com.briveto.qrpay.ui.wallet.tokencard.TokenCardWalletFragment

import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * Abstract because Dagger only reads the annotated declarations; no instance of this class is
 * created, and it must be included in a component for these injectors to exist.
 */
@Module
abstract class FragmentBuilder {
    @ContributesAndroidInjector(modules = [SplashModule::class])
    abstract fun contributeSplashFragment(): SplashFragment

    @ContributesAndroidInjector(modules = [PhoneModule::class])
    abstract fun contributePhoneFragment(): PhoneFragment

    @ContributesAndroidInjector(modules = [AuthModule::class])
    abstract fun contributeAuthFragment(): AuthFragment

    @ContributesAndroidInjector(modules = [ValidationModule::class])
    abstract fun contributeValidationFragment(): ValidationFragment

    @ContributesAndroidInjector(modules = [MailModule::class])
    abstract fun contributeMailFragment(): MailFragment

    @ContributesAndroidInjector(modules = [PinCreateModule::class])
    abstract fun contributePinCreateFragment(): PinCreateFragment

    @ContributesAndroidInjector(modules = [PinConfirmModule::class])
    abstract fun contributePinConfirmFragment(): PinConfirmFragment

    @ContributesAndroidInjector(modules = [MainModule::class])
    abstract fun contributeMainFragment(): MainFragment

    /**
     * ScannerFragment reuses MainModule, so it gets the same kinds of bindings as MainFragment,
     * but in its own separate subcomponent.
     */
    @ContributesAndroidInjector(modules = [MainModule::class])
    abstract fun contributeScannerFragment(): ScannerFragment

    /**
     * SettingsModule is listed three times, for this screen and for the two PIN change screens
     * further down.
     */
    @ContributesAndroidInjector(modules = [SettingsModule::class])
    abstract fun contributeSettingsFragment(): SettingsFragment

    @ContributesAndroidInjector(modules = [ServicePaymentModule::class])
    abstract fun contributeServicePaymentFragment(): ServicePaymentFragment

    @ContributesAndroidInjector(modules = [ServiceInfoModule::class])
    abstract fun contributeServiceInfoFragment(): ServiceInfoFragment

    /**
     * WalletModule backs several wallet and card fragments, so changing it affects every fragment
     * below that lists it, not just this one.
     */
    @ContributesAndroidInjector(modules = [WalletModule::class])
    abstract fun contributeMasterpassWalletFragment(): MasterpassWalletFragment

    /**
     * AddMasterpassCardFragment alone uses AddCardModule, while the other wallet screens here go
     * through WalletModule.
     */
    @ContributesAndroidInjector(modules = [AddCardModule::class])
    abstract fun contributeAddMasterpassCardFragment(): AddMasterpassCardFragment

    @ContributesAndroidInjector(modules = [WalletModule::class])
    abstract fun contributeWalletMainFragment(): WalletMainFragment

    /**
     * The method name does not match the returned TokenCardWalletFragment; Dagger ignores the
     * name, so the return type decides which class gets this injector.
     */
    @ContributesAndroidInjector(modules = [WalletModule::class])
    abstract fun contributeTokenCardListFragment(): TokenCardWalletFragment

    @ContributesAndroidInjector(modules = [WalletModule::class])
    abstract fun contributeAddMyCardFragment(): AddTokenCardFragment


    @ContributesAndroidInjector(modules = [MasterpassValidationModule::class])
    abstract fun contributeCreateMasterpassWalletFragment(): CreateMasterpassWalletFragment

    @ContributesAndroidInjector(modules = [MasterpassCreateModule::class])
    abstract fun contributeConnectMasterpassWalletFragment(): ConnectMasterpassWalletFragment

    @ContributesAndroidInjector(modules = [WalletModule::class])
    abstract fun contributePickWalletCardFragment(): PickWalletCardFragment


    /**
     * Both PIN change screens share SettingsModule with SettingsFragment, each through its own
     * subcomponent.
     */
    @ContributesAndroidInjector(modules = [SettingsModule::class])
    abstract fun contributePinChangeFragment(): PinChangeFragment

    @ContributesAndroidInjector(modules = [SettingsModule::class])
    abstract fun contributePinChangeConfirmFragment(): PinChangeConfirmFragment


    /**
     * VendingPaymentModule serves only this fragment; another vending screen that needs its
     * bindings must also be listed here with that module.
     */
    @ContributesAndroidInjector(modules = [VendingPaymentModule::class])
    abstract fun contributeVendingPaymentFragment(): VendingPaymentFragment

    /**
     * ServicePaymentModule is installed for the bill list, bill details, transfer, receive and 3DS
     * screens, as well as for the service payment screen.
     */
    @ContributesAndroidInjector(modules = [ServicePaymentModule::class])
    abstract fun contributeBillsListFragment(): BillsListFragment

    @ContributesAndroidInjector(modules = [ServicePaymentModule::class])
    abstract fun contributeBillDetailsFragment(): BillDetailsFragment

    /**
     * The method is named for transfer entry, but the returned TransferFragment type is what
     * receives this injector.
     */
    @ContributesAndroidInjector(modules = [ServicePaymentModule::class])
    abstract fun contributeTransferEnterFragment(): TransferFragment

    @ContributesAndroidInjector(modules = [ServicePaymentModule::class])
    abstract fun contributeReceiveEnterFragment(): ReceiveFragment

    @ContributesAndroidInjector(modules = [ServicePaymentModule::class])
    abstract fun contributeServicePayment3dsFragment(): ServicePayment3dsFragment

    /**
     * Wallet3dsFragment is injected with WalletModule rather than ServicePaymentModule, which
     * keeps its bindings apart from those of ServicePayment3dsFragment.
     */
    @ContributesAndroidInjector(modules = [WalletModule::class])
    abstract fun contributeAddCard3dsFragment(): Wallet3dsFragment

    /**
     * VendingStatusFragment has its own module, separate from the VendingPaymentModule used by the
     * payment screen.
     */
    @ContributesAndroidInjector(modules = [VendingStatusModule::class])
    abstract fun contributeVendingStatusFragment(): VendingStatusFragment

    /**
     * The PIN restore screens reuse MailModule from the registration flow.
     */
    @ContributesAndroidInjector(modules = [MailModule::class])
    abstract fun contributeRestorePinFragment(): RestorePinFragment

    @ContributesAndroidInjector(modules = [MailModule::class])
    abstract fun contributeRestoreConfirmFragment(): RestoreConfirmFragment
}
