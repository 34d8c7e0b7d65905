/*
 * Holds the JSON body for changing a P2P bill; each property is written under the key named in its
 * @Json annotation.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Every field is non-null, so all ten keys are always sent, and amount goes out as a JSON string
 * rather than a number.
 */
data class ChangeBillP2PRequest(
    @Json(name = "auth")
    val authHeaders: AuthHeaders,
    @Json(name = "authToken")
    val authToken: String,
    @Json(name = "lang")
    val language: String,
    @Json(name = "id")
    val id: Int,
    @Json(name = "recipient")
    val recipient: String,
    @Json(name = "type_recipient")
    val typeRecipient: Int,
    @Json(name = "amount")
    val amount: String,
    @Json(name = "desc")
    val desc: String,
    @Json(name = "receiver_fee")
    val receiverFee: Boolean,
    @Json(name = "is_template")
    val isTemplate: Boolean
)
