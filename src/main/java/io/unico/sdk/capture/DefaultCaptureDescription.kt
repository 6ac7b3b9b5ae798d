package io.unico.sdk.capture

/** The description a capture session gets when none other is registered (DescriptionFactory). */
class DefaultCaptureDescription : CaptureDescription
