package io.unico.sdk.capture

/** Handles a focus change and tells the result of the last one (FocusChangedWrapper). */
interface FocusChangedHandler {
    fun handle(focused: FocusEvent?): Boolean
    fun lastResult(): Boolean?
}
