package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Wire keys here are "name" and "desc", not the "name_card" and "desc_card" used by the create
 * requests. Renaming properties leaves the keys unchanged.
 */
data class TokenCardChangeRequest(
    @field:Json(name = "auth") val authHeaders: AuthHeaders,
    @field:Json(name = "authToken") val authToken: String,
    @field:Json(name = "lang") val language: String,
    @field:Json(name = "id") val id: Int,
    @field:Json(name = "name") val cardName: String,
    @field:Json(name = "desc") val cardDesc: String
)
