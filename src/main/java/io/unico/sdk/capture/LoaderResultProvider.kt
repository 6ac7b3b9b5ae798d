/*
 * Supplies results by handing each provide call to the wrapped loader's load and returning what it
 * gives.
 */
package io.unico.sdk.capture

class LoaderResultProvider(private val source: ResultLoader) : ResultProvider {
    override suspend fun provide(): LoadedResult? {
        return source.load()
    }
}
