package io.unico.sdk.capture

/** The camera devices a [CameraSession] is bound to. */
interface CameraDevices
