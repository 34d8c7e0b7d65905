package com.briveto.qrpay.data.network.models.vending.responses

import com.squareup.moshi.Json

/**
 * Timestamps are kept as raw strings. Active and status are Int codes, not booleans, and token is
 * an Int rather than a string.
 */
data class Pos(
    @field:Json(name = "id")
    val id: Int,
    @field:Json(name = "agent_id")
    val agentId: Int,
    @field:Json(name = "type_id")
    val typeId: Int,
    @field:Json(name = "token")
    val token: Int,
    @field:Json(name = "name")
    val name: String,
    @field:Json(name = "address")
    val address: String,
    @field:Json(name = "status")
    val status: Int,
    @field:Json(name = "active")
    val active: Int,
    @field:Json(name = "updated_at")
    val updatedAt: String,
    @field:Json(name = "created_at")
    val createdAt: String,
    @field:Json(name = "last_online_at")
    val lastOnlineAt: String,
)
