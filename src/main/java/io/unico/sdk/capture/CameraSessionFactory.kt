package io.unico.sdk.capture

/** Gives the camera session; SessionFactoryLambda resolves it from the ServiceLocator, CameraSessionLoader asks it. */
interface CameraSessionFactory {
    fun closeCameraSession(): CameraSession
}
