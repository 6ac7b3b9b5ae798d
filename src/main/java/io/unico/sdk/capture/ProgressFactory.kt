/*
 * Builds a ProgressTracker from frame components; invoking the object delegates to create.
 */
package io.unico.sdk.capture

internal object ProgressFactory : () -> ProgressTracker {
    override fun invoke(): ProgressTracker {
        return create()
    }

    fun create(): ProgressTracker {
        // Every call constructs new component instances, none shared between trackers.
        return ProgressTracker(
            ProgressComponents(
                FrameProcessor(FrameSource()),
                FrameAnalyzer(),
                FrameValidator(),
                FrameReporter()
            )
        )
    }
}
