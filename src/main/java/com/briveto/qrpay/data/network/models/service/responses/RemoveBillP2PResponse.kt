/*
 * Pairs a ResponseStatus error object with a plain status string parsed from a JSON reply.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class RemoveBillP2PResponse (
    @Json(name = "error")
    val error: ResponseStatus,

    @Json(name = "status")
    val status: String
)
