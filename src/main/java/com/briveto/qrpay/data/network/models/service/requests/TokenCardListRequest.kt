/*
 * Moshi request body for listing cards, holding only the auth fields and language that the other
 * card requests also carry.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

data class TokenCardListRequest(
    @Json(name = "auth") val authHeaders: AuthHeaders,
    @Json(name = "authToken") val authToken: String,
    @Json(name = "lang") val language: String
)
