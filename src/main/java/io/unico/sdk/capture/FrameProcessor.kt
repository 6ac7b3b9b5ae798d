package io.unico.sdk.capture

/** The frame processor of a [ProgressTracker], over its [FrameSource] (ProgressFactory); another type than io.unico.internal.FrameProcessor. */
class FrameProcessor(source: FrameSource)
