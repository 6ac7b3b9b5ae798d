package io.unico.sdk.capture

/** The type of a CaptureField. */
interface CaptureFieldType
