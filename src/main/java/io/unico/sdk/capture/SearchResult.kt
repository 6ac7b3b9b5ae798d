/*
 * Wraps the query text in a read-only, non-null property that SearchService.search answers with.
 */
package io.unico.sdk.capture

class SearchResult(val query: String)
