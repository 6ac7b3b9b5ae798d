package io.unico.sdk.capture

/** What the document camera opener needs, looked up in the ServiceLocator (UnicoCheckCameraOpenerDocument resolves it). */
interface DocumentCameraDependency
