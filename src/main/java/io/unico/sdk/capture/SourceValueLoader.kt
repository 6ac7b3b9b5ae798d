/*
 * Satisfies ValueLoader by returning the wrapped source's loadValue result unchanged.
 */
package io.unico.sdk.capture

class SourceValueLoader(private val source: ValueSource) : ValueLoader {

    override suspend fun load(): String? =
            source.loadValue()
}
