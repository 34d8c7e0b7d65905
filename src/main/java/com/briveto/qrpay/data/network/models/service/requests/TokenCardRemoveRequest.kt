/*
 * Moshi request body that names a card by integer id, sent with auth headers, token and language.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * The id key maps to a property named id here, not cardId.
 */
data class TokenCardRemoveRequest(
    @Json(name = "auth")
    val authHeaders: AuthHeaders,

    @Json(name = "authToken")
    val authToken: String,

    @Json(name = "lang")
    val language: String,

    @Json(name = "id")
    val id: Int
)
