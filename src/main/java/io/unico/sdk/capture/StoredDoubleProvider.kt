/*
 * Reads the double from the source again on every get call, without caching it.
 */
package io.unico.sdk.capture

internal class StoredDoubleProvider(
    private val source: DoubleReader
) : ValueProvider<Double?> {
    override fun get(): Double? = source.readDouble()
}
