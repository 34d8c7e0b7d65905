package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * "token" carries the transaction token, separate from "authToken". Unlike the plain create
 * request, no card name is sent.
 */
data class TokenCardCreateAfterTransactionRequest(
    @field:Json(name = "auth") val authHeaders: AuthHeaders,
    @field:Json(name = "authToken") val authToken: String,
    @field:Json(name = "lang") val language: String,
    @field:Json(name = "desc_card") val cardDescription: String,
    @field:Json(name = "billing") val cardData: BillingCard,
    @field:Json(name = "token") val transactionToken: String
)
