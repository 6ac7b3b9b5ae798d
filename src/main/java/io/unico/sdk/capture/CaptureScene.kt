package io.unico.sdk.capture

/** The scene part of the capture parameters the server answers with ([CaptureParams.scene]). */
class CaptureScene
