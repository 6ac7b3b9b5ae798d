package io.unico.sdk.capture

/** The frame reporter of a [ProgressTracker] (ProgressFactory). */
class FrameReporter
