/*
 * JSON body for registering a card; Moshi writes each property under its @Json key, so renaming a
 * property leaves the wire format unchanged.
 */
package com.briveto.qrpay.data.network.models.masterpass.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Every field is non-null, so all seven keys are always sent.
 */
data class MasterpassRegisterRequest(
        @Json(name = "auth")
        val authHeaders: AuthHeaders,
        @Json(name = "lang")
        val language: String,
        @Json(name = "authToken")
        val authToken: String,
        @Json(name = "cardAliasName")
        val cardAliasName: String,
        @Json(name = "cardNumber")
        val cardNumber: String,
        @Json(name = "cvv")
        val cvv: String,
        @Json(name = "expDate")
        val expDate: String
)
