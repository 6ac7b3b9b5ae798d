package io.unico.sdk.capture

/** Where the stored capture result flag is loaded from. */
interface CaptureResultDataSource {
    suspend fun loadResult(): Boolean
}
