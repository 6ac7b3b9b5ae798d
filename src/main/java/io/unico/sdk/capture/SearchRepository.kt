package io.unico.sdk.capture

/** Searches the API for an identifier and two values, authorised with the identifier's token (RemoteSearchRepository). */
interface SearchRepository {
    suspend fun search(identifier: String, primaryValue: String, secondaryValue: String): ApiResult<SearchResponse>
}
