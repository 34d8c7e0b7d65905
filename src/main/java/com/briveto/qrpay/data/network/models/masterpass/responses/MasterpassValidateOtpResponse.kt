/*
 * Reply to a Masterpass OTP validation, read by Moshi. It pairs the shared ResponseStatus with a
 * card_add flag and a Masterpass code and message.
 */
package com.briveto.qrpay.data.network.models.masterpass.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class MasterpassValidateOtpResponse(
    @Json(name = "error") val error: ResponseStatus,
    @Json(name = "card_add") val cardAdd: Boolean,
    @Json(name = "mp_code") val mpCode: String,
    @Json(name = "mp_msg") val mpMsg: String
)
