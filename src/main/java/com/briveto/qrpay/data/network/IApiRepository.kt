/*
 * Declares the backend operations the app can request, each returning an RxJava Single that
 * delivers one response or one error. ApiRepository supplies this contract by delegating each call
 * to a network API. The methods fall into login, vending session, service (transactions, history,
 * P2P bills and token cards) and Masterpass groups. Seven methods take an okhttp3 RequestBody
 * instead of a typed request, which leaves body encoding to the caller. The contract defines no
 * order between calls, so any sequencing is left to callers.
 */
package com.briveto.qrpay.data.network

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

import okhttp3.RequestBody

/**
 * ApiRepository overrides every member declared here, so changing a signature forces the same
 * change there.
 */
interface IApiRepository {
    /**
     * Only createUser and changePin in this group take typed models; authUser and updateUser take
     * raw bodies that the caller must build.
     */
    fun createUser(request: UserCreateRequest): Single<UserCreateResponse>
    fun authUser(request: RequestBody): Single<UserAuthResponse>
    fun updateUser(request: RequestBody): Single<UserUpdateResponse>
    fun changePin(request: UserChangePinRequest):Single<UserChangePinResponse>
    /**
     * The vending group identifies work by plain Strings: initVendingSession takes a url, and the
     * status, payment and cancel calls take an id.
     */
    fun initVendingSession(url: String): Single<VendingInitResponse>
    fun getSessionStatus(id: String): Single<VendingStatusResponse>
    /**
     * Card and token payments share VendingPaymentResponse, so one result handler can process
     * either.
     */
    fun initCardPayment(id: String, request:VendingPaymentCardRequest): Single<VendingPaymentResponse>
    fun initTokenCardPayment(id: String, request: VendingPaymentTokenRequest): Single<VendingPaymentResponse>
    /**
     * Cancel returns VendingInitResponse, the same model as session start.
     */
    fun cancelSession(id: String): Single<VendingInitResponse>

    /**
     * Service operations begin here and continue through getTokenCardNumber; all are routed to
     * serviceApi by ApiRepository.
     */
    fun getService(request: ServiceRequest):Single<ServiceResponse>
    /**
     * Validation and the four create methods take RequestBody, so the caller is responsible for
     * building a body that the server accepts.
     */
    fun validateTransaction(request: RequestBody):Single<TransactionValidationResponse>
    fun createTransaction(request: RequestBody):Single<TransactionCreateResponse>
    /**
     * These three share createTransaction's response type, and in ApiRepository all three reach
     * the same serviceApi method as createTransaction.
     */
    fun createTokenToCardTransaction(request: RequestBody):Single<TransactionCreateResponse>
    fun createCardToTokenTransaction(request: RequestBody):Single<TransactionCreateResponse>
    fun createTokenToTokenTransaction(request: RequestBody):Single<TransactionCreateResponse>
    fun getTransactionsHistory(request: HistoryRequest):Single<HistoryResponse>
    /**
     * P2P bills have create, list, change and remove calls: billP2P, getBillsList, changeBillP2P
     * and removeBillP2P, each with its own request and response models.
     */
    fun billP2P(request: BillP2PRequest):Single<BillP2PResponse>
    /**
     * A token card can be created directly or after a transaction, and each path has its own
     * request and response types.
     */
    fun createTokenCard(request: TokenCardCreateRequest): Single<TokenCardCreateResponse>
    fun createTokenCardAfterTransaction(request: TokenCardCreateAfterTransactionRequest):Single<TokenCardCreateAfterTransactionResponse>
    fun getByToken(request: GetByTokenRequest): Single<GetByTokenResponse>
    fun getBillsList(request: GetBillsListRequest):Single<GetBillsListResponse>
    fun changeBillP2P(request:ChangeBillP2PRequest):Single<ChangeBillP2PResponse>
    fun removeBillP2P(request: RemoveBillP2PRequest): Single<RemoveBillP2PResponse>
    /**
     * Token card removal is separate from the Masterpass deleteCard below; they take different
     * request models.
     */
    fun removeTokenCard(request: TokenCardRemoveRequest):Single<TokenCardRemoveResponse>
    fun getTokenCardList(request: TokenCardListRequest): Single<TokenCardListResponse>
    fun changeTokenCard(request: TokenCardChangeRequest): Single<TokenCardChangeResponse>
    fun getTokenCardNumber(request: TokenCardNumberRequest): Single<TokenCardNumberResponse>

    //masterpass
    fun getMasterpassAccountStatus(request: MasterpassAccountStatusRequest):Single<MasterpassAccountStatusResponse>
    /**
     * The Masterpass methods use generic names (deleteCard, linkCard, register) that are close in
     * meaning to token-card and user calls. In ApiRepository, all of them go to masterpassApi.
     */
    fun getMasterpassCardList(request: MasterpassCardListRequest):Single<MasterpassCardListResponse>
    fun deleteCard(request: MasterpassDeleteCardRequest):Single<MasterpassDeleteCardResponse>
    fun linkCard(request: MasterpassLinkCardRequest): Single<MasterpassLinkCardResponse>
    /**
     * validateOtp is its own call with its own request model. Nothing in this contract ties it to
     * linkCard or register, so callers set the order.
     */
    fun validateOtp(request: MasterpassValidateOtpRequest):Single<MasterpassValidateOtpResponse>
    fun register(request: MasterpassRegisterRequest):Single<MasterpassRegisterResponse>
}
