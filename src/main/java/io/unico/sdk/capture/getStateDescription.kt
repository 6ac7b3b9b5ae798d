/*
 * Bridges a blocking call to the camera object, discarding the Void? argument and passing its
 * nullable result through.
 */
package io.unico.sdk.capture

internal class getStateDescription internal constructor(
    private val captureCameraUseCase: onFocusChanged
) : BlockingUseCase<Void?, Boolean?> {

    override fun onSystemClosedCameraTimeoutSession(params: Void?): Boolean? {
        return captureCameraUseCase.onUserClosedCameraManually()
    }

}
