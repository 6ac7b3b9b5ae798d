/*
 * Answers FlagCheck.check with the wrapped FlagSource's isSet.
 */
package io.unico.sdk.capture

class ListenerWrapper(private val source: FlagSource) :
    FlagCheck {
    override fun check(): Boolean {
        return source.isSet()
    }
}
