/*
 * Two Gson request bodies for a service transaction that share auth, token, language, service id,
 * point, amount and fields. Validate adds a receiver-fee flag, and Create adds a nullable p2pt
 * token and a Billing object.
 */
package com.briveto.qrpay.data.network.models.service.requests

import com.google.gson.annotations.SerializedName
import com.briveto.qrpay.data.network.models.common.AuthHeaders
import com.briveto.qrpay.utils.DEFAULT_MOBILE_POINT

/**
 * Being sealed, this has only Validate and Create as subtypes, and the parent declares no shared
 * properties.
 */
sealed class TransactionRequest {

    /**
     * point falls back to DEFAULT_MOBILE_POINT when it is not passed, and amount is sent as a
     * string, not a number.
     */
    data class Validate(
        @SerializedName("auth")
        val authHeaders: AuthHeaders,

        @SerializedName("authToken")
        val authToken: String,

        @SerializedName("lang")
        val language: String,

        @SerializedName("service_id")
        val serviceId: String,

        @SerializedName("point")
        val point: String = DEFAULT_MOBILE_POINT,

        @SerializedName("amount")
        val amount: String,

        @SerializedName("receiver_fee")
        val isReceiverFee: Boolean,

        @SerializedName("fields")
        val fields: Map<String, String>
    )

    /**
     * p2pToken may be null, and Gson by default leaves null fields out of the JSON.
     */
    data class Create(
        @SerializedName("auth")
        val authHeaders: AuthHeaders,

        @SerializedName("authToken")
        val authToken: String,

        @SerializedName("lang")
        val language: String,

        @SerializedName("service_id")
        val serviceId: String,

        @SerializedName("point")
        val point: String = DEFAULT_MOBILE_POINT,

        @SerializedName("p2pt")
        val p2pToken: String?,

        @SerializedName("amount")
        val amount: String,

        @SerializedName("fields")
        val fields: Map<String, String>,

        @SerializedName("billing")
        val billing: Billing
    )
}
