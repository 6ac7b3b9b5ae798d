package io.unico.sdk.capture

/** The frame source a [FrameProcessor] is built over (ProgressFactory). */
class FrameSource
