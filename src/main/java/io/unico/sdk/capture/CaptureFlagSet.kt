package io.unico.sdk.capture

/** The five flags CaptureFlagsProvider loads (CaptureFlags is another class, of two flags). */
class CaptureFlagSet(
    val title: Boolean?,
    val event: Boolean?,
    val initEvent: Boolean?,
    val error: Boolean?,
    val announcement: Boolean?
)
