package io.unico.sdk.capture

/** Sends the data of a load request and gives the API's answer (LoadUseCase). */
interface LoadRepository {
    suspend fun request(data: Map<String, Any?>): ApiResult<ApiResponse>?
}
