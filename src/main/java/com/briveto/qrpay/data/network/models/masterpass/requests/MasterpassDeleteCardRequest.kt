/*
 * Request body that Moshi serializes, adding "cardAliasName" to the shared auth, lang and token
 * keys.
 */
package com.briveto.qrpay.data.network.models.masterpass.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * It is the only request here that carries a fourth field, cardAliasName.
 */
data class MasterpassDeleteCardRequest(
    @Json(name = "auth") val authHeaders: AuthHeaders,
    @Json(name = "lang") val language: String,
    @Json(name = "authToken") val authToken: String,
    @Json(name = "cardAliasName") val cardAliasName: String
)
