package io.unico.sdk.capture

/** Sends a text body authorized by the token stored under a key, and gives the API's answer (AuthorizedRequestSender). */
interface RequestSender {
    suspend fun send(tokenKey: String, bodyText: String): ApiResult<ResponsePayload>
}
