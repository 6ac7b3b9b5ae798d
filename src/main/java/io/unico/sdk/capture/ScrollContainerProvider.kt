/*
 * Acts as a zero-argument function object that builds a fresh ScrollContainer on every call.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object ScrollContainerProvider : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {
    /**
     * Delegates to createScrollContainer, so each invoke returns a separate instance.
     */
    override fun invoke(): ScrollContainer {
        return createScrollContainer()
    }

    fun createScrollContainer(): ScrollContainer {
        return ScrollContainer()
    }
}
