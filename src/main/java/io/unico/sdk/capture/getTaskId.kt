package io.unico.sdk.capture

/** Sends the device token on (getRequestedOrientation calls it). */
interface getTaskId {
    suspend fun onSystemChangedTypeCameraTimeoutFaceInference(deviceToken: String): CallOutcome<Unit>
}
