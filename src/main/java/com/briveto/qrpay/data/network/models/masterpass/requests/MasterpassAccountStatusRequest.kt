/*
 * Request body that Moshi writes as JSON under the keys "auth", "lang" and "authToken".
 */
package com.briveto.qrpay.data.network.models.masterpass.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * It has the same fields as MasterpassCardListRequest and MasterpassLinkCardRequest.
 */
data class MasterpassAccountStatusRequest(
    @Json(name = "auth") val authHeaders: AuthHeaders,
    @Json(name = "lang") val language: String,
    @Json(name = "authToken") val authToken: String
)
