package io.unico.sdk.capture

/** The four frame parts a [ProgressTracker] is built with (ProgressFactory). */
class ProgressComponents(
    private val processor: FrameProcessor,
    private val analyzer: FrameAnalyzer,
    private val validator: FrameValidator,
    private val reporter: FrameReporter,
)
