package io.unico.sdk.capture

/**
 * The capture service TraversalFactory registers: the plain CaptureService with no context of its own;
 * ContentListenerFactory builds it on a [CaptureServiceDependency].
 */
internal class DefaultCaptureService : CaptureService {
    constructor() : super()

    constructor(dependency: CaptureServiceDependency) : super(null, dependency, "", "")
}
