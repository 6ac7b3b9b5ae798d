package io.unico.sdk.capture

/** The capture service TraversalFactory builds (the plain CaptureService with no context of its own) and ContentListenerFactory builds on its dependency. */
internal class DefaultCaptureService(dependency: CaptureDependency? = null) : CaptureService(null, dependency, "", "")
