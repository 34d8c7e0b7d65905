package com.briveto.qrpay.data.network.models.vending.requests

import com.squareup.moshi.Json

/**
 * Pays with a full card entry; the month and year are sent as strings, not numbers.
 */
data class VendingPaymentCardRequest(
    @field:Json(name = "cardNumber")
    val cardNumber: String,
    @field:Json(name = "month")
    val month: String,
    @field:Json(name = "year")
    val year: String,
    @field:Json(name = "cvv")
    val cvv: String,
    @field:Json(name = "authToken")
    val authToken: String
) : VendingPaymentRequest()
