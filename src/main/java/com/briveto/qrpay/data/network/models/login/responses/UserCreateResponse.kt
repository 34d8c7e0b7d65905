/*
 * Moshi-mapped reply holding a status, an SMS-sent flag and a user id.
 */
package com.briveto.qrpay.data.network.models.login.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

/**
 * The JSON key "user_id" fills userId, which is null when absent.
 */
data class UserCreateResponse(
	@Json(name = "error") val error: ResponseStatus,
	@Json(name = "send") val isSmsSent: Boolean?,
	@Json(name = "user_id") val userId: Int?
)
