package io.unico.sdk.capture

/** The setup [CaptureBridge] runs on first access; the runtime it readied is not in the tree, so there is nothing to ready. */
object ProgressIndeterminate {
    fun prepare() {}
}
