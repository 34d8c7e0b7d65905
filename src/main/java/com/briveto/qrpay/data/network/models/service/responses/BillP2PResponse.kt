/*
 * Holds a server reply with an error status and a link string, mapped from JSON keys by Moshi.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class BillP2PResponse(
        @Json(name = "error")
        val error: ResponseStatus,
        @Json(name = "link")
        val link: String
)
