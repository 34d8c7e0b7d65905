/*
 * Moshi-mapped reply pairing a status with an SMS-sent flag.
 */
package com.briveto.qrpay.data.network.models.login.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

/**
 * When "send" is missing, isSmsSent stays null.
 */
data class UserChangePinResponse(
	@Json(name = "error") val error: ResponseStatus,
	@Json(name = "send") val isSmsSent: Boolean?
)
