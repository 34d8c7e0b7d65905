/*
 * Models a reply carrying a status object and an optional list of ItemTokenCard entries under
 * "data".
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class TokenCardListResponse(
        @Json(name = "error") val error: ResponseStatus,
        @Json(name = "data") val data: List<ItemTokenCard>? = null
)
