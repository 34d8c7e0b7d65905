/*
 * Parsed response pairing a ResponseStatus read from the error key with an integer read from the
 * status key.
 */
package com.briveto.qrpay.data.network.models.masterpass.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class MasterpassAccountStatusResponse(
        @Json(name = "error")
        val error: ResponseStatus,
        @Json(name = "status")
        val status: Int
)
