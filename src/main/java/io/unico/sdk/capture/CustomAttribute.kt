package io.unico.sdk.capture

/** A custom attribute among the device signals: SignalPayloadMapper puts its value in the payload under its name. */
interface CustomAttribute {
    fun name(): String

    fun value(): Any?
}
