package io.unico.sdk.capture

/** A source a capture draws from (ContentCaptureSource is one; CaptureSourceConfig and TargetHolder take one). */
interface CaptureSource
