package com.briveto.qrpay.data.local

import com.briveto.qrpay.data.network.models.service.responses.HistoryEntry

interface ICacheRepository {

    // Users

    /**
     * Save authorization token
     */
    fun setAuthToken(token: String)

    /**
     * Return authorization token
     */
    fun getAuthToken(): String

    /**
     * Save phone of user currently logged in
     */
    fun setPhoneLogin(phone: String)

    /**
     * Get phone of user currently logged in
     */
    fun getPhoneLogin(): String

    /**
     * Save logged in user id
     */
    fun setUserId(userId: Int)

    /**
     * Get logged in user id
     */
    fun getUserId(): Int

    // Fingerprint

    /**
     * Save fingerprint token
     */
    fun setFingerprintToken(token: String)

    /**
     * Return fingerprint token
     */
    fun getFingerprintToken(): String

    /**
     * Save email
     */
    fun setEmail(email: String)

    /**
     * Return email
     */
    fun getEmail(): String

    /**
     * Save the time of incorrect PIN enter
     */
    fun setIncorrectPinTimestamp(timestamp: Long?)

    /**
     * Return the time of incorrect PIN enter
     */
    fun getIncorrectPinTimestamp(): Long?

    /**
     * Save whether the user has authorized, ever
     */
    fun setUserAuthorized(status: Boolean)

    /**
     * Check whether the user has authorized, ever
     */
    fun isUserAuthorized(): Boolean

    // Logging In/Out

    /**
     * Switch logged in/out status
     */
    fun setLoggedIn(status: Boolean)

    /**
     * Returns logged in status for current user
     */
    fun isLoggedIn(): Boolean

    // Authentication

    fun setPinEnabled(status: Boolean)

    fun isPinEnabled(): Boolean

    fun setFingerprintEnabled(status: Boolean)

    fun isFingerprintEnabled(): Boolean

    // Language

    fun setLanguage(language: String)

    fun getLanguage(): String

    // Card CVV

    fun saveTokenCardCvv(id: String, cvv: String)

    fun getTokenCardCvv(id: String): String?

    fun deleteTokenCardCvv(id: String)

    // Masterpass

    fun setMasterpassStatus(status: Int)

    fun getMasterpassCachedStatus(): Int

    // History
    
    fun storeTransactionsHistory(history: List<HistoryEntry>)
    
    fun getStoredTransactionsHistory(): List<HistoryEntry>
    
}
