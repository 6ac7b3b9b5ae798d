package io.unico.sdk.capture

/** The camera opener's component, which UnicoCheckCameraOpenerCamera finds in the service locator. */
interface CameraOpenerComponent
