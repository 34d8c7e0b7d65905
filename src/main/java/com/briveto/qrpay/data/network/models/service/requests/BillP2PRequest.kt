/*
 * Request body for a P2P bill call, written by Moshi under the JSON keys shown. It sends the auth
 * headers and token together with the recipient, its type, the amount, the language, a description
 * and two flags.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

data class BillP2PRequest(
    @Json(name = "auth") val authHeaders: AuthHeaders,
    @Json(name = "authToken") val authToken: String,
    @Json(name = "recipient") val recipient: String,
    @Json(name = "type_recipient") val typeRecipient: Int,
    @Json(name = "amount") val amount: String,
    @Json(name = "lang") val language: String,
    @Json(name = "desc") val desc: String,
    @Json(name = "receiver_fee") val receiverFee: Boolean,
    @Json(name = "is_template") val isTemplate: Boolean
)
