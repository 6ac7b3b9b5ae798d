package io.unico.sdk.capture

/** The token a [TokenService] answers with. */
class TokenResponse(private val token: String) {
    fun token(): String = token
}
