/*
 * Maps the JSON "session" object onto a non-null property named status.
 */
package com.briveto.qrpay.data.network.models.vending.responses

import com.squareup.moshi.Json

data class VendingStatusResponse(
    @Json(name = "session") val status: Status
)
