/*
 * Returns a new ScrollbarWidth.Default on each call, through provide or the generic invoke.
 */
package io.unico.sdk.capture

internal object ScrollbarWidthProvider : Function0<Any?> {
    override fun invoke(): Any? {
        return provide()
    }

    fun provide(): ScrollbarWidth {
        return ScrollbarWidth.Default()
    }
}
