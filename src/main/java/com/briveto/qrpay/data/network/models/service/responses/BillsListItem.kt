/*
 * Holds one bill entry that Moshi decodes from snake_case JSON keys and that can pass between
 * Android components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. Each nullable int travels as a 1 or
 * 0 presence flag, followed by the value only when the flag is 1. Booleans travel as ints. The
 * mutable payed has no @Json name, so Moshi maps it to a key spelled like the property.
 */
package com.briveto.qrpay.data.network.models.service.responses

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * @param cardNameAndPan receiver_pan_with_name: masked receiver card number followed by the receiver name
 * */
data class BillsListItem(
        @Json(name = "transaction_id")
        val transactionId: String? = null,
        @Json(name = "amount")
        val amount: Int? = null,
        @Json(name = "bill_date")
        val billDate: Any? = null,
        @Json(name = "id")
        val id: Int? = null,
        @Json(name = "card")
        val card: String? = null,
        @Json(name = "payer_card")
        val payerCard: String? = null,
        @Json(name = "desc")
        val desc: Any? = null,
        @Json(name = "status")
        val status: Int? = null,
        @Json(name = "pay_time")
        val payTime: String? = null,
        @Json(name = "link")
        val link: String? = null,
        @Json(name = "receiver_pan_with_name")
        val cardNameAndPan: String? = null,
        @Json(name = "type_recipient")
        val typeRecipient: Int? = null,
        @Json(name = "receiver_fee")
        val receiverFee: Boolean,
        @Json(name = "is_template")
        val isTemplate: Boolean,
        var payed: Boolean
) : Parcelable {
        // Nullable ints are stored as a presence flag followed by the value
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readValue(Any::class.java.classLoader),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Any::class.java.classLoader),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0) {
        }

        /**
         * Writes the fields in declaration order, the same sequence the Parcel constructor reads
         * back. A field added or moved here must sit at the same position there, or every later
         * read shifts onto the wrong value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(transactionId)
                // For example, amount = 500 writes 1 and then 500, while a null amount writes only
                // 0. The reader checks that flag before deciding whether to read a value.
                parcel.writeInt(if (amount != null) 1 else 0)
                if (amount != null)
                        parcel.writeInt(amount)
                // billDate and desc are typed Any?, so writeValue stores a type tag with each
                // value, and readValue uses that tag to rebuild the object.
                parcel.writeValue(billDate)
                parcel.writeInt(if (id != null) 1 else 0)
                if (id != null)
                        parcel.writeInt(id)
                parcel.writeString(card)
                parcel.writeString(payerCard)
                parcel.writeValue(desc)
                parcel.writeInt(if (status != null) 1 else 0)
                if (status != null)
                        parcel.writeInt(status)
                parcel.writeString(payTime)
                parcel.writeString(link)
                parcel.writeString(cardNameAndPan)
                parcel.writeInt(if (typeRecipient != null) 1 else 0)
                if (typeRecipient != null)
                        parcel.writeInt(typeRecipient)
                // true is written as 1 and false as 0. The reader treats any non-zero int as true.
                parcel.writeInt(if (receiverFee) 1 else 0)
                parcel.writeInt(if (isTemplate) 1 else 0)
                parcel.writeInt(if (payed) 1 else 0)
        }

        /**
         * Returns 0, which declares that the parcel contents hold no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * The companion is named CREATOR so the Android framework can find it when unparcelling.
         * createFromParcel hands off to the Parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<BillsListItem> {
                override fun createFromParcel(parcel: Parcel): BillsListItem {
                        return BillsListItem(parcel)
                }

                /**
                 * Returns an array filled with nulls for the framework to fill in.
                 */
                override fun newArray(size: Int): Array<BillsListItem?> {
                        return arrayOfNulls(size)
                }
        }
}
