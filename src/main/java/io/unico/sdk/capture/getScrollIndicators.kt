/*
 * Satisfies the screen interface by passing its one boolean query to the injected dependency.
 * Nothing is cached, so each call reaches onSystemChangedTypeCameraTimeoutFaceInference again.
 */
package io.unico.sdk.capture

// CaptureErrorProviders registers CaptureScreenSupplier (a CaptureScreen on a CaptureScreenDependency) under requestRectangleOnScreen.
import io.unico.sdk.capture.CaptureScreen as requestRectangleOnScreen
import io.unico.sdk.capture.CaptureScreenDependency as hasOnClickListeners

internal class getScrollIndicators internal constructor(
    private val captureFaceUseCase: hasOnClickListeners
) : requestRectangleOnScreen {

    override fun onSystemClosedCameraTimeoutSession(): Boolean {
        return captureFaceUseCase.onSystemChangedTypeCameraTimeoutFaceInference()
    }

}
