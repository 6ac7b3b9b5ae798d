package io.unico.sdk.capture

/** Sends an [ApiRequest] in a [SecurityMode] and gives its answer, decoded to the request's type (SecureRequestExecutor). */
interface SecureExecutor {
    suspend fun <T> execute(request: ApiRequest, mode: SecurityMode): ApiResult<T>
}
