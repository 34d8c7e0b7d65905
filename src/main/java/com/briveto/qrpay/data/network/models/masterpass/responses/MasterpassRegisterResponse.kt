/*
 * Reply to a Masterpass registration call, read by Moshi from the JSON keys shown. It carries the
 * shared ResponseStatus, a Masterpass code and message, an integer type, and a 3DS URL string.
 */
package com.briveto.qrpay.data.network.models.masterpass.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class MasterpassRegisterResponse(
    @Json(name = "error") val error: ResponseStatus,
    @Json(name = "mp_code") val mpCode: String,
    @Json(name = "mp_msg") val mpMsg: String,
    @Json(name = "type") val type: Int,
    @Json(name = "url3ds") val url3ds: String
)
