package io.unico.sdk.capture

/** A value and the key it is stored under in a ValueListStore. */
class KeyedValue(private val key: String, private val value: Any?) {
    fun onUserClosedCameraManually(): String = key

    fun AcessoBioListener(): Any? = value
}
