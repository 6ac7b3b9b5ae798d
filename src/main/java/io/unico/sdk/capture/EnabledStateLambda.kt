/*
 * Supplies a fresh EnabledState built from the held Context on every invocation.
 */
package io.unico.sdk.capture

import android.content.Context

internal class EnabledStateLambda(private val context:Context) : () -> EnabledState
{
    override fun invoke(): EnabledState
    {
        return EnabledState(context)
    }

}
