package com.briveto.qrpay.di.screens

import dagger.Module

/**
 * The screens' own modules: each screen takes its bindings from the app component, so these hold none.
 */
@Module
class AddCardModule

@Module
class AuthModule

@Module
class BaseModule

@Module
class MailModule

@Module
class MainModule

@Module
class MasterpassCreateModule

@Module
class MasterpassValidationModule

@Module
class PhoneModule

@Module
class PinConfirmModule

@Module
class PinCreateModule

@Module
class ServiceInfoModule

@Module
class ServicePaymentModule

@Module
class SettingsModule

@Module
class SplashModule

@Module
class ValidationModule

@Module
class VendingPaymentModule

@Module
class VendingStatusModule

@Module
class WalletModule
