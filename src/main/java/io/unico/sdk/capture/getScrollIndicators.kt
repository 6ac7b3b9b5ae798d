package io.unico.sdk.capture

internal class getScrollIndicators internal constructor(
    private val captureFaceUseCase: hasOnClickListeners
) : requestRectangleOnScreen {

    override fun onSystemClosedCameraTimeoutSession(): Boolean {
        return captureFaceUseCase.onSystemChangedTypeCameraTimeoutFaceInference()
    }

}
