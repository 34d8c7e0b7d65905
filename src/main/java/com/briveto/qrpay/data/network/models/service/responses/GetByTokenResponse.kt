/*
 * Holds a status and receiver card details, amount, fee flag and description decoded by Moshi from
 * the given JSON keys, and implements Parcelable so an instance can be put into an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so adding or moving a field means changing both
 * together.
 */
package com.briveto.qrpay.data.network.models.service.responses

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.briveto.qrpay.data.network.models.common.ResponseStatus

data class GetByTokenResponse (
    @Json(name = "error")
    val error: ResponseStatus,
    @Json(name = "receiver_card_number")
    var receiverCardNumber:String?,
    @Json(name = "receiver_token_card_id")
    val receiverTokenCardId:String?,
    @Json(name = "receiver_pan")
    val receiverPan:String?,
    @Json(name = "amount")
    val amount              :Int?,
    @Json(name = "receiver_fee")
    val receiverFee         :Boolean,
    @Json(name = "desc")
    val desc                :String?

): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readValue(ResponseStatus::class.java.classLoader) as ResponseStatus,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // a non-zero marker precedes a present amount
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readInt() != 0,
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(error)
        parcel.writeString(receiverCardNumber)
        parcel.writeString(receiverTokenCardId)
        parcel.writeString(receiverPan)
        // For an amount of 500 this writes 1 and then 500; for null it writes only 0, which the
        // constructor reads back as null. An amount of 0 still writes the marker 1, so it comes
        // back as 0, not null.
        parcel.writeInt(amount?.also { parcel.writeInt(1) } ?: 0)
        parcel.writeInt(if (receiverFee) 1 else 0)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR object when rebuilding instances from a Parcel; newArray
     * returns an array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<GetByTokenResponse> {
        override fun createFromParcel(parcel: Parcel): GetByTokenResponse {
            return GetByTokenResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetByTokenResponse?> {
            return arrayOfNulls(size)
        }
    }
}
