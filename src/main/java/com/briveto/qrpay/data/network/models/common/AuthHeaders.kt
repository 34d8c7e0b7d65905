/*
 * Holds the app id, key, nonce and hash sent for authentication; each field carries both Moshi and
 * Gson names, so either library maps the same JSON keys.
 */
package com.briveto.qrpay.data.network.models.common

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

data class AuthHeaders(
        @Json(name = "app_id")
        @SerializedName("app_id")
        val appId: Int,
        @Json(name = "key")
        @SerializedName("key")
        val key: String,
        @Json(name = "nonce")
        @SerializedName("nonce")
        val nonce: String,
        @Json(name = "hash")
        @SerializedName("hash")
        val hash: String
)
