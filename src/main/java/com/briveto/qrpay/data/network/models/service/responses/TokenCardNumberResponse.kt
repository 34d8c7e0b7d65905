/*
 * Models a reply pairing the status object with the string read from the "card_number" key.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class TokenCardNumberResponse(
        @Json(name = "error") val error: ResponseStatus,
        @Json(name = "card_number") val cardNumber: String
)
