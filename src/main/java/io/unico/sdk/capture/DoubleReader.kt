package io.unico.sdk.capture

/** Reads one number of the device settings as a Double (IntToDoubleReader; StoredDoubleProvider hands it on). */
interface DoubleReader {
    fun readDouble(): Double?
}
