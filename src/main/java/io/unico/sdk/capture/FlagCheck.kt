package io.unico.sdk.capture

interface FlagCheck {

    fun check(): Boolean
}
