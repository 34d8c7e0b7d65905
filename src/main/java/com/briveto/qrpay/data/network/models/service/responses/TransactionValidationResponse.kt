package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

/**
 * JSON key write_off maps to total; amount is a String, while commission and total are Long.
 */
data class TransactionValidationResponse(
        @field:Json(name = "error") val error: ResponseStatus,
        @field:Json(name = "validate") val validate: Boolean,
        @field:Json(name = "commission") val commission: Long,
        @field:Json(name = "amount") val amount: String,
        @field:Json(name = "write_off") val total: Long
)
