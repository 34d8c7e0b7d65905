/*
 * Pays with a stored card id rather than a card number, still sending CVV and auth token.
 */
package com.briveto.qrpay.data.network.models.vending.requests

import com.squareup.moshi.Json

data class VendingPaymentTokenRequest(
    @Json(name = "token_card_id")
    val tokenCardId: String,
    @Json(name = "cvv")
    val cvv: String,
    @Json(name = "authToken")
    val authToken: String,
) : VendingPaymentRequest()
