package io.unico.sdk.capture

/** The app's version among the device signals (SignalPayloadMapper puts it in the identity map). */
interface AppVersion {
    fun version(): String?
}
