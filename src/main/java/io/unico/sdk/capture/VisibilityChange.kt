package io.unico.sdk.capture

/** A change of the camera session's visibility, as its SessionReferrer.Listener hears it (CameraSessionBridge hands it to the event handler). */
interface VisibilityChange
