/*
 * Moshi-mapped JSON body for creating a user: auth headers, language, phone and a non-null PIN,
 * each written under the key named by @Json.
 */
package com.briveto.qrpay.data.network.models.login.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

data class UserCreateRequest(
        @Json(name = "auth")
        val authHeaders: AuthHeaders,
        @Json(name = "lang")
        val language: String,
        @Json(name = "pin")
        val pinCode: String,
        @Json(name = "phone")
        val phone: String
)
