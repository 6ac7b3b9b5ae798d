package io.unico.sdk.capture

class ListenerWrapper(private val listener: FlagSource) :
    FlagCheck {
    override fun check(): Boolean {
        return listener.isSet()
    }
}
