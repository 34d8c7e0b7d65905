package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Both lookup keys are nullable. Nothing here requires either one to be set.
 */
data class ServiceRequest(
    @field:Json(name = "auth") val authHeaders: AuthHeaders,
    @field:Json(name = "lang") val language: String,
    @field:Json(name = "service_slug") val serviceSlug: String?,
    @field:Json(name = "service_id") val serviceId: Int?
)
