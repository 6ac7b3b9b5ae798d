package io.unico.sdk.capture

/** Fetches the result of a session from the server at baseUrl (FetchResultInteractor). */
interface ResultRepository {
    suspend fun fetch(sessionId: String, apiKey: String, baseUrl: String): FetchResult
}
