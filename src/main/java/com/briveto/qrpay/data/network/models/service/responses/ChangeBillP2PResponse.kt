/*
 * Holds a server reply that pairs an error status with a status string, decoded from JSON by
 * Moshi.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class ChangeBillP2PResponse(
        @Json(name = "error")
        val error: ResponseStatus,
        @Json(name = "status")
        val status: String
)
