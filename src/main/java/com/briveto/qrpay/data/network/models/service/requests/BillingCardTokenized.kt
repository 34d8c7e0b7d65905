/*
 * Billing payload that refers to a stored card by its token id and still sends a CVV, with
 * matching Gson and Moshi key names.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

data class BillingCardTokenized(
    @SerializedName("token_card_id")
    @Json(name = "token_card_id")
    val tokenCardId: String,

    @SerializedName("cvv")
    @Json(name = "cvv")
    val cvv: String
) : Billing()
