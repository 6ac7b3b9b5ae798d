package io.unico.sdk.capture

/** The attributes of a camera event that a [CameraSession] notifies. */
class CameraRequest
