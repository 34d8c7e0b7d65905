/*
 * Holds the optional email, last name and first name for email registration, mapped to snake_case
 * JSON keys through Moshi, and makes them Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order (email, lastName, firstName), or the values
 * would come back swapped. The CREATOR companion rebuilds instances from a Parcel through that
 * constructor.
 */
package com.briveto.qrpay.data.local.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class UserInfoRegisterEmail(

    @Json(name = "email")
    var email: String? = null,

    @Json(name = "last_name")
    var lastName: String? = null,

    @Json(name = "first_name")
    var firstName: String? = null

) : Parcelable {
    
    private constructor(parcel: Parcel) : this() {
        email = parcel.readString()
        lastName = parcel.readString()
        firstName = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(email)
        dest.writeString(lastName)
        dest.writeString(firstName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfoRegisterEmail> {
        override fun createFromParcel(parcel: Parcel): UserInfoRegisterEmail {
            return UserInfoRegisterEmail(parcel)
        }

        override fun newArray(size: Int): Array<UserInfoRegisterEmail?> {
            return arrayOfNulls(size)
        }
    }

}
