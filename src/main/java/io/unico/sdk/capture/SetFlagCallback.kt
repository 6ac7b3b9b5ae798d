/*
 * Function object that, for any Boolean result, sets the shared flag to true and passes the
 * controller's current result to the listener.
 */
package io.unico.sdk.capture

import kotlin.jvm.internal.Ref

internal class SetFlagCallback(
    private val flag: Ref.BooleanRef,
    private val opaque: CaptureListener?,
    private val drawable: CaptureController
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) = onResult(result)

    fun onResult(result: Boolean) {
        flag.element = true
        opaque?.onSuccess(drawable.currentResult())
    }
}
