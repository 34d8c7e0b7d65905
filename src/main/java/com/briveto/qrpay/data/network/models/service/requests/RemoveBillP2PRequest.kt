/*
 * Holds the JSON body for removing a P2P bill, picked by its Int id, along with auth, token and
 * language.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

data class RemoveBillP2PRequest(
    @Json(name = "auth")
    val authHeaders: AuthHeaders,
    @Json(name = "authToken")
    val authToken: String,
    @Json(name = "lang")
    val language: String,
    @Json(name = "id")
    val id: Int
)
