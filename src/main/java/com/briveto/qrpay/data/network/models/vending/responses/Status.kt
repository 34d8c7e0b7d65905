package com.briveto.qrpay.data.network.models.vending.responses

import com.squareup.moshi.Json

/**
 * Only the selected product price and id may be null; every other field is declared non-null.
 * Price stays a string, both statuses are string codes, and pos nests a full Pos.
 */
data class Status(
    @field:Json(name = "id")
    val id: Int,
    @field:Json(name = "uuid")
    val uuid: String,
    @field:Json(name = "agent_id")
    val agentId: Int,
    @field:Json(name = "pos_id")
    val posId: Int,
    @field:Json(name = "selected_product_price")
    val selectedProductPrice: String?,
    @field:Json(name = "selected_product_id")
    val selectedProductId: String?,
    @field:Json(name = "delivery_status")
    val deliveryStatus: String,
    @field:Json(name = "payment_status")
    val paymentStatus: String,
    @field:Json(name = "will_expire_at")
    val willExpireAt: String,
    @field:Json(name = "closed_at")
    val closedAt: String,
    @field:Json(name = "updated_at")
    val updatedAt: String,
    @field:Json(name = "created_at")
    val createdAt: String,
    @field:Json(name = "template")
    val template: String,
    @field:Json(name = "title")
    val title: String,
    @field:Json(name = "pos")
    val pos: Pos
)
