/*
 * Builds a SearchResult from a search's query, substituting empty for null.
 */
package io.unico.sdk.capture

object SearchResultFactory {

    @JvmStatic
    fun fromSearch(search: SearchSource): SearchResult = SearchResult(search.query() ?: "")

}
