/*
 * Models a reply with the status object and a nullable "url3ds" string, which
 * TokenCardCreateResponse declares non-null.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class TransactionCreateResponse(
        @Json(name = "error") val error: ResponseStatus,
        @Json(name = "url3ds") val url3ds: String?
)
