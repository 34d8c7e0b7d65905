/*
 * Holds the JSON body for a page of history for one phone number.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * page defaults to 1, so a caller that omits it sends page 1.
 */
data class HistoryRequest(
    @Json(name = "auth")
    val authHeaders: AuthHeaders,
    @Json(name = "authToken")
    val authToken: String,
    @Json(name = "lang")
    val language: String,
    @Json(name = "phone")
    val phone: String,
    @Json(name = "page")
    val page: Int = 1
)
