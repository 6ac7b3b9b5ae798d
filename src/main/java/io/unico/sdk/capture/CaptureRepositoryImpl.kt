package io.unico.sdk.capture

/** The [onFocusChanged] built on its [CaptureRepositoryDependency] (FocusChangedLambda). */
class CaptureRepositoryImpl(private val dependency: CaptureRepositoryDependency) : onFocusChanged {
    override fun onUserClosedCameraManually(): Boolean? = dependency.onUserClosedCameraManually()
}
