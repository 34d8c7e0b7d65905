/*
 * The root singleton graph for App, built from the five listed modules. App is bound through
 * AndroidInjector.Builder, so it can be requested as a dependency.
 */
package com.briveto.qrpay.di

import com.briveto.qrpay.App

import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

import javax.inject.Singleton

@Singleton
@Component(modules = [
    AndroidSupportInjectionModule::class,
    AppModule::class,
    ActivityBuilder::class,
    FragmentBuilder::class,
    ViewModelModule::class
])
interface AppComponent : AndroidInjector<App> {
    @Component.Builder
    abstract class Builder : AndroidInjector.Builder<App>()
}
