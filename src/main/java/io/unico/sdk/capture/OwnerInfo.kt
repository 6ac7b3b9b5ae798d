package io.unico.sdk.capture

/** Who a CaptureRecord belongs to. */
interface OwnerInfo
