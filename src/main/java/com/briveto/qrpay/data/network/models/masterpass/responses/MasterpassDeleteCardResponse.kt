/*
 * Parsed response for deleting a card, carrying only the ResponseStatus under the error key.
 */
package com.briveto.qrpay.data.network.models.masterpass.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class MasterpassDeleteCardResponse(
        @Json(name = "error")
        val error: ResponseStatus
)
