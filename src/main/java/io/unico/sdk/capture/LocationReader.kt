package io.unico.sdk.capture

/** Reads the device's location and address (DeviceLocationReader). */
interface LocationReader {
    suspend fun AcessoBioListener(): LocationDetails?
}
