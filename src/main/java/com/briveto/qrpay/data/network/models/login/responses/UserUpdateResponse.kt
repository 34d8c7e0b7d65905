/*
 * Moshi-mapped reply with a status, an "activated" flag, an auth token and an optional fingerprint
 * token.
 */
package com.briveto.qrpay.data.network.models.login.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

/**
 * The key "activated" fills status, which is separate from the error field.
 */
data class UserUpdateResponse(
    @Json(name = "error") val error: ResponseStatus,
    @Json(name = "activated") val status: Boolean?,
    @Json(name = "authToken") val authToken: String,
    @Json(name = "fingerprint") val fingerprintToken: String?
)
