/*
 * Moshi-mapped JSON body for a PIN change call, sending only auth headers, language and phone
 * under the keys given by @Json.
 */
package com.briveto.qrpay.data.network.models.login.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

data class UserChangePinRequest(
        @Json(name = "auth")
        val authHeaders: AuthHeaders,
        @Json(name = "lang")
        val language: String,
        @Json(name = "phone")
        val phone: String
)
