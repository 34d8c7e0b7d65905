/*
 * Moshi request body asking for one service in a given language.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Slug and id are both nullable, so neither one is required here.
 */
data class ServiceRequest(
    @Json(name = "auth") val authHeaders: AuthHeaders,
    @Json(name = "lang") val language: String,
    @Json(name = "service_slug") val serviceSlug: String?,
    @Json(name = "service_id") val serviceId: Int?
)
