package com.briveto.qrpay.utils

import android.content.Context

/**
 * Each screen's hints show once: the first call for a key answers true and records the key.
 */
object HintsStateHandler {

    private const val HINTS_PREFERENCES = "HINTS_PREFERENCES"

    fun shouldDisplayHints(context: Context, key: String): Boolean {
        val preferences = context.getSharedPreferences(HINTS_PREFERENCES, Context.MODE_PRIVATE)
        if (preferences.getBoolean(key, false)) return false
        preferences.edit().putBoolean(key, true).apply()
        return true
    }
}
