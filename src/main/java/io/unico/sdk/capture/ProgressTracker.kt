package io.unico.sdk.capture

/** The progress tracker ProgressFactory builds over its [ProgressComponents] (CaptureSessionSetup registers the factory under a hidden name). No file names its members. */
class ProgressTracker(components: ProgressComponents)
