/*
 * Application class that initializes Realm at startup, installs MultiDex when the base context is
 * attached, and hands Dagger its generated component as the app-wide injector.
 */
package com.briveto.qrpay

import android.content.Context

import androidx.multidex.MultiDex

import com.briveto.qrpay.di.DaggerAppComponent

import dagger.android.AndroidInjector
import dagger.android.DaggerApplication

import io.realm.Realm

class App : DaggerApplication() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so multidex classes are available before Realm
        // or Dagger code runs.
        MultiDex.install(base)
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return DaggerAppComponent
                .builder()
                .create(this)
    }

}
