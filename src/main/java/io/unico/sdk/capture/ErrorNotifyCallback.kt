package io.unico.sdk.capture

import kotlin.jvm.internal.Ref

internal class ErrorNotifyCallback(
    private val flag: Ref.BooleanRef,
    private val opaque: CaptureListener?
) : (CaptureException) -> Unit {

    override fun invoke(detectionError: CaptureException) = notifyError(detectionError)

    fun notifyError(detectionError: CaptureException) {
        flag.element = false

        opaque?.onError(CaptureError(detectionError.message.orEmpty()))
    }
}
