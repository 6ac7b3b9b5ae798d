package io.unico.sdk.capture

/** Fetches the token a request is authorised with (DocumentRepositoryImpl). */
interface TokenService {
    suspend fun fetchToken(input: String): ApiResult<TokenResponse>
}
