/*
 * Releases SelfieCameraListener when CaptureBridge reports itself active; otherwise notifyIfActive
 * does nothing.
 */
package io.unico.sdk.capture

internal class DocumentCameraOpener(private val lifecycleCallback: SelfieCameraListener) {
	fun notifyIfActive() {
		if (CaptureBridge.isActive) {
			SelfieCameraListener.release()
		}
	}
}
