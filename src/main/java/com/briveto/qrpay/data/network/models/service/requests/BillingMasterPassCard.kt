/*
 * Billing payload that names a Masterpass card by one string, using the same key for both Gson and
 * Moshi.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

data class BillingMasterPassCard(
    @SerializedName("masterpass_card")
    @Json(name = "masterpass_card")
    val masterpassCard: String
) : Billing()
