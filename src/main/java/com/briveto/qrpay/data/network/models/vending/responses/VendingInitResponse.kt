/*
 * Holds a nullable uuid and status parsed from a vending init response.
 */
package com.briveto.qrpay.data.network.models.vending.responses

data class VendingInitResponse(
    val uuid: String?,
    val status: String?
)
