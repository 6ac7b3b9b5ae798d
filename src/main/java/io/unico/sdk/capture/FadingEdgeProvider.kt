/*
 * Hands out a new FadingEdge.Default on each call, whether typed or untyped.
 */
package io.unico.sdk.capture

internal object FadingEdgeProvider : Function0<Any?> {
    override fun invoke(): Any? {
        return provide()
    }

    fun provide(): FadingEdge {
        return FadingEdge.Default()
    }
}
