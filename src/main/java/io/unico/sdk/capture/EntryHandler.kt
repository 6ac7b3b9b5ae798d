package io.unico.sdk.capture

/** Takes the value of each entry EntryForwarder picks, then commits it. */
interface EntryHandler {
    fun handle(value: Any?)
    fun commit()
}
