package io.unico.sdk.capture

interface CaptureCallback {
    fun onError(reason: ErrorReason): Boolean
    fun isClosedByUser(): Boolean
    fun toMap(): Map<String, Any?>
}
