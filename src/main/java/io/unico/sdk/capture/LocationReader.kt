package io.unico.sdk.capture

/** Reads the device's location and address (processMLImage). */
interface LocationReader {
    suspend fun AcessoBioListener(): LocationDetails?
}
