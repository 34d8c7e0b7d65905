/*
 * Point-of-sale record decoded from JSON by Moshi, with snake_case keys mapped onto camelCase
 * properties.
 */
package com.briveto.qrpay.data.network.models.vending.responses

import com.squareup.moshi.Json

/**
 * Status and active arrive as Ints rather than Booleans, timestamps stay unparsed Strings, and
 * every property is declared non-null.
 */
data class Pos(
    @Json(name = "id")
    val id: Int,
    @Json(name = "agent_id")
    val agentId: Int,
    @Json(name = "type_id")
    val typeId: Int,
    @Json(name = "token")
    val token: Int,
    @Json(name = "name")
    val name: String,
    @Json(name = "address")
    val address: String,
    @Json(name = "status")
    val status: Int,
    @Json(name = "active")
    val active: Int,
    @Json(name = "updated_at")
    val updatedAt: String,
    @Json(name = "created_at")
    val createdAt: String,
    @Json(name = "last_online_at")
    val lastOnlineAt: String,
)
