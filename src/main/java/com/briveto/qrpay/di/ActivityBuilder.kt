/*
 * Registers BaseActivity with dagger.android, generating a subcomponent that installs BaseModule
 * for injecting that activity.
 */
package com.briveto.qrpay.di

import com.briveto.qrpay.di.screens.BaseModule
import com.briveto.qrpay.ui.BaseActivity

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ActivityBuilder {
    @ContributesAndroidInjector(modules = [(BaseModule::class)])
    abstract fun contributeBaseActivity(): BaseActivity
}
