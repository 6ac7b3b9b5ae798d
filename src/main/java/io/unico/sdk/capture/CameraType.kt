package io.unico.sdk.capture

/** The camera a [CameraHandler] opens or closes. */
interface CameraType
