package io.unico.sdk.capture

/** Sends the device token on (DeviceTokenUseCase calls it). */
interface DeviceTokenRepository {
    suspend fun onSystemChangedTypeCameraTimeoutFaceInference(deviceToken: String): CallOutcome<Unit>
}
