/*
 * Parsed response to linking a card: a ResponseStatus, an SMS flag, a description, a token and a
 * masked PAN.
 */
package com.briveto.qrpay.data.network.models.masterpass.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

/**
 * Moshi matches the mixed-case keys such as send_sms, Token and MaskedPan exactly, so changing
 * them changes what is read.
 */
data class MasterpassLinkCardResponse(
        @Json(name = "error")
        val error: ResponseStatus,
        @Json(name = "send_sms")
        val sendSms: Boolean,
        @Json(name = "desc")
        val desc: String,
        @Json(name = "Token")
        val token: String,
        @Json(name = "MaskedPan")
        val maskedPan: String
)
