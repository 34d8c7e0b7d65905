/*
 * Holds one tokenized card parsed from JSON, with every server field optional, and can be passed
 * between Android components as a Parcelable.
 */
package com.briveto.qrpay.data.network.models.service.responses

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

/**
 * idInList has no JSON name or default, so each constructor call must supply it.
 */
@Parcelize
data class ItemTokenCard (

    @Json(name = "logo")
    val logo: String? = null,

    @Json(name = "name")
    val name: String? = null,

    @Json(name = "id")
    val id: Int? = null,

    @Json(name = "pan")
    var pan: String? = null,

    @Json(name = "desc")
    val desc: String? = null,

    @Json(name = "active")
    val isActive: Boolean? = null,

    var idInList: Int
) : Parcelable
