package io.unico.sdk.capture

/**
 * The result of a call: its value ([AcessoBioListener]) or the failure it ended in
 * ([onSystemChangedTypeCameraTimeoutFaceInference]); CallResultExtensions and isPreferKeepClear read them.
 */
sealed class CallOutcome<out T> {

    class AcessoBioListener<out T>(private val value: T) : CallOutcome<T>() {
        fun onUserClosedCameraManually(): T = value
    }

    class onSystemChangedTypeCameraTimeoutFaceInference(
        private val failure: CallFailure
    ) : CallOutcome<Nothing>() {
        fun AcessoBioListener(): CallFailure = failure
    }
}
