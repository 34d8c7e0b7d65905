/*
 * One card entry whose name and pan may arrive null.
 */
package com.briveto.qrpay.data.network.models.masterpass.responses

import com.squareup.moshi.Json

data class MasterpassCardItem(
        @Json(name = "name")
        val name: String?,
        @Json(name = "pan")
        val pan: String?,
        var idInList: Int
)
