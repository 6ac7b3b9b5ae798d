package io.unico.sdk.capture

/** Sends a [RemoteRequest] built from stored values and gives the API's answer (RemoteRepositoryImpl). */
interface RemoteRepository {
    suspend fun fetch(request: RemoteRequest): ApiResult<RemoteResponse>
}
