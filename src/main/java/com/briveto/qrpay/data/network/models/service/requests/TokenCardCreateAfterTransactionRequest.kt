/*
 * Moshi request body for creating a card tied to a transaction token, with billing data and a
 * description but, unlike the plain create request, no card name.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * transactionToken goes out under the key token, apart from authToken.
 */
data class TokenCardCreateAfterTransactionRequest(
    @Json(name = "auth") val authHeaders: AuthHeaders,
    @Json(name = "authToken") val authToken: String,
    @Json(name = "lang") val language: String,
    @Json(name = "desc_card") val cardDescription: String,
    @Json(name = "billing") val cardData: BillingCard,
    @Json(name = "token") val transactionToken: String
)
