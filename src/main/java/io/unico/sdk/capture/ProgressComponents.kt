package io.unico.sdk.capture

/** The four frame parts a [ProgressTracker] is built with (ProgressFactory). */
class ProgressComponents(
    processor: FrameProcessor,
    analyzer: FrameAnalyzer,
    validator: FrameValidator,
    reporter: FrameReporter,
)
