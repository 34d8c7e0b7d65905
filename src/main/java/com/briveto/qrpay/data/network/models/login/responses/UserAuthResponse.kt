/*
 * Moshi-mapped reply carrying a status, an auth token and an optional fingerprint token.
 */
package com.briveto.qrpay.data.network.models.login.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

/**
 * The JSON key "authToken" fills token, and "fingerprint" may be null or absent.
 */
data class UserAuthResponse(
	@Json(name = "error") val error: ResponseStatus,
	@Json(name = "authToken") val token: String,
	@Json(name = "fingerprint") val fingerprintToken: String?
)
