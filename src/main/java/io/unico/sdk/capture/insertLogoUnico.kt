package io.unico.sdk.capture

/** Reads the device's location and address (processMLImage). */
interface insertLogoUnico {
    suspend fun AcessoBioListener(): getText?
}
