package io.unico.internal

import com.google.gson.annotations.SerializedName

/** Token the analysis server issues for a connection (its answer to UnicoApi.authorize and refreshToken is an [AuthResponse]); [expireDate] is in epoch seconds (TokenRefreshInterceptor compares it with the time in seconds). */
open class AuthToken(
    @SerializedName("access_token") private val access: String?,
    @SerializedName("refresh_token") private val refresh: String? = null,
    @SerializedName("expire_date") private val expire: Long? = null
) {
    fun accessToken(): String? = access

    fun getAccessToken(): String? = access

    fun refreshToken(): String? = refresh

    fun expireDate(): Long? = expire
}
