/*
 * Wraps a FlagSource and answers isSet by forwarding the query to it unchanged.
 */
package io.unico.sdk.capture

class FlagHolder(
    private val source: FlagSource,
) {
    fun isSet(): Boolean = source.isSet()
}
