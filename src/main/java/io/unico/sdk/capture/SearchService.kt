/*
 * Runs a search as a suspend call, so it must be called from a coroutine.
 */
package io.unico.sdk.capture

interface SearchService {
    suspend fun search(): SearchResult
}
