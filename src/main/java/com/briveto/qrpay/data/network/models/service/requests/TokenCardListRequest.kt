package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Holds only the auth, authToken and lang fields that every token-card request carries.
 */
data class TokenCardListRequest(
    @field:Json(name = "auth") val authHeaders: AuthHeaders,
    @field:Json(name = "authToken") val authToken: String,
    @field:Json(name = "lang") val language: String
)
