/*
 * Models a reply pairing the status object with a string read from the "status" key.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class TokenCardRemoveResponse(
        @Json(name = "error") val error: ResponseStatus,
        @Json(name = "status") val status: String
)
