/*
 * Wraps one Context as a no-argument function that returns it on each call.
 */
package io.unico.sdk.capture

import android.content.Context

internal class ContextSupplier(private val context: Context) : () -> Context {
    override fun invoke(): Context = context
}
