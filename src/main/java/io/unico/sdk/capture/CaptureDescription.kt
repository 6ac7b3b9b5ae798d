package io.unico.sdk.capture

/** The description a capture session is built with (DescriptionFactory). */
interface CaptureDescription
