package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object CaptureComponentFactory : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any = createComponent()

    fun createComponent(): CaptureComponent =
        CaptureModule.dispatch(
            arrayOf<Any>(CaptureModule), -1395069349, 1395069349, System.currentTimeMillis().toInt()
        ) as CaptureComponentImpl

}
