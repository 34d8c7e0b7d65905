/*
 * Wraps a status, paging counters and the list of history entries; every paging field and the list
 * are nullable, so callers must handle their absence.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class HistoryResponse (
    @Json(name = "error")
    val error: ResponseStatus,

    @Json(name = "total")
    val total: Int?,
    @Json(name = "per_page")
    val perPage: Int?,
    @Json(name = "current_page")
    val currentPage: Int?,
    @Json(name = "last_page")
    val lastPage: Int?,
    @Json(name = "from")
    val from: Int?,
    @Json(name = "to")
    val to: Int?,
    @Json(name = "data")
    var data: List<HistoryEntry>?

)
