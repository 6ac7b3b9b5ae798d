package io.unico.sdk.capture

/** Reads the device's location and address (DeviceLocationReader). */
interface insertLogoUnico {
    suspend fun AcessoBioListener(): getText?
}
