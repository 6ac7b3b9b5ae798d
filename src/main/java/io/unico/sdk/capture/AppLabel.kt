package io.unico.sdk.capture

/** The app's label among the device signals (SignalPayloadMapper puts it in the identity map). */
interface AppLabel {
    fun label(): String?
}
