/*
 * Hands each key and value straight to the keyed store it wraps.
 */
package io.unico.sdk.capture

class ValueWriter(
    private val store: KeyedValueStore,
) {

    fun put(key: String, value: Any) {
        store.onSystemClosedCameraTimeoutSession(key, value)
    }
}
