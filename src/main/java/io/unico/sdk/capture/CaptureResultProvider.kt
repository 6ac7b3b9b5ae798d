package io.unico.sdk.capture

/** Gives [CaptureResultFetcher] the stored capture result flag. */
interface CaptureResultProvider {
    suspend fun provideResult(): Boolean
}
