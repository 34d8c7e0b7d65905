/*
 * Models a reply that pairs the status object with a string read from the "url3ds" key.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class TokenCardCreateResponse(
        @Json(name = "error") val error: ResponseStatus,
        @Json(name = "url3ds") val url3ds: String
)
