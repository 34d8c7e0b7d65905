/*
 * Moshi request body carrying a card id with name and description text for that card, plus auth
 * headers, an auth token and a language.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * The Kotlin names cardName and cardDesc are written under the JSON keys name and desc.
 */
data class TokenCardChangeRequest(
    @Json(name = "auth") val authHeaders: AuthHeaders,
    @Json(name = "authToken") val authToken: String,
    @Json(name = "lang") val language: String,
    @Json(name = "id") val id: Int,
    @Json(name = "name") val cardName: String,
    @Json(name = "desc") val cardDesc: String
)
