/*
 * Parses one service's JSON reply, including its error status, ids, url, display text, logo and
 * the ServiceField inputs it lists.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

/**
 * settings is typed Any?, so its contents stay untyped and must be cast by whoever reads them.
 */
data class ServiceResponse(
    @Json(name = "error")
    val error: ResponseStatus,

    @Json(name = "id")
    val id: Int,

    @Json(name = "category_id")
    val categoryId: Int,

    @Json(name = "url")
    val url: String,

    @Json(name = "settings")
    val settings: Any?,

    @Json(name = "name")
    val name: String?,

    @Json(name = "seo")
    val seo: String?,

    @Json(name = "logo")
    val logo: String?,

    @Json(name = "fields")
    val fields: List<ServiceField>
)
