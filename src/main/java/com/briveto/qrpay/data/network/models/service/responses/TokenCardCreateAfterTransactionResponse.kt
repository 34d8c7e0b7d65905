/*
 * Models a reply whose status object sits under "error" and whose boolean flag sits under
 * "result".
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class TokenCardCreateAfterTransactionResponse(
        @Json(name = "error") val error: ResponseStatus,
        @Json(name = "result") val result: Boolean
)
