package io.unico.sdk.capture

/** The frame analyzer of a [ProgressTracker] (ProgressFactory); another type than io.unico.internal.FrameAnalyzer, the CameraX analyzer. */
class FrameAnalyzer
