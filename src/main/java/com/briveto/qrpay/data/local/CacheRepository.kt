/*
 * Keeps session, authentication and settings values as key/value pairs in one private
 * SharedPreferences file, card CVVs in an in-memory map, and transaction history as HistoryEntry
 * objects in Realm. Each preference setter writes with apply(), so the disk write is asynchronous,
 * but later reads in this process already see the new value. Getters return a fixed default when a
 * key is absent. setLoggedIn(false) links the stores: it deletes stored history and clears the
 * authorized flag before it clears the logged-in flag.
 */
package com.briveto.qrpay.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.briveto.qrpay.data.network.models.service.responses.HistoryEntry
import com.briveto.qrpay.utils.MASTERPASS_STATUS_NOT_EXIST
import io.realm.Realm
import io.realm.Sort
import javax.inject.Inject

/**
 * Class for data storage
 *
 * @property context Application context
 */
class CacheRepository @Inject constructor(private val context: Context,
                                          private val gson: Gson,
                                          private val realm: Realm
) : ICacheRepository {

    /**
     * Opened once when the class is built, and every preference key below lives in this single
     * file.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(
            "QR_PAY_PREFERENCES",
            Context.MODE_PRIVATE
    )

    // Users

    override fun setAuthToken(token: String) {
        preferences.edit().putString("AUTH_TOKEN", token).apply()
    }

    override fun getAuthToken(): String {
        // A missing key yields the empty-string default, and the setter only accepts non-null
        // strings, so an unset token reads as "".
        return preferences.getString("AUTH_TOKEN", "")!!
    }

    override fun setPhoneLogin(phone: String) {
        preferences.edit().putString("LOGIN_PHONE", phone).apply()
    }

    override fun getPhoneLogin(): String {
        return preferences.getString("LOGIN_PHONE", "")!!
    }

    override fun setUserId(userId: Int) {
        preferences.edit().putInt("USER_ID", userId).apply()
    }

    override fun getUserId(): Int {
        // -1 means no user id has been saved.
        return preferences.getInt("USER_ID", -1)
    }

    // Fingerprint
    override fun setFingerprintToken(token: String) {
        preferences.edit().putString("FINGERPRINT_TOKEN", token).apply()
    }

    override fun getFingerprintToken(): String {
        return preferences.getString("FINGERPRINT_TOKEN", "")!!
    }

    override fun setEmail(email: String) {
        preferences.edit().putString("EMAIL", email).apply()
    }

    override fun getEmail(): String {
        return preferences.getString("EMAIL", "")!!
    }

    override fun setIncorrectPinTimestamp(timestamp: Long?) {
        if (timestamp != null) {
            preferences.edit().putLong("INCORRECT_PIN_TIMESTAMP", timestamp).apply()
        } else {
            // A null timestamp removes the key instead of storing a marker value.
            preferences.edit().remove("INCORRECT_PIN_TIMESTAMP").apply()
        }
    }

    override fun getIncorrectPinTimestamp(): Long? {
        val timestamp = preferences.getLong("INCORRECT_PIN_TIMESTAMP", -1)
        // -1 doubles as the "not set" marker, so setIncorrectPinTimestamp(-1) followed by this
        // getter returns null, not -1.
        return if (timestamp == -1L) {
            null
        }
        else {
            timestamp
        }
    }

    override fun setUserAuthorized(status: Boolean) {
        preferences.edit().putBoolean("IS_USER_AUTHORIZED", status).apply()
    }

    override fun isUserAuthorized(): Boolean {
        return preferences.getBoolean("IS_USER_AUTHORIZED", false)
    }

    // Logging in/out
    override fun setLoggedIn(status: Boolean) {
        // Only logging out clears data; setLoggedIn(true) just writes the flag and leaves history
        // and the authorized flag as they are.
        if (!status) {
            // Runs synchronously, so history is already gone by the time the logged-in flag is
            // cleared.
            realm.executeTransaction { r ->
                r.where(HistoryEntry::class.java).findAll().deleteAllFromRealm()
            }
            setUserAuthorized(status)
        }

        preferences.edit().putBoolean("IS_LOGGED_IN", status).apply()
    }

    override fun isLoggedIn(): Boolean {
        return preferences.getBoolean("IS_LOGGED_IN", false)
    }

    // Authentication
    override fun setPinEnabled(status: Boolean) {
        preferences.edit().putBoolean("AUTH_PIN", status).apply()
    }

    override fun isPinEnabled(): Boolean {
        // With nothing saved, PIN authentication counts as enabled while fingerprint counts as
        // disabled.
        return preferences.getBoolean("AUTH_PIN", true)
    }

    override fun setFingerprintEnabled(status: Boolean) {
        preferences.edit().putBoolean("AUTH_FINGERPRINT", status).apply()
    }

    override fun isFingerprintEnabled(): Boolean {
        return preferences.getBoolean("AUTH_FINGERPRINT", false)
    }

    // Language
    override fun setLanguage(language: String) {
        preferences.edit().putString("LANGUAGE", language).apply()
    }

    override fun getLanguage(): String {
        // Falls back to "uk" until a language is saved.
        return preferences.getString("LANGUAGE", "uk")!!
    }

    // Card CVV: kept in memory only, never written to the preferences or any other storage
    private val tokenCardCvvs = mutableMapOf<String, String>()

    override fun saveTokenCardCvv(id: String, cvv: String) {
        // A second save for the same id replaces the earlier CVV.
        tokenCardCvvs[id] = cvv
    }

    override fun getTokenCardCvv(id: String): String? {
        return tokenCardCvvs[id]
    }

    override fun deleteTokenCardCvv(id: String) {
        tokenCardCvvs.remove(id)
    }

    // Masterpass
    override fun setMasterpassStatus(status: Int) {
        preferences.edit().putInt("MASTERPASS_STATUS", status).apply()
    }

    override fun getMasterpassCachedStatus(): Int {
        return preferences.getInt("MASTERPASS_STATUS", MASTERPASS_STATUS_NOT_EXIST)
    }

    // History

    override fun storeTransactionsHistory(history: List<HistoryEntry>) {
        realm.executeTransaction {
            // Deleting first ensures that entries missing from the new list do not remain, and
            // doing both steps in one transaction means readers see either the old set or the new
            // one.
            it.where(HistoryEntry::class.java).findAll().deleteAllFromRealm()
            it.copyToRealmOrUpdate(history)
        }
    }

    override fun getStoredTransactionsHistory(): List<HistoryEntry> {
        // Sorted newest first by createdAt.
        val entries = realm.where(HistoryEntry::class.java).findAll().sort("createdAt", Sort.DESCENDING)
        // Returns unmanaged copies, so the list does not change when Realm data changes later.
        return realm.copyFromRealm(entries)
    }
}
