package io.unico.sdk.capture

/** What the document camera opener needs, registered in the ServiceLocator (UnicoCheckCameraOpenerDocument resolves it). */
interface DocumentCameraDependency
