/*
 * Zero-argument function object whose invoke returns a freshly constructed CaptureElement on every
 * call.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object VerticalScrollbarLambda : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        return createElement()
    }

    fun createElement(): CaptureElement {
        return CaptureElement()
    }
}
