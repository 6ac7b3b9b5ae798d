package io.unico.sdk.capture

/** Loads the capture's flags from a value (CaptureFlagsProvider is one). */
interface CaptureFlagsLoader {
    fun load(b: Any?): Any?
}
