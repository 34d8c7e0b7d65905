/*
 * Describes one input field of a service as parsed from JSON, plus local state for the value
 * entered into it.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json

/**
 * enteredData and isDataCorrect default to null and true, so a newly parsed field counts as
 * correct until code sets otherwise.
 */
data class ServiceField(
    @Json(name = "id")
    val id: Int,

    @Json(name = "slug")
    val slug: String,

    @Json(name = "type")
    val type: String,

    @Json(name = "regex")
    val regex: String?,

    @Json(name = "mask")
    var mask: String?,

    @Json(name = "is_required")
    val isRequired: Boolean,

    @Json(name = "name")
    val name: String,

    @Json(name = "placeholder")
    val placeholder: String?,

    var enteredData: String? = null,

    var isDataCorrect: Boolean = true
)
