package io.unico.sdk.capture

/** What a [CaptureRepositoryImpl] is built on. */
interface CaptureRepositoryDependency {
    fun onUserClosedCameraManually(): Boolean?
}
