package io.unico.sdk.capture

/** Whether a capture is active: DocumentCameraOpener reads it, SelfieCameraListener.release clears it. */
class LifecycleState {
    @Volatile
    private var active = false

    fun isActive() = active

    fun clear() {
        active = false
    }

    companion object {
        @JvmStatic
        val instance = LifecycleState()
    }
}
