package io.unico.sdk.capture

/** The result a capture finishes with, built on the registered [OrientationHolder] (FinishResultProvider). */
class FinishResult(orientation: OrientationHolder)
