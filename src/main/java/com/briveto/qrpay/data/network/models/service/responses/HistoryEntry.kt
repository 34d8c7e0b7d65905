/*
 * Describes one history item that Gson or Moshi can parse from the same snake_case JSON keys and
 * that Realm can store.
 */
package com.briveto.qrpay.data.network.models.service.responses

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm model classes must be open and need a no-argument constructor, which the defaults on every
 * parameter supply; token is the primary key, so Realm keeps at most one stored entry per token.
 */
open class HistoryEntry (

    @SerializedName("token")
    @Json(name = "token")
    @PrimaryKey
    var token :String? = null ,

    @SerializedName("id")
    @Json(name = "id")
    var id :Int? = null ,

    @SerializedName("service_name")
    @Json(name = "service_name")
    var serviceName :String? = null ,

    @SerializedName("service_logo")
    @Json(name = "service_logo")
    var serviceLogo :String? = null ,

    @SerializedName("type")
    @Json(name = "type")
    var type :Int? = null ,

    @SerializedName("status")
    @Json(name = "status")
    var status :Int? = null ,

    @SerializedName("amount")
    @Json(name = "amount")
    var amount  :Long? = null,

    @SerializedName("created_at")
    @Json(name = "created_at")
    var createdAt   :String? = null ,

    @SerializedName("updated_at")
    @Json(name = "updated_at")
    var updatedAt :String? = null,

    @SerializedName("fee")
    @Json(name = "fee")
    var fee :Long? = null


) :RealmObject()
