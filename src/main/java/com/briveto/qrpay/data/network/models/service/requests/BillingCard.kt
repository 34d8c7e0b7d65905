/*
 * Billing payload that holds raw card details. Each field has both a Gson and a Moshi key with the
 * same snake_case name, so either serializer writes identical JSON.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

data class BillingCard(
    @SerializedName("card_number")
    @Json(name = "card_number")
    val cardNumber: String,

    @SerializedName("expiry_date")
    @Json(name = "expiry_date")
    val expiryDate: String,

    @SerializedName("cvv")
    @Json(name = "cvv")
    val cvv: String
) : Billing()
