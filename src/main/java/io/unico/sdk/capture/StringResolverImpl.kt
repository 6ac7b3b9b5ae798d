/*
 * Resolves a string by passing the key and default straight to the KeyValueProvider lookup.
 */
package io.unico.sdk.capture

internal class StringResolverImpl(private val source: KeyValueProvider) : StringResolver {
    override fun resolve(key: String, default: String): String? = source.lookup(key, default)
}
