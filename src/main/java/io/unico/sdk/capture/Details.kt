package io.unico.sdk.capture

/** The details of a CaptureOption. */
interface Details
