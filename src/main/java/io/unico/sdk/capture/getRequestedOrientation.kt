package io.unico.sdk.capture

internal class getRequestedOrientation internal constructor(
    private val anboardingRepository: getTaskId
) {
    suspend fun onErrorAcessoBio(deviceToken: String): CallOutcome<Unit> {
        return anboardingRepository.onSystemChangedTypeCameraTimeoutFaceInference(deviceToken)
    }

}
