package io.unico.sdk.capture

/** Sends an [ApiRequest] as it is and gives its answer, decoded to the request's type. */
interface ApiClient {
    suspend fun <T> execute(request: ApiRequest): ApiResult<T>
}

/** The executor the request chain sends through is the API client (RequestExecutor.java is its Java form). */
typealias RequestExecutor = ApiClient
