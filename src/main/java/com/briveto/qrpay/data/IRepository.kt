/*
 * Declares the data-access contract the app codes against, covering two kinds of work. Session and
 * preference state is read and written synchronously: auth token, PIN lock, language, user,
 * fingerprint, Masterpass status, token-card CVVs and stored history. Requests for login,
 * Masterpass cards, vending sessions, P2P bills, token cards, services and transactions each
 * return an RxJava Single of a response model, which callers subscribe to for the response or
 * error. Changes to the auth token are pushed through a PublishSubject. Default argument values
 * declared here are the ones callers get, since Kotlin overrides cannot redeclare them.
 */
package com.briveto.qrpay.data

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
import com.briveto.qrpay.data.network.models.service.requests.Billing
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

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

interface IRepository {

    // region AUTH
    fun setAuthToken(token: String)

    fun isAuthTokenValid(): Boolean

    fun setAuthTokenValid()

    fun getAuthToken(): String

    /**
     * A PublishSubject replays nothing, so a subscriber sees only the Boolean values emitted after
     * it subscribes; subscribe before the token state can change.
     */
    fun getAuthTokenPublishSubject(): PublishSubject<Boolean>

    fun setPinEnabled(status: Boolean)

    fun isPinEnabled(): Boolean

    fun setLanguage(language: String)

    /**
     * The getters in this region return non-null types, so an implementation must supply a value
     * even before the matching setter has been called.
     */
    fun getLanguage(): String

    fun setEmail(email: String)

    fun getEmail(): String

    fun setUserId(userId: Int)

    fun getUserId(): Int

    fun setIsLoggedIn(status: Boolean)

    fun setPhoneLogin(phone: String)

    fun getPhoneLogin(): String

    fun isLoggedIn(): Boolean

    // endregion

    // region FINGERPRINT

    /**
     * Enable or disable fingerprint
     */
    fun setFingerprintEnabled(status: Boolean)

    /**
     * Is fingerprint enabled
     */
    fun isFingerprintEnabled(): Boolean

    /**
     * Set new fingerprint token
     */
    fun setFingerprintToken(token: String)

    // endregion

    // region Authorization
    fun checkPhoneNumber(phone: String): Single<UserAuthResponse>
    /**
     * PIN comes before phone here and in createUser, and both are plain Strings, so a swapped call
     * still compiles.
     */
    fun authUser(pin: String, phone: String): Single<UserAuthResponse>
    /**
     * Takes no arguments, so whatever credential it sends must come from state the implementation
     * already holds.
     */
    fun authWithFingerprint(): Single<UserAuthResponse>
    fun createUser(pin: String, phone: String): Single<UserCreateResponse>
    fun updateUser(activateCode: String): Single<UserUpdateResponse>
    /**
     * Three adjacent Strings (phone, restoreCode, newPin) can be swapped without a compile error;
     * named arguments at call sites prevent that.
     */
    fun updateNewPin(phone: String, restoreCode: String, newPin: String): Single<UserUpdateResponse>
    fun changePin(phone: String): Single<UserChangePinResponse>
    fun resetUserAuthorizationStatus()
    fun invalidateRepositoryData()
    // endregion

    // region PIN

    /**
     * Timestamp of the incorrect pin input attempt, used to calculate timeout
     */
    fun setIncorrectPinTimestamp(timestamp: Long? = System.currentTimeMillis())

    /**
     * True if pin input is blocked
     */
    fun isPinInputLocked(): Boolean

    /**
     * Pin input timeout state
     */
    fun getPinInputTimeout(): Pair<Int, Int>
    // endregion

    //region MASTERPASS
    fun getMasterpassAccountStatus(): Single<MasterpassAccountStatusResponse>

    /**
     * A synchronous Int counterpart to the Single-based account status request above; no mapping
     * between this Int and the response model is declared here.
     */
    fun getMasterpassCachedStatus(): Int

    fun setMasterpassStatus(status: Int)

    fun getMasterpassCardList(): Single<MasterpassCardListResponse>

    fun linkCard(): Single<MasterpassLinkCardResponse>

    /**
     * Raw card number, CVV and expiry arrive as unvalidated Strings, so format checks fall to
     * callers or the implementation.
     */
    fun register(cardAliasName: String,
                 cardNumber: String,
                 cvv: String,
                 expDate: String): Single<MasterpassRegisterResponse>

    fun validateOtp(otpCode: String): Single<MasterpassValidateOtpResponse>

    /**
     * Masterpass cards are identified by alias name, not by the numeric id the token-card calls
     * use.
     */
    fun deleteCard(cardAliasName: String): Single<MasterpassDeleteCardResponse>
    //endregion

    // region VENDING
    fun initVendingSession(url: String): Single<VendingInitResponse>

    /**
     * After initVendingSession, the vending calls are keyed by a String id instead of the url;
     * expiry comes as separate month and year Strings, whereas createTokenCard takes one
     * expiryDate.
     */
    fun initCardPayment(id: String, cardNumber: String, month: String, year: String, cvv: String): Single<VendingPaymentResponse>

    fun initTokenPayment(id: String, tokenCardId: String, cvv: String): Single<VendingPaymentResponse>

    fun getSessionStatus(id: String): Single<VendingStatusResponse>

    /**
     * Cancelling yields the same response type as initVendingSession.
     */
    fun cancelSession(id: String): Single<VendingInitResponse>
    // endregion


    // region TRANSACTIONS

    fun removeBillP2P(id: Int): Single<RemoveBillP2PResponse>

    /**
     * Parameter order differs from billP2P, which puts typeRecipient first; with several adjacent
     * Strings and Booleans, named arguments avoid silent swaps.
     */
    fun changeBillP2P(id: Int,
                      recipient: String,
                      amount: String,
                      description: String,
                      typeRecipient: Int,
                      receiverFee: Boolean,
                      isTemplate: Boolean): Single<ChangeBillP2PResponse>

    /**
     * Both filters are nullable, so a caller can leave either unset rather than forcing true or
     * false.
     */
    fun getBillsList(page: Int, onlyPayed: Boolean?, onlyTemplates: Boolean?): Single<GetBillsListResponse>

    fun billP2P(typeRecipient: Int,
                recipient: String,
                amount: String,
                description: String,
                receiverFee: Boolean,
                isTemplate: Boolean): Single<BillP2PResponse>
    // endregion

    //region Token Card

    fun getTransactionsHistory(page: Int): Single<HistoryResponse>

    fun getListTokenCard(): Single<TokenCardListResponse>

    fun getTokenCardNumber(id: Int): Single<TokenCardNumberResponse>

    fun changeTokenCard(id: Int, cardName: String, cardDesc: String): Single<TokenCardChangeResponse>

    fun removeTokenCard(id: Int): Single<TokenCardRemoveResponse>

    /**
     * Token card ids are Int in the remote calls above but String in these CVV calls, so the same
     * card must be converted, e.g. id 42 becomes "42".
     */
    fun saveTokenCardCvv(id: String, cvv: String)

    /**
     * The nullable return means callers need a branch for a card with no stored CVV.
     */
    fun getTokenCardCvv(id: String): String?

    fun deleteTokenCardCvv(id: String)

    //endregion

    // region SERVICE
    fun getService(serviceSlug: String): Single<ServiceResponse>

    /**
     * Same response type as getService; one looks up by slug String, the other by Int id.
     */
    fun getServiceById(serviceId: Int): Single<ServiceResponse>

    fun getByToken(token: String): Single<GetByTokenResponse>
    // endregion

    // region TRANSACTION CREATE
    fun validateTransaction(serviceId: String,
                            amount: String,
                            isReceiverFee: Boolean = false,
                            fields: Map<String, String>): Single<TransactionValidationResponse>

    /**
     * p2pToken is last and defaults to null, so ordinary calls can stop after billing.
     */
    fun createTransaction(serviceId: String,
                          amount: String,
                          fields: Map<String, String>,
                          billing: Billing,
                          p2pToken: String? = null): Single<TransactionCreateResponse>

    /**
     * cardDesc has a default but precedes required parameters, as isReceiverFee does in
     * validateTransaction, so omitting it means passing the rest by name, e.g.
     * createTokenCard(cardName = n, cardNumber = num, expiryDate = exp, cvv = c).
     */
    fun createTokenCard(cardName: String,
                        cardDesc: String = "",
                        cardNumber: String,
                        expiryDate: String,
                        cvv: String): Single<TokenCardCreateResponse>

    /**
     * Unlike createTokenCard it takes no cardName and adds a token String at the end.
     */
    fun createTokenCardAfterTransaction(cardDesc: String = "",
                                        cardNumber: String,
                                        expiryDate: String,
                                        cvv: String,
                                        token: String): Single<TokenCardCreateAfterTransactionResponse>
    // endregion

    fun getStoredTransactionsHistory(): List<HistoryEntry>

    /**
     * Synchronous, unlike getTransactionsHistory, so it returns once the write call completes and
     * offers no Single on which to observe errors.
     */
    fun storeTransactionsHistory(history: List<HistoryEntry>)
}
