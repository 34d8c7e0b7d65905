/*
 * Holds the JSON body that asks for a bill by billToken, written under the key "token" next to
 * auth.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

data class GetByTokenRequest(
    @Json(name = "auth")
    val authHeaders: AuthHeaders,
    @Json(name = "token")
    val billToken: String
)
