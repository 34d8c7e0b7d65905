package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

data class TokenCardCreateRequest(
    @field:Json(name = "auth") val authHeaders: AuthHeaders,
    @field:Json(name = "authToken") val authToken: String,
    @field:Json(name = "lang") val language: String,
    @field:Json(name = "name_card") val cardName: String,
    @field:Json(name = "desc_card") val cardDescription: String,
    @field:Json(name = "billing") val cardData: BillingCard
)
