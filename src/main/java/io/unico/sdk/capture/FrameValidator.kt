package io.unico.sdk.capture

/** The frame validator of a [ProgressTracker] (ProgressFactory). */
class FrameValidator
