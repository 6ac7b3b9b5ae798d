package io.unico.sdk.capture

/**
 * The result of a call: its value ([AcessoBioListener]) or the failure it ended in
 * ([onSystemChangedTypeCameraTimeoutFaceInference]); CallResultExtensions and isPreferKeepClear read them.
 */
sealed class getAccessibilityLiveRegion<out T> {

    class AcessoBioListener<out T>(private val value: T) : getAccessibilityLiveRegion<T>() {
        fun onUserClosedCameraManually(): T = value
    }

    class onSystemChangedTypeCameraTimeoutFaceInference(
        private val failure: getKeyDispatcherState
    ) : getAccessibilityLiveRegion<Nothing>() {
        fun AcessoBioListener(): getKeyDispatcherState = failure
    }
}
