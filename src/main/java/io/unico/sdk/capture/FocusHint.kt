/*
 * Adapts a ConditionSource to Condition by delegating isMet to it.
 */
package io.unico.sdk.capture

class FocusHint(private val inner: ConditionSource) : Condition {
    override fun isMet(): Boolean {
        return inner.isMet()
    }

}
