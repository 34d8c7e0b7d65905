/*
 * Models a validation reply with status, a "validate" flag, commission and amount; the "write_off"
 * key lands in the property named total.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class TransactionValidationResponse(
        @Json(name = "error") val error: ResponseStatus,
        @Json(name = "validate") val validate: Boolean,
        @Json(name = "commission") val commission: Long,
        @Json(name = "amount") val amount: String,
        @Json(name = "write_off") val total: Long
)
