/*
 * Parsed card-list response holding a ResponseStatus under error and the cards array.
 */
package com.briveto.qrpay.data.network.models.masterpass.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

/**
 * cards is nullable, so callers must handle an absent list as well as an empty one.
 */
data class MasterpassCardListResponse(
        @Json(name = "error")
        val error: ResponseStatus,
        @Json(name = "cards")
        val cards: List<MasterpassCardItem>?
)
