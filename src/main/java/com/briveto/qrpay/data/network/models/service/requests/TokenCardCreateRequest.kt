/*
 * Moshi request body for creating a card from a name, a description and a billing object.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Every field is non-null, so each key always has a value in the JSON.
 */
data class TokenCardCreateRequest(
    @Json(name = "auth") val authHeaders: AuthHeaders,
    @Json(name = "authToken") val authToken: String,
    @Json(name = "lang") val language: String,
    @Json(name = "name_card") val cardName: String,
    @Json(name = "desc_card") val cardDescription: String,
    @Json(name = "billing") val cardData: BillingCard
)
