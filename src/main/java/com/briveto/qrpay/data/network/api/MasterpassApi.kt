/*
 * Declares the Retrofit POST endpoints for the Masterpass card flow: account status, registration,
 * OTP validation, card linking, card listing and card removal. Each method takes a typed request,
 * which the configured converter serializes into the body. Each returns an RxJava Single of the
 * matching response type that emits once on success or ends with an error.
 */
package com.briveto.qrpay.data.network.api

import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassAccountStatusRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassCardListRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassDeleteCardRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassLinkCardRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassRegisterRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassValidateOtpRequest
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassAccountStatusResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardListResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassDeleteCardResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassLinkCardResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassRegisterResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassValidateOtpResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface MasterpassApi {
    /**
     * With no leading slash, Retrofit resolves this path under the base URL's own path.
     */
    @POST("masterpass/statusAccount")
    fun getMasterpassAccountStatus(@Body request: MasterpassAccountStatusRequest): Single<MasterpassAccountStatusResponse>

    /**
     * The leading slash makes Retrofit resolve this path and the ones after it from the host root,
     * dropping any path segment of the base URL.
     */
    @POST("/masterpass/register")
    fun register(@Body request: MasterpassRegisterRequest): Single<MasterpassRegisterResponse>

    @POST("/masterpass/validateOtp")
    fun validateOtp(@Body request: MasterpassValidateOtpRequest): Single<MasterpassValidateOtpResponse>

    @POST("/masterpass/linkCard")
    fun linkCard(@Body request: MasterpassLinkCardRequest): Single<MasterpassLinkCardResponse>

    @POST("/masterpass/listCard")
    fun getMasterpassCardsList(@Body request: MasterpassCardListRequest): Single<MasterpassCardListResponse>

    @POST("/masterpass/deleteCard")
    fun deleteCard(@Body request: MasterpassDeleteCardRequest): Single<MasterpassDeleteCardResponse>
}
