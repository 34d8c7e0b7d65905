/*
 * Gson-mapped JSON bodies for user updates; being sealed, the parent admits only these two
 * variants, so a when over it can be exhaustive.
 */
package com.briveto.qrpay.data.network.models.login.requests

import com.google.gson.annotations.SerializedName
import com.briveto.qrpay.data.network.models.common.AuthHeaders

sealed class UserUpdateRequest {

    /**
     * Targets the user by numeric id and sends the activation code with it.
     */
    data class ActivateUser(
            @SerializedName("auth")
            val authHeaders: AuthHeaders,
            @SerializedName("lang")
            val language: String,
            @SerializedName("user_id")
            val userId: Int,
            @SerializedName("activate_code")
            val activateCode: String
    ) : UserUpdateRequest()

    /**
     * Targets the user by phone, sending the restore code with the new PIN.
     */
    data class RestorePin(
            @SerializedName("auth")
            val authHeaders: AuthHeaders,
            @SerializedName("lang")
            val language: String,
            @SerializedName("phone")
            val phone: String,
            @SerializedName("restore_code")
            val restoreCode: String,
            @SerializedName("new_pin")
            val newPin: String
    ) : UserUpdateRequest()

}
