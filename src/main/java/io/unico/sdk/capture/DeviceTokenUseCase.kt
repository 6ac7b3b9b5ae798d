/*
 * Passes a device token straight to its DeviceTokenRepository and returns that repository's
 * CallOutcome unchanged, adding no checks.
 */
package io.unico.sdk.capture

internal class DeviceTokenUseCase internal constructor(
    private val deviceTokenRepository: DeviceTokenRepository
) {
    suspend fun onErrorAcessoBio(deviceToken: String): CallOutcome<Unit> {
        return deviceTokenRepository.onSystemChangedTypeCameraTimeoutFaceInference(deviceToken)
    }

}
