/*
 * Adapts a FocusEventProcessor to FocusChangedHandler by forwarding events and result queries.
 */
package io.unico.sdk.capture

class FocusChangedWrapper(
    private val delegate: FocusEventProcessor
) : FocusChangedHandler {
    override fun handle(focused: FocusEvent?): Boolean = delegate.process(focused)
    override fun lastResult(): Boolean? = delegate.currentResult()
}
