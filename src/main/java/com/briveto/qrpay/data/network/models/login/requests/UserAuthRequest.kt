/*
 * Gson-mapped JSON bodies for login calls: each nested class sends auth headers, language and
 * phone under the keys named in @SerializedName, plus a PIN, a fingerprint or nothing extra.
 */
package com.briveto.qrpay.data.network.models.login.requests

import com.google.gson.annotations.SerializedName
import com.briveto.qrpay.data.network.models.common.AuthHeaders

sealed class UserAuthRequest {

    /**
     * A null pinCode is dropped from the JSON under Gson's default settings, not sent as null; the
     * same holds for fingerprint below.
     */
    data class PinAuth(
            @SerializedName("auth")
            val authHeaders: AuthHeaders,
            @SerializedName("lang")
            val language: String,
            @SerializedName("pin")
            val pinCode: String?,
            @SerializedName("phone")
            val phone: String
    )

    data class FingerprintAuth(
            @SerializedName("auth")
            val authHeaders: AuthHeaders,
            @SerializedName("lang")
            val language: String,
            @SerializedName("fingerprint")
            val fingerprint: String?,
            @SerializedName("phone")
            val phone: String
    )

    data class CheckPhone(
            @SerializedName("auth")
            val authHeaders: AuthHeaders,
            @SerializedName("lang")
            val language: String,
            @SerializedName("phone")
            val phone: String
    )

}
