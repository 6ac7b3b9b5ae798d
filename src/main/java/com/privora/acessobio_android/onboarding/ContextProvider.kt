package com.privora.acessobio_android.onboarding

import android.content.Context

/**
 * A simple [android.content.Context] provider wrapping an instance of [android.content.Context].
 *
 * @param context an instance of [android.content.Context]
 */
internal class ContextProvider(
    private val context: Context
): Function0<Context> {
    override fun invoke(): Context = context
}
