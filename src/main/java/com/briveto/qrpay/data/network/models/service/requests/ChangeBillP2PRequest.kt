package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Wire keys come from the Json annotations, so properties can be renamed freely; amount is
 * serialized as a JSON string, not a number.
 */
data class ChangeBillP2PRequest(
    @field:Json(name = "auth")
    val authHeaders: AuthHeaders,
    @field:Json(name = "authToken")
    val authToken: String,
    @field:Json(name = "lang")
    val language: String,
    @field:Json(name = "id")
    val id: Int,
    @field:Json(name = "recipient")
    val recipient: String,
    @field:Json(name = "type_recipient")
    val typeRecipient: Int,
    @field:Json(name = "amount")
    val amount: String,
    @field:Json(name = "desc")
    val desc: String,
    @field:Json(name = "receiver_fee")
    val receiverFee: Boolean,
    @field:Json(name = "is_template")
    val isTemplate: Boolean
)
