package io.unico.sdk.capture

import android.content.Context

/**
 * Creates a [CaptureComponents.Referrer] for the given [context] each time the [Injector] asks for one.
 */
internal class ReferrerProvider(private val context: Context) : () -> CaptureComponents.Referrer {

    override fun invoke(): CaptureComponents.Referrer {
        return create()
    }

    fun create(): CaptureComponents.Referrer {
        return ContextReferrer(context)
    }
}
