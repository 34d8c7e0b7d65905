/*
 * Maps a JSON status object's code and message through Moshi.
 */
package com.briveto.qrpay.data.network.models.common

import com.squareup.moshi.Json

data class ResponseStatus(
        @Json(name = "code")
        val code: Int,
        @Json(name = "message")
        val message: String
)
