package io.unico.sdk.capture

/** One camera among the device signals, put into the payload as its own map. */
interface CameraEntry {
    fun toMap(): Map<String, Any?>
}
