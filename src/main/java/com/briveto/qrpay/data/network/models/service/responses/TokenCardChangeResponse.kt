/*
 * Pairs a ResponseStatus error with a status string, the same shape RemoveBillP2PResponse has.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class TokenCardChangeResponse (
    @Json(name = "error")
    val error: ResponseStatus,

    @Json(name = "status")
    val status: String
)
