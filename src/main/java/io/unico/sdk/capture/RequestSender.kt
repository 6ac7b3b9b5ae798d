package io.unico.sdk.capture

/** Sends a text body to the API, authorised with the token fetched for [tokenKey] (AuthorizedRequestSender). */
interface RequestSender {
    suspend fun send(tokenKey: String, bodyText: String): ApiResult<ResponsePayload>
}
