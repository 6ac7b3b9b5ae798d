package io.unico.sdk.capture

/** A resource of the capture's views (HorizontalScrollbarLambda gives one). */
class CaptureResource
