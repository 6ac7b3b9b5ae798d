package io.unico.sdk.capture

/** Sends an [ApiRequest] to a path of the SDK's API and gives its answer. */
interface ApiDataSource {
    suspend fun fetch(path: String, request: ApiRequest): ApiResult<ApiResponse>
}
