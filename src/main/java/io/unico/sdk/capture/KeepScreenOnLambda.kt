/*
 * Zero-argument function object whose invoke builds a new CaptureComponentImpl each time, typed as
 * CaptureComponent.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object KeepScreenOnLambda : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        return getKeepScreenOn()
    }

    fun getKeepScreenOn(): CaptureComponent {
        return CaptureComponentImpl()
    }
}
