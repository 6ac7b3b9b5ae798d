/*
 * Function object that handles a CaptureException by clearing the shared flag and sending its
 * message, or an empty string if that is null, to the listener.
 */
package io.unico.sdk.capture

import kotlin.jvm.internal.Ref

internal class ErrorNotifyCallback(
    private val flag: Ref.BooleanRef,
    private val listener: CaptureListener?
) : (CaptureException) -> Unit {

    override fun invoke(exception: CaptureException) = notifyError(exception)

    fun notifyError(exception: CaptureException) {
        flag.element = false

        listener?.onError(CaptureError(exception.message.orEmpty()))
    }
}
