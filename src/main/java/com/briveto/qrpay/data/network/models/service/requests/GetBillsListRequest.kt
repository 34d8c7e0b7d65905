/*
 * Holds the JSON body for fetching one page of bills, with two nullable flags.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.AuthHeaders

/**
 * With Moshi's default settings, a null onlyPayed or onlyTemplate is left out of the JSON rather
 * than sent as null.
 */
data class GetBillsListRequest(
    @Json(name = "auth")
    val authHeaders: AuthHeaders,
    @Json(name = "authToken")
    val authToken: String,
    @Json(name = "lang")
    val language: String,
    @Json(name = "page")
    val page: Int,
    @Json(name = "only_payed")
    val onlyPayed: Boolean?,
    @Json(name = "only_template")
    val onlyTemplate: Boolean?
)
