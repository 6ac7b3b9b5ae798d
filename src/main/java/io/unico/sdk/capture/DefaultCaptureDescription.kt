package io.unico.sdk.capture

/** The description a capture session gets (DescriptionFactory). */
class DefaultCaptureDescription : CaptureDescription
