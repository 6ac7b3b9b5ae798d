package io.unico.sdk.capture

/** How a camera session ended, as its SessionReferrer.Listener hears it (CameraSessionBridge hands it to the event handler). */
interface SessionFinished
