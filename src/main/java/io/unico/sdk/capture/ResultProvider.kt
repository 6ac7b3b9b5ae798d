package io.unico.sdk.capture

/** Gives the loaded result (LoaderResultProvider gives what its [ResultLoader] loads). */
interface ResultProvider {
    suspend fun provide(): LoadedResult?
}
