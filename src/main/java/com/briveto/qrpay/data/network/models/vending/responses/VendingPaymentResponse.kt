/*
 * Holds a payment status plus an untyped, nullable map of JSON data fields.
 */
package com.briveto.qrpay.data.network.models.vending.responses

import com.squareup.moshi.Json

data class VendingPaymentResponse(
    @Json(name = "status") val status: String?,
    @Json(name = "data") val data: Map<String,Any?>?
)
