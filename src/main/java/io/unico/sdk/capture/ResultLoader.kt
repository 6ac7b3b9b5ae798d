package io.unico.sdk.capture

/** Loads a result, or null when there is none (LoaderResultProvider). */
interface ResultLoader {
    suspend fun load(): LoadedResult?
}
