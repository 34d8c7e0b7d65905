/*
 * Wires the data layer as singletons. One OkHttpClient rewrites vending-origin URLs, and each of
 * the four API interfaces comes from its own Retrofit built on that client. The API, cache and
 * main repositories are layered on these, with the Context being the App itself and a single Gson
 * shared by the cache and Repository.
 */
package com.briveto.qrpay.di

import android.content.Context

import com.google.gson.Gson
import com.briveto.qrpay.App
import com.briveto.qrpay.BuildConfig
import com.briveto.qrpay.data.IRepository
import com.briveto.qrpay.data.Repository
import com.briveto.qrpay.data.local.CacheRepository
import com.briveto.qrpay.data.local.ICacheRepository
import com.briveto.qrpay.data.network.ApiRepository
import com.briveto.qrpay.data.network.IApiRepository
import com.briveto.qrpay.data.network.api.LoginApi
import com.briveto.qrpay.data.network.api.MasterpassApi
import com.briveto.qrpay.data.network.api.ServiceApi
import com.briveto.qrpay.data.network.api.VendingApi
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import dagger.Module
import dagger.Provides

import io.realm.Realm

import javax.inject.Singleton

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The app-wide bindings: the HTTP client, the server's APIs (Moshi for the typed bodies, RxJava2
 * Singles), the storage and the repositories.
 */
@Module
class AppModule {

    /**
     * Called once by each API provider, so four Retrofit instances exist; they share the client,
     * base URL, Moshi converter and RxJava2 adapter.
     */
    private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.API_URL)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    @Provides
    @Singleton
    fun provideClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            // A vending QR link names the vending server's public origin: its requests go to API_URL.
            val url = chain.request().url().toString()
            // A plain string prefix test. With the origin removed, the rest of the URL is appended
            // to API_URL unchanged, so VENDING_ORIGIN + "/a?b" becomes API_URL + "/a?b"; any other
            // URL passes through untouched.
            if (!url.startsWith(BuildConfig.VENDING_ORIGIN)) chain.proceed(chain.request())
            else chain.proceed(chain.request().newBuilder()
                .url(BuildConfig.API_URL + url.removePrefix(BuildConfig.VENDING_ORIGIN)).build())
        }
        .build()

    @Provides
    @Singleton
    fun provideLoginApi(client: OkHttpClient): LoginApi = retrofit(client).create(LoginApi::class.java)

    @Provides
    @Singleton
    fun provideVendingApi(client: OkHttpClient): VendingApi = retrofit(client).create(VendingApi::class.java)

    @Provides
    @Singleton
    fun provideServicePaymentApi(client: OkHttpClient): ServiceApi = retrofit(client).create(ServiceApi::class.java)

    @Provides
    @Singleton
    fun provideMasterpassApi(client: OkHttpClient): MasterpassApi = retrofit(client).create(MasterpassApi::class.java)

    @Provides
    @Singleton
    fun provideApiRepository(loginApi: LoginApi, vendingApi: VendingApi, serviceApi: ServiceApi,
                             masterpassApi: MasterpassApi): IApiRepository =
        ApiRepository(loginApi, vendingApi, serviceApi, masterpassApi)

    /**
     * The Application, so this Context lives as long as the process rather than any single screen.
     */
    @Provides
    @Singleton
    fun provideContext(app: App): Context = app

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * Taken once, on the thread that first needs it, and then shared; Realm instances are bound to
     * the thread that opened them.
     */
    @Provides
    @Singleton
    fun provideRealmInstance(): Realm = Realm.getDefaultInstance()

    @Provides
    @Singleton
    fun provideCacheRepository(context: Context, gson: Gson, realm: Realm): ICacheRepository =
        CacheRepository(context, gson, realm)

    /**
     * Binds IRepository to Repository, handing it the same Gson singleton that the cache uses.
     */
    @Provides
    @Singleton
    fun provideRepository(apiRepository: IApiRepository, cacheRepository: ICacheRepository, gson: Gson): IRepository =
        Repository(apiRepository, cacheRepository, gson)
}
