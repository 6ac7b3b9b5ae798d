package io.unico.sdk.capture

/** The connectivity section of the device signals, put into the payload as its own map. */
interface ConnectivitySection {
    fun toMap(): Map<String, Any?>
}
