/*
 * Vending record decoded by Moshi, carrying delivery and payment status strings and the nested Pos
 * it belongs to.
 */
package com.briveto.qrpay.data.network.models.vending.responses

import com.squareup.moshi.Json

/**
 * Only the selected product price and id are nullable; the price is kept as a String, and the pos
 * key decodes into a full Pos object.
 */
data class Status(
    @Json(name = "id")
    val id: Int,
    @Json(name = "uuid")
    val uuid: String,
    @Json(name = "agent_id")
    val agentId: Int,
    @Json(name = "pos_id")
    val posId: Int,
    @Json(name = "selected_product_price")
    val selectedProductPrice: String?,
    @Json(name = "selected_product_id")
    val selectedProductId: String?,
    @Json(name = "delivery_status")
    val deliveryStatus: String,
    @Json(name = "payment_status")
    val paymentStatus: String,
    @Json(name = "will_expire_at")
    val willExpireAt: String,
    @Json(name = "closed_at")
    val closedAt: String,
    @Json(name = "updated_at")
    val updatedAt: String,
    @Json(name = "created_at")
    val createdAt: String,
    @Json(name = "template")
    val template: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "pos")
    val pos: Pos
)
