package io.unico.sdk.capture

internal class DocumentCameraOpener(private val lifecycleCallback: SelfieCameraListener) {
	fun notifyIfActive() {
		if (LifecycleState.instance.isActive()) {
			SelfieCameraListener.release()
		}
	}
}
