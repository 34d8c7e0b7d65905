package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Identifies the bill by numeric id alone, the same key ChangeBillP2PRequest uses.
 */
data class RemoveBillP2PRequest(
    @field:Json(name = "auth")
    val authHeaders: AuthHeaders,
    @field:Json(name = "authToken")
    val authToken: String,
    @field:Json(name = "lang")
    val language: String,
    @field:Json(name = "id")
    val id: Int
)
