package io.unico.sdk.capture

/**
 * What getStateDescription answers from; CaptureErrorProviders registers FocusChangedLambda for it,
 * which builds a [CaptureRepositoryImpl].
 */
interface onFocusChanged {
    fun onUserClosedCameraManually(): Boolean?
}
