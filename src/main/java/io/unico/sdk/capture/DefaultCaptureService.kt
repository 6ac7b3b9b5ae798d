package io.unico.sdk.capture

/** The capture service TraversalFactory registers: the plain CaptureService with no context of its own. */
internal class DefaultCaptureService : CaptureService()
