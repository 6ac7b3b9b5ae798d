package io.unico.sdk.capture

/** The details part of the capture parameters the server answers with ([CaptureParams.details]). */
class CaptureDetails
