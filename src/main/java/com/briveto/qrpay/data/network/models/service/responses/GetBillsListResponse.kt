/*
 * Holds one page of a paginated bill list reply: an error status, the BillsListItem entries under
 * "data", and page counters such as total, last_page and current_page. Every field except error
 * defaults to null.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class GetBillsListResponse(
        @Json(name = "error")
        val error: ResponseStatus,
        @Json(name = "per_page")
        val perPage: Int? = null,
        @Json(name = "total")
        val total: Int? = null,
        @Json(name = "data")
        val data: List<BillsListItem>? = null,
        @Json(name = "last_page")
        val lastPage: Int? = null,
        @Json(name = "from")
        val from: Int? = null,
        @Json(name = "to")
        val to: Int? = null,
        @Json(name = "current_page")
        val currentPage: Int? = null
) {

}
