package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * Null filters are omitted by Moshi's default writer rather than sent as JSON null.
 */
data class GetBillsListRequest(
    @field:Json(name = "auth")
    val authHeaders: AuthHeaders,
    @field:Json(name = "authToken")
    val authToken: String,
    @field:Json(name = "lang")
    val language: String,
    @field:Json(name = "page")
    val page: Int,
    @field:Json(name = "only_payed")
    val onlyPayed: Boolean?,
    @field:Json(name = "only_template")
    val onlyTemplate: Boolean?
)
