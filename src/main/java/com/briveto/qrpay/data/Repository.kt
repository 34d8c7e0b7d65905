/*
 * Sits between the screens and two stores: server calls become request objects for apiRepository,
 * filled with the cached language and auth token and a new auth block, while settings calls
 * forward straight to cacheRepository. Whether the auth token has been confirmed lives only in
 * memory and is announced through a subject. The stored authorized flag is set only after a
 * successful PIN log-in, fingerprint log-in or activation. PIN lockout is worked out from the
 * stored incorrect-PIN timestamp against a five-minute window.
 */
package com.briveto.qrpay.data

import com.google.gson.Gson
import com.briveto.qrpay.data.local.ICacheRepository
import com.briveto.qrpay.data.network.IApiRepository
import com.briveto.qrpay.data.network.models.common.AuthHeaders
import com.briveto.qrpay.data.network.models.login.requests.UserAuthRequest
import com.briveto.qrpay.data.network.models.login.requests.UserUpdateRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassAccountStatusRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassCardListRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassDeleteCardRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassLinkCardRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassRegisterRequest
import com.briveto.qrpay.data.network.models.masterpass.requests.MasterpassValidateOtpRequest
import com.briveto.qrpay.data.network.models.service.requests.Billing
import com.briveto.qrpay.data.network.models.service.requests.BillingCard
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
import com.briveto.qrpay.data.network.models.service.requests.TransactionRequest
import com.briveto.qrpay.data.network.models.vending.requests.VendingPaymentCardRequest
import com.briveto.qrpay.data.network.models.vending.requests.VendingPaymentTokenRequest
import com.briveto.qrpay.utils.APP_ID
import com.briveto.qrpay.utils.APP_TOKEN
import com.briveto.qrpay.utils.CODE_SUCCESS
import com.briveto.qrpay.data.network.models.login.responses.UserAuthResponse
import com.briveto.qrpay.data.network.models.login.responses.UserChangePinResponse
import com.briveto.qrpay.data.network.models.login.responses.UserCreateResponse
import com.briveto.qrpay.data.network.models.login.responses.UserUpdateResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassAccountStatusResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassCardListResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassDeleteCardResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassLinkCardResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassRegisterResponse
import com.briveto.qrpay.data.network.models.masterpass.responses.MasterpassValidateOtpResponse
import com.briveto.qrpay.data.network.models.service.responses.BillP2PResponse
import com.briveto.qrpay.data.network.models.service.responses.ChangeBillP2PResponse
import com.briveto.qrpay.data.network.models.service.responses.GetBillsListResponse
import com.briveto.qrpay.data.network.models.service.responses.GetByTokenResponse
import com.briveto.qrpay.data.network.models.service.responses.HistoryEntry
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
import com.briveto.qrpay.data.network.models.vending.responses.VendingInitResponse
import com.briveto.qrpay.data.network.models.vending.responses.VendingPaymentResponse
import com.briveto.qrpay.data.network.models.vending.responses.VendingStatusResponse
import com.briveto.qrpay.data.network.models.login.requests.UserChangePinRequest
import com.briveto.qrpay.data.network.models.login.requests.UserCreateRequest
import com.briveto.qrpay.data.network.models.service.requests.BillP2PRequest
import com.briveto.qrpay.data.network.models.service.requests.ChangeBillP2PRequest

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Builds each request from the stored session (language, auth token, phone) and a fresh auth
 * block, and keeps the session state that lives only while the app runs.
 */
class Repository @Inject constructor(
    private val apiRepository: IApiRepository,
    private val cacheRepository: ICacheRepository,
    private val gson: Gson
) : IRepository {

    /**
     * Held in memory only. It is false on every start and after invalidateRepositoryData, and true
     * once setAuthTokenValid runs; the cache is never consulted for it.
     */
    private var authTokenValid = false
    /**
     * Emits true each time setAuthTokenValid runs and never emits false. As a PublishSubject it
     * replays nothing, so a late subscriber must check isAuthTokenValid first.
     */
    private val authTokenPublishSubject = PublishSubject.create<Boolean>()

    /**
     * The auth block of every request: the app's id and key, a fresh nonce, and the lowercase hex
     * SHA-256 of nonce + key, which the server checks.
     */
    private fun authHeaders(): AuthHeaders {
        // A new random UUID on each call, so no two requests share a nonce and the hash differs
        // every time.
        val nonce = UUID.randomUUID().toString()
        // Each of the 32 digest bytes becomes two hex digits. %02x prints a negative byte in
        // unsigned form (-1 becomes ff), so the result is always 64 characters.
        val hash = MessageDigest.getInstance("SHA-256").digest((nonce + APP_TOKEN).toByteArray())
            .joinToString("") { "%02x".format(it) }
        return AuthHeaders(APP_ID, APP_TOKEN, nonce, hash)
    }

    /**
     * Read from the cache on every request, so a language change applies from the next call
     * onward.
     */
    private fun language() = cacheRepository.getLanguage()

    /**
     * Also read per request, so the request after setAuthToken already carries the new token.
     */
    private fun token() = cacheRepository.getAuthToken()

    /**
     * Gson serializes the object's runtime class, so a nested variant such as
     * UserAuthRequest.PinAuth is written with its own fields. Calls that use this send a ready
     * JSON body, unlike those that hand request objects straight to apiRepository.
     */
    private fun json(request: Any): RequestBody =
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(request))

    /** A successful log-in marks the user authorized until the next start. */
    private fun <T> authorizeOn(single: Single<T>, code: (T) -> Int): Single<T> =
        single.doOnSuccess { if (code(it) == CODE_SUCCESS) cacheRepository.setUserAuthorized(true) }

    // region AUTH
    override fun setAuthToken(token: String) = cacheRepository.setAuthToken(token)

    override fun isAuthTokenValid() = authTokenValid

    /**
     * The flag is set before the emission, so a subscriber reacting to true already gets true from
     * isAuthTokenValid().
     */
    override fun setAuthTokenValid() {
        authTokenValid = true
        authTokenPublishSubject.onNext(true)
    }

    override fun getAuthToken() = cacheRepository.getAuthToken()

    override fun getAuthTokenPublishSubject() = authTokenPublishSubject

    override fun setPinEnabled(status: Boolean) = cacheRepository.setPinEnabled(status)

    override fun isPinEnabled() = cacheRepository.isPinEnabled()

    override fun setLanguage(language: String) = cacheRepository.setLanguage(language)

    override fun getLanguage() = cacheRepository.getLanguage()

    override fun setEmail(email: String) = cacheRepository.setEmail(email)

    override fun getEmail() = cacheRepository.getEmail()

    override fun setUserId(userId: Int) = cacheRepository.setUserId(userId)

    override fun getUserId() = cacheRepository.getUserId()

    override fun setIsLoggedIn(status: Boolean) = cacheRepository.setLoggedIn(status)

    override fun setPhoneLogin(phone: String) = cacheRepository.setPhoneLogin(phone)

    override fun getPhoneLogin() = cacheRepository.getPhoneLogin()

    override fun isLoggedIn() = cacheRepository.isLoggedIn()
    // endregion

    // region FINGERPRINT
    override fun setFingerprintEnabled(status: Boolean) = cacheRepository.setFingerprintEnabled(status)

    override fun isFingerprintEnabled() = cacheRepository.isFingerprintEnabled()

    override fun setFingerprintToken(token: String) = cacheRepository.setFingerprintToken(token)
    // endregion

    // region Authorization
    override fun checkPhoneNumber(phone: String) =
        apiRepository.authUser(json(UserAuthRequest.CheckPhone(authHeaders(), language(), phone)))

    /**
     * Marks the user authorized only when the response's error code equals CODE_SUCCESS. A failed
     * call or any other code leaves the stored flag as it was rather than clearing it.
     */
    override fun authUser(pin: String, phone: String) = authorizeOn(
        apiRepository.authUser(json(UserAuthRequest.PinAuth(authHeaders(), language(), pin, phone)))) { it.error.code }

    /**
     * Takes the fingerprint token and phone from the cache rather than from arguments, so both
     * come from earlier setFingerprintToken and setPhoneLogin calls.
     */
    override fun authWithFingerprint() = authorizeOn(apiRepository.authUser(json(UserAuthRequest.FingerprintAuth(
        authHeaders(), language(), cacheRepository.getFingerprintToken(), cacheRepository.getPhoneLogin())))) { it.error.code }

    /**
     * Passes the request object itself rather than a JSON body, and success here does not mark the
     * user authorized; activation through updateUser does.
     */
    override fun createUser(pin: String, phone: String) =
        apiRepository.createUser(UserCreateRequest(authHeaders(), language(), pin, phone))

    /**
     * Activation sends the cached user id with the code and, on CODE_SUCCESS, marks the user
     * authorized.
     */
    override fun updateUser(activateCode: String) = authorizeOn(apiRepository.updateUser(json(
        UserUpdateRequest.ActivateUser(authHeaders(), language(), cacheRepository.getUserId(), activateCode)))) { it.error.code }

    /**
     * Restoring a PIN uses the same update endpoint as activation but with the RestorePin variant,
     * and success does not mark the user authorized.
     */
    override fun updateNewPin(phone: String, restoreCode: String, newPin: String) = apiRepository.updateUser(
        json(UserUpdateRequest.RestorePin(authHeaders(), language(), phone, restoreCode, newPin)))

    override fun changePin(phone: String) =
        apiRepository.changePin(UserChangePinRequest(authHeaders(), language(), phone))

    override fun resetUserAuthorizationStatus() = cacheRepository.setUserAuthorized(false)

    /**
     * Clears only the in-memory token flag. Nothing is emitted on the subject, and the cached
     * token, settings and log-in state stay as they are.
     */
    override fun invalidateRepositoryData() {
        authTokenValid = false
    }
    // endregion

    // region PIN
    override fun setIncorrectPinTimestamp(timestamp: Long?) = cacheRepository.setIncorrectPinTimestamp(timestamp)

    /**
     * With no stored timestamp, input is unlocked. Within PIN_LOCK_MILLIS of the timestamp it is
     * locked; after that the timestamp is cleared as a side effect. A timestamp set at t locks
     * until t+299999 ms, and the first check at t+300000 or later removes it.
     */
    override fun isPinInputLocked(): Boolean {
        val timestamp = cacheRepository.getIncorrectPinTimestamp() ?: return false
        if (System.currentTimeMillis() - timestamp < PIN_LOCK_MILLIS) return true
        cacheRepository.setIncorrectPinTimestamp(null)
        return false
    }

    /** The lock's time left as (minutes, seconds), rounded up to a whole second. */
    override fun getPinInputTimeout(): Pair<Int, Int> {
        val timestamp = cacheRepository.getIncorrectPinTimestamp() ?: return 0 to 0
        // Adding 999 before truncating to seconds rounds up. With 61500 ms elapsed, 238500 ms
        // remain; plus 999 is 239499, which gives 239 s and (3, 59). An expired lock goes negative
        // and is clamped to 0, but unlike isPinInputLocked this does not clear the timestamp.
        val left = TimeUnit.MILLISECONDS.toSeconds(PIN_LOCK_MILLIS - (System.currentTimeMillis() - timestamp) + 999)
            .coerceAtLeast(0).toInt()
        return left / 60 to left % 60
    }
    // endregion

    //region MASTERPASS
    override fun getMasterpassAccountStatus() =
        apiRepository.getMasterpassAccountStatus(MasterpassAccountStatusRequest(authHeaders(), language(), token()))

    override fun getMasterpassCachedStatus() = cacheRepository.getMasterpassCachedStatus()

    override fun setMasterpassStatus(status: Int) = cacheRepository.setMasterpassStatus(status)

    /**
     * These card-wallet requests take the auth block, language and token in that order. The bill
     * and token-card requests below put the token before the language, so arguments must follow
     * each constructor's own positions.
     */
    override fun getMasterpassCardList() =
        apiRepository.getMasterpassCardList(MasterpassCardListRequest(authHeaders(), language(), token()))

    override fun linkCard() = apiRepository.linkCard(MasterpassLinkCardRequest(authHeaders(), language(), token()))

    /**
     * The card number, CVV and expiry go into the request exactly as given, with no formatting or
     * checks here.
     */
    override fun register(cardAliasName: String, cardNumber: String, cvv: String, expDate: String) =
        apiRepository.register(MasterpassRegisterRequest(authHeaders(), language(), token(), cardAliasName, cardNumber, cvv, expDate))

    override fun validateOtp(otpCode: String) =
        apiRepository.validateOtp(MasterpassValidateOtpRequest(authHeaders(), language(), token(), otpCode))

    override fun deleteCard(cardAliasName: String) =
        apiRepository.deleteCard(MasterpassDeleteCardRequest(authHeaders(), language(), token(), cardAliasName))
    //endregion

    // region VENDING
    override fun initVendingSession(url: String) = apiRepository.initVendingSession(url)

    /**
     * Vending payments carry no auth block or language, only the stored token inside the body,
     * with the session id passed as a separate argument.
     */
    override fun initCardPayment(id: String, cardNumber: String, month: String, year: String, cvv: String) =
        apiRepository.initCardPayment(id, VendingPaymentCardRequest(cardNumber, month, year, cvv, token()))

    override fun initTokenPayment(id: String, tokenCardId: String, cvv: String) =
        apiRepository.initTokenCardPayment(id, VendingPaymentTokenRequest(tokenCardId, cvv, token()))

    override fun getSessionStatus(id: String) = apiRepository.getSessionStatus(id)

    override fun cancelSession(id: String) = apiRepository.cancelSession(id)
    // endregion

    // region TRANSACTIONS
    override fun removeBillP2P(id: Int) =
        apiRepository.removeBillP2P(RemoveBillP2PRequest(authHeaders(), token(), language(), id))

    /**
     * Arguments are reordered for the request: typeRecipient goes before amount and description,
     * so the constructor's positions differ from this method's.
     */
    override fun changeBillP2P(id: Int, recipient: String, amount: String, description: String, typeRecipient: Int,
                               receiverFee: Boolean, isTemplate: Boolean) =
        apiRepository.changeBillP2P(ChangeBillP2PRequest(authHeaders(), token(), language(), id, recipient,
            typeRecipient, amount, description, receiverFee, isTemplate))

    /**
     * onlyPayed and onlyTemplates may be null, and they are passed through as null.
     */
    override fun getBillsList(page: Int, onlyPayed: Boolean?, onlyTemplates: Boolean?) =
        apiRepository.getBillsList(GetBillsListRequest(authHeaders(), token(), language(), page, onlyPayed, onlyTemplates))

    /**
     * Here language comes after amount rather than after the token, as it does in the other bill
     * requests, so the constructor's order must be kept when editing.
     */
    override fun billP2P(typeRecipient: Int, recipient: String, amount: String, description: String,
                         receiverFee: Boolean, isTemplate: Boolean) =
        apiRepository.billP2P(BillP2PRequest(authHeaders(), token(), recipient, typeRecipient, amount, language(),
            description, receiverFee, isTemplate))
    // endregion

    //region Token Card
    override fun getTransactionsHistory(page: Int) = apiRepository.getTransactionsHistory(
        HistoryRequest(authHeaders(), token(), language(), cacheRepository.getPhoneLogin(), page))

    override fun getListTokenCard() = apiRepository.getTokenCardList(TokenCardListRequest(authHeaders(), token(), language()))

    override fun getTokenCardNumber(id: Int) =
        apiRepository.getTokenCardNumber(TokenCardNumberRequest(authHeaders(), token(), language(), id))

    override fun changeTokenCard(id: Int, cardName: String, cardDesc: String) =
        apiRepository.changeTokenCard(TokenCardChangeRequest(authHeaders(), token(), language(), id, cardName, cardDesc))

    override fun removeTokenCard(id: Int) =
        apiRepository.removeTokenCard(TokenCardRemoveRequest(authHeaders(), token(), language(), id))

    /**
     * CVVs are kept in the local cache under a String card id, unlike the Int ids that the server
     * token-card requests use.
     */
    override fun saveTokenCardCvv(id: String, cvv: String) = cacheRepository.saveTokenCardCvv(id, cvv)

    override fun getTokenCardCvv(id: String) = cacheRepository.getTokenCardCvv(id)

    override fun deleteTokenCardCvv(id: String) = cacheRepository.deleteTokenCardCvv(id)
    //endregion

    // region SERVICE
    override fun getService(serviceSlug: String) =
        apiRepository.getService(ServiceRequest(authHeaders(), language(), serviceSlug, null))

    /**
     * Uses the same endpoint as getService; exactly one of slug and id is set, and the other is
     * sent as null.
     */
    override fun getServiceById(serviceId: Int) =
        apiRepository.getService(ServiceRequest(authHeaders(), language(), null, serviceId))

    /**
     * The token here is the argument, not the stored auth token, and no language is sent.
     */
    override fun getByToken(token: String) = apiRepository.getByToken(GetByTokenRequest(authHeaders(), token))
    // endregion

    // region TRANSACTION CREATE
    override fun validateTransaction(serviceId: String, amount: String, isReceiverFee: Boolean, fields: Map<String, String>) =
        apiRepository.validateTransaction(json(TransactionRequest.Validate(authHeaders(), token(), language(),
            serviceId, amount = amount, isReceiverFee = isReceiverFee, fields = fields)))

    /**
     * Named arguments fix which field each value fills, so the request's positional order does not
     * matter here. p2pToken may be null.
     */
    override fun createTransaction(serviceId: String, amount: String, fields: Map<String, String>, billing: Billing,
                                   p2pToken: String?) =
        apiRepository.createTransaction(json(TransactionRequest.Create(authHeaders(), token(), language(),
            serviceId, p2pToken = p2pToken, amount = amount, fields = fields, billing = billing)))

    /**
     * The card fields are grouped into a BillingCard, the same type
     * createTokenCardAfterTransaction uses.
     */
    override fun createTokenCard(cardName: String, cardDesc: String, cardNumber: String, expiryDate: String, cvv: String) =
        apiRepository.createTokenCard(TokenCardCreateRequest(authHeaders(), token(), language(), cardName, cardDesc,
            BillingCard(cardNumber, expiryDate, cvv)))

    override fun createTokenCardAfterTransaction(cardDesc: String, cardNumber: String, expiryDate: String, cvv: String,
                                                 token: String) =
        apiRepository.createTokenCardAfterTransaction(TokenCardCreateAfterTransactionRequest(authHeaders(), token(),
            language(), cardDesc, BillingCard(cardNumber, expiryDate, cvv), token))
    // endregion

    override fun getStoredTransactionsHistory() = cacheRepository.getStoredTransactionsHistory()

    override fun storeTransactionsHistory(history: List<HistoryEntry>) = cacheRepository.storeTransactionsHistory(history)

    private companion object {
        /** Too many wrong PINs lock PIN input for five minutes. */
        const val PIN_LOCK_MILLIS = 5 * 60 * 1000L
    }
}
