/*
 * Request body that Moshi serializes with the keys "auth", "lang" and "authToken".
 */
package com.briveto.qrpay.data.network.models.masterpass.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * authHeaders goes out under the key "auth", and language under "lang".
 */
data class MasterpassCardListRequest(
    @Json(name = "auth") val authHeaders: AuthHeaders,
    @Json(name = "lang") val language: String,
    @Json(name = "authToken") val authToken: String
)
