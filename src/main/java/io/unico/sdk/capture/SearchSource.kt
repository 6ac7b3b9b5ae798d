/*
 * May answer null for its query, so callers must handle a missing query.
 */
package io.unico.sdk.capture

interface SearchSource {
    fun query(): String?
}
