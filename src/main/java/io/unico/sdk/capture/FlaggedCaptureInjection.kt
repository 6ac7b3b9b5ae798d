package io.unico.sdk.capture

/** The capture injection the loader supplies for the feature-flagged flow. */
class FlaggedCaptureInjection
