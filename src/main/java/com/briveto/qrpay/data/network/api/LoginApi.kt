/*
 * Declares the Retrofit endpoints for creating a user, authenticating, changing the PIN and
 * updating user info. Each is a POST returning an RxJava Single that emits one parsed response or
 * an error.
 */
package com.briveto.qrpay.data.network.api

import com.briveto.qrpay.data.network.models.login.requests.UserChangePinRequest
import com.briveto.qrpay.data.network.models.login.requests.UserCreateRequest
import com.briveto.qrpay.data.network.models.login.responses.UserAuthResponse
import com.briveto.qrpay.data.network.models.login.responses.UserChangePinResponse
import com.briveto.qrpay.data.network.models.login.responses.UserCreateResponse
import com.briveto.qrpay.data.network.models.login.responses.UserUpdateResponse

import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {
    @POST("user/create")
    fun createUser(@Body createRequest: UserCreateRequest): Single<UserCreateResponse>

    /**
     * The body is a raw OkHttp RequestBody, so the caller supplies the bytes and content type, and
     * no converter touches it.
     */
    @POST("user/auth")
    fun authUser(@Body authRequest: RequestBody): Single<UserAuthResponse>

    @POST("user/changepin")
    fun changePin(@Body changePinRequest: UserChangePinRequest): Single<UserChangePinResponse>

    @POST("user/updateinfo")
    fun updateUser(@Body request: RequestBody): Single<UserUpdateResponse>
}
