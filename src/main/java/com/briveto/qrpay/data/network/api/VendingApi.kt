/*
 * Declares the Retrofit calls for a vending session: start it from a full URL, read its status,
 * cancel it, or pay by token or card. Each returns an RxJava Single.
 */
package com.briveto.qrpay.data.network.api

import com.briveto.qrpay.data.network.models.vending.requests.VendingPaymentCardRequest
import com.briveto.qrpay.data.network.models.vending.requests.VendingPaymentTokenRequest
import com.briveto.qrpay.data.network.models.vending.responses.VendingInitResponse
import com.briveto.qrpay.data.network.models.vending.responses.VendingPaymentResponse
import com.briveto.qrpay.data.network.models.vending.responses.VendingStatusResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface VendingApi {
    @GET
    fun initVendingSession(@Url url: String): Single<VendingInitResponse>

    @POST("api/payment/cancel/{id}")
    fun cancelSession(@Path("id") uuid: String): Single<VendingInitResponse>

    @GET("session/{id}")
    fun getSessionStatus(@Path("id") uuid: String): Single<VendingStatusResponse>

    /**
     * Both pay methods post to the same path and differ only in body type; the id is URL-encoded
     * into the path.
     */
    @POST("api/payment/pay/{id}")
    fun initTokenPayment(@Path("id") uuid: String, @Body request: VendingPaymentTokenRequest): Single<VendingPaymentResponse>

    @POST("api/payment/pay/{id}")
    fun initCardPayment(@Path("id") uuid: String, @Body request: VendingPaymentCardRequest): Single<VendingPaymentResponse>
}
