/*
 * JSON body for submitting an OTP code, serialized by Moshi under the @Json keys.
 */
package com.briveto.qrpay.data.network.models.masterpass.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * otpCode is sent under the snake_case key otp_code, unlike the camelCase keys beside it.
 */
data class MasterpassValidateOtpRequest(
        @Json(name = "auth")
        val authHeaders: AuthHeaders,
        @Json(name = "lang")
        val language: String,
        @Json(name = "authToken")
        val authToken: String,
        @Json(name = "otp_code")
        val otpCode: String
)
