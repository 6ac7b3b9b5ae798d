package io.unico.internal

import com.google.gson.annotations.SerializedName

/** What UnicoApi.refreshToken sends: the connection's refresh token (TokenRefreshInterceptor builds it). */
internal class RefreshRequest(
    @SerializedName("refresh_token") private val refreshToken: String
)
