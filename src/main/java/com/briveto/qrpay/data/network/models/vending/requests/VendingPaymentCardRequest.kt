/*
 * Holds full card details plus an auth token for a vending payment, mapped to camelCase JSON keys
 * through Moshi @Json names.
 */
package com.briveto.qrpay.data.network.models.vending.requests

import com.squareup.moshi.Json

data class VendingPaymentCardRequest(
    @Json(name = "cardNumber")
    val cardNumber: String,
    @Json(name = "month")
    val month: String,
    @Json(name = "year")
    val year: String,
    @Json(name = "cvv")
    val cvv: String,
    @Json(name = "authToken")
    val authToken: String
) : VendingPaymentRequest()
