/*
 * Declares the Retrofit POST endpoints behind the payment service: service lookup, transaction
 * creation and validation, saved token cards, transaction history and peer-to-peer bills. Every
 * path lacks a leading slash, so all of them resolve under the base URL's path. Each method
 * returns a cold RxJava Single: the HTTP call starts only on subscription and ends in one parsed
 * response or one error. Typed requests go through the configured converter, while the two
 * transaction methods take prebuilt bodies.
 */
package com.briveto.qrpay.data.network.api

import com.briveto.qrpay.data.network.models.service.requests.BillP2PRequest
import com.briveto.qrpay.data.network.models.service.requests.ChangeBillP2PRequest
import com.briveto.qrpay.data.network.models.service.requests.GetBillsListRequest
import com.briveto.qrpay.data.network.models.service.requests.GetByTokenRequest
import com.briveto.qrpay.data.network.models.service.requests.HistoryRequest
import com.briveto.qrpay.data.network.models.service.requests.RemoveBillP2PRequest
import com.briveto.qrpay.data.network.models.service.requests.ServiceRequest
import com.briveto.qrpay.data.network.models.service.requests.TokenCardChangeRequest
import com.briveto.qrpay.data.network.models.service.requests.TokenCardCreateAfterTransactionRequest
import com.briveto.qrpay.data.network.models.service.requests.TokenCardCreateRequest
import com.briveto.qrpay.data.network.models.service.requests.TokenCardListRequest
import com.briveto.qrpay.data.network.models.service.requests.TokenCardNumberRequest
import com.briveto.qrpay.data.network.models.service.requests.TokenCardRemoveRequest
import com.briveto.qrpay.data.network.models.service.responses.BillP2PResponse
import com.briveto.qrpay.data.network.models.service.responses.ChangeBillP2PResponse
import com.briveto.qrpay.data.network.models.service.responses.GetBillsListResponse
import com.briveto.qrpay.data.network.models.service.responses.GetByTokenResponse
import com.briveto.qrpay.data.network.models.service.responses.HistoryResponse
import com.briveto.qrpay.data.network.models.service.responses.RemoveBillP2PResponse
import com.briveto.qrpay.data.network.models.service.responses.ServiceResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardChangeResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardCreateAfterTransactionResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardCreateResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardListResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardNumberResponse
import com.briveto.qrpay.data.network.models.service.responses.TokenCardRemoveResponse
import com.briveto.qrpay.data.network.models.service.responses.TransactionCreateResponse
import com.briveto.qrpay.data.network.models.service.responses.TransactionValidationResponse

import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface ServiceApi {

    @POST("service/get")
    fun getService(@Body request: ServiceRequest): Single<ServiceResponse>

    /**
     * Sends a prebuilt OkHttp RequestBody unchanged, so the caller chooses the serialized content
     * and media type; the reply is parsed into TransactionCreateResponse.
     */
    @POST("transaction/create")
    fun createTransaction(@Body request: RequestBody): Single<TransactionCreateResponse>

    /**
     * Uses the same raw-body pattern as createTransaction and is answered with a
     * TransactionValidationResponse.
     */
    @POST("transaction/valid")
    fun validateTransaction(@Body request: RequestBody): Single<TransactionValidationResponse>

    /**
     * The tokenCard methods share one path prefix, but each has its own request and response pair,
     * so a body built for one endpoint cannot be passed to another without a type error.
     */
    @POST("tokenCard/create")
    fun createTokenCard(@Body request: TokenCardCreateRequest): Single<TokenCardCreateResponse>

    @POST("tokenCard/change")
    fun changeTokenCard(@Body request: TokenCardChangeRequest): Single<TokenCardChangeResponse>

    @POST("tokenCard/remove")
    fun removeTokenCard(@Body request: TokenCardRemoveRequest): Single<TokenCardRemoveResponse>

    @POST("tokenCard/getList")
    fun getListTokenCard(@Body request: TokenCardListRequest): Single<TokenCardListResponse>

    /**
     * The full number comes from its own endpoint and response type, apart from getListTokenCard.
     */
    @POST("tokenCard/getFullCardNumber")
    fun getTokenCardNumber(@Body request: TokenCardNumberRequest): Single<TokenCardNumberResponse>

    /**
     * Unlike createTokenCard, this posts to createAfterTransaction with its own request type.
     */
    @POST("tokenCard/createAfterTransaction")
    fun createTokenCardAfterTransaction(@Body request: TokenCardCreateAfterTransactionRequest): Single<TokenCardCreateAfterTransactionResponse>

    @POST("transaction/users")
    fun getTransactionsHistory(@Body request: HistoryRequest): Single<HistoryResponse>

    /**
     * In the billP2P group the method names differ from the path segments (billP2P posts to
     * createNew, getList to getList under billP2P), so trace calls by the annotation, not the
     * name.
     */
    @POST("billP2P/createNew")
    fun billP2P(@Body request: BillP2PRequest): Single<BillP2PResponse>

    @POST("billP2P/remove")
    fun removeBillP2P(@Body request: RemoveBillP2PRequest): Single<RemoveBillP2PResponse>

    @POST("billP2P/change")
    fun changeBillP2P(@Body request: ChangeBillP2PRequest): Single<ChangeBillP2PResponse>

    @POST("billP2P/getList")
    fun getList(@Body request: GetBillsListRequest): Single<GetBillsListResponse>

    @POST("billP2P/getByToken")
    fun getByToken(@Body request: GetByTokenRequest): Single<GetByTokenResponse>
}
