/*
 * Gives the rest of the app one entry point for backend calls by forwarding each request to one of
 * four injected API interfaces, grouped as login, vending, service and Masterpass operations.
 * Every method is a single delegation: the argument goes unchanged to the matching API method, and
 * that method's Single comes back unchanged. Nothing here adds threading, retries, caching or
 * error mapping. The class holds no state beyond the four API references, so this layer imposes no
 * order between calls. Several repository names differ from the API methods they reach, so a
 * search by name alone can miss a call path.
 */
package com.briveto.qrpay.data.network

import com.briveto.qrpay.data.network.api.LoginApi
import com.briveto.qrpay.data.network.api.MasterpassApi
import com.briveto.qrpay.data.network.api.ServiceApi
import com.briveto.qrpay.data.network.api.VendingApi
import com.briveto.qrpay.data.network.models.login.requests.UserChangePinRequest
import com.briveto.qrpay.data.network.models.login.requests.UserCreateRequest
import com.briveto.qrpay.data.network.models.login.responses.UserAuthResponse
import com.briveto.qrpay.data.network.models.login.responses.UserChangePinResponse
import com.briveto.qrpay.data.network.models.login.responses.UserCreateResponse
import com.briveto.qrpay.data.network.models.login.responses.UserUpdateResponse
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
import com.briveto.qrpay.data.network.models.vending.requests.VendingPaymentCardRequest
import com.briveto.qrpay.data.network.models.vending.requests.VendingPaymentTokenRequest
import com.briveto.qrpay.data.network.models.vending.responses.VendingInitResponse
import com.briveto.qrpay.data.network.models.vending.responses.VendingPaymentResponse
import com.briveto.qrpay.data.network.models.vending.responses.VendingStatusResponse

import io.reactivex.Single

import javax.inject.Inject

import okhttp3.RequestBody

class ApiRepository @Inject constructor(
    private val loginApi: LoginApi,
    private val vendingApi: VendingApi,
    private val serviceApi: ServiceApi,
    private val masterpassApi: MasterpassApi
):IApiRepository{

    /**
     * Login calls split into two styles: createUser and changePin take typed request models, while
     * authUser and updateUser take raw request bodies.
     */
    override fun createUser(request: UserCreateRequest): Single<UserCreateResponse> {
        return loginApi.createUser(request)
    }

    /**
     * Takes a prebuilt okhttp3 RequestBody, so the caller decides the body's encoding and content
     * type. Nothing here checks or rebuilds it before it reaches loginApi.
     */
    override fun authUser(request: RequestBody): Single<UserAuthResponse> {
        return loginApi.authUser(request)
    }

    /**
     * Like authUser, forwards a raw RequestBody untouched, so any change to the expected body
     * format must be made where the body is built.
     */
    override fun updateUser(request: RequestBody): Single<UserUpdateResponse> {
        return loginApi.updateUser(request)
    }

    override fun changePin(request: UserChangePinRequest): Single<UserChangePinResponse> {
        return loginApi.changePin(request)
    }

    /**
     * The url string goes to the vending API exactly as given; this layer does no parsing or
     * validation of it.
     */
    override fun initVendingSession(url: String): Single<VendingInitResponse> {
        return vendingApi.initVendingSession(url)
    }

    override fun getSessionStatus(id: String): Single<VendingStatusResponse> {
        return vendingApi.getSessionStatus(id)
    }

    /**
     * The id string and card request are forwarded unchanged. Card payments and token payments
     * both resolve to the same VendingPaymentResponse type.
     */
    override fun initCardPayment(id: String, request: VendingPaymentCardRequest): Single<VendingPaymentResponse> {
        return vendingApi.initCardPayment(id, request)
    }

    /**
     * Reaches vendingApi.initTokenPayment, not a method named initTokenCardPayment, which matters
     * when tracing this call into the API interface.
     */
    override fun initTokenCardPayment(id: String, request: VendingPaymentTokenRequest): Single<VendingPaymentResponse> {
        return vendingApi.initTokenPayment(id, request)
    }

    /**
     * Returns the same VendingInitResponse type as initVendingSession, so the result of a cancel
     * is read through the session-start model.
     */
    override fun cancelSession(id: String): Single<VendingInitResponse> {
        return vendingApi.cancelSession(id)
    }

    override fun getService(request: ServiceRequest): Single<ServiceResponse> {
        return serviceApi.getService(request)
    }

    /**
     * Validation and all four create methods take a raw RequestBody, so the caller serializes the
     * transaction fields before calling.
     */
    override fun validateTransaction(request: RequestBody): Single<TransactionValidationResponse> {
        return serviceApi.validateTransaction(request)
    }

    override fun createTransaction(request: RequestBody): Single<TransactionCreateResponse> {
        return serviceApi.createTransaction(request)
    }

    /**
     * This method and the next two forward to serviceApi.createTransaction exactly as
     * createTransaction does. The token-to-card, card-to-token and token-to-token cases differ
     * only in the RequestBody the caller builds, so changing createTransaction in serviceApi
     * changes all four paths at once.
     */
    override fun createTokenToCardTransaction(request: RequestBody): Single<TransactionCreateResponse> {
        return serviceApi.createTransaction(request)
    }

    override fun createCardToTokenTransaction(request: RequestBody): Single<TransactionCreateResponse> {
        return serviceApi.createTransaction(request)
    }

    override fun createTokenToTokenTransaction(request: RequestBody): Single<TransactionCreateResponse> {
        return serviceApi.createTransaction(request)
    }

    override fun getTransactionsHistory(request: HistoryRequest): Single<HistoryResponse> {
        return serviceApi.getTransactionsHistory(request)
    }

    override fun billP2P(request: BillP2PRequest): Single<BillP2PResponse> {
        return serviceApi.billP2P(request)
    }

    override fun createTokenCard(request: TokenCardCreateRequest): Single<TokenCardCreateResponse> {
        return serviceApi.createTokenCard(request)
    }

    /**
     * Kept apart from createTokenCard: it calls its own serviceApi method with distinct request
     * and response types.
     */
    override fun createTokenCardAfterTransaction(request: TokenCardCreateAfterTransactionRequest): Single<TokenCardCreateAfterTransactionResponse> {
        return serviceApi.createTokenCardAfterTransaction(request)
    }

    override fun getByToken(request: GetByTokenRequest): Single<GetByTokenResponse> {
        return serviceApi.getByToken(request)
    }

    /**
     * Forwards to serviceApi.getList, so the word "bills" appears only in this repository's name,
     * not in the API method.
     */
    override fun getBillsList(request: GetBillsListRequest): Single<GetBillsListResponse> {
        return serviceApi.getList(request)
    }

    override fun changeBillP2P(request: ChangeBillP2PRequest): Single<ChangeBillP2PResponse> {
        return serviceApi.changeBillP2P(request)
    }

    override fun removeBillP2P(request: RemoveBillP2PRequest): Single<RemoveBillP2PResponse> {
        return serviceApi.removeBillP2P(request)
    }

    override fun removeTokenCard(request: TokenCardRemoveRequest): Single<TokenCardRemoveResponse> {
        return serviceApi.removeTokenCard(request)
    }

    /**
     * Forwards to serviceApi.getListTokenCard, whose words are ordered differently from this
     * method's name.
     */
    override fun getTokenCardList(request: TokenCardListRequest): Single<TokenCardListResponse> {
        return serviceApi.getListTokenCard(request)
    }

    override fun changeTokenCard(request: TokenCardChangeRequest): Single<TokenCardChangeResponse> {
        return serviceApi.changeTokenCard(request)
    }

    override fun getTokenCardNumber(request: TokenCardNumberRequest): Single<TokenCardNumberResponse> {
        return serviceApi.getTokenCardNumber(request)
    }

    override fun getMasterpassAccountStatus(request: MasterpassAccountStatusRequest): Single<MasterpassAccountStatusResponse> {
        return masterpassApi.getMasterpassAccountStatus(request)
    }

    /**
     * Forwards to masterpassApi.getMasterpassCardsList, with the plural "Cards" in the API name.
     */
    override fun getMasterpassCardList(request: MasterpassCardListRequest): Single<MasterpassCardListResponse> {
        return masterpassApi.getMasterpassCardsList(request)
    }

    /**
     * This deleteCard is the Masterpass deletion; token cards are removed through removeTokenCard,
     * which goes to serviceApi instead.
     */
    override fun deleteCard(request: MasterpassDeleteCardRequest): Single<MasterpassDeleteCardResponse> {
        return masterpassApi.deleteCard(request)
    }

    override fun linkCard(request: MasterpassLinkCardRequest): Single<MasterpassLinkCardResponse> {
        return masterpassApi.linkCard(request)
    }

    override fun validateOtp(request: MasterpassValidateOtpRequest): Single<MasterpassValidateOtpResponse> {
        return masterpassApi.validateOtp(request)
    }

    /**
     * This register goes to masterpassApi, not loginApi. Creating an app user goes through
     * createUser.
     */
    override fun register(request: MasterpassRegisterRequest): Single<MasterpassRegisterResponse> {
        return masterpassApi.register(request)
    }
}
