/*
 * Supplies a fresh PressedState built from the held Context on every invocation.
 */
package io.unico.sdk.capture

import android.content.Context

internal class PressedStateLambda(private val context:Context) : () -> PressedState
{
    override fun invoke(): PressedState
    {
        return PressedState(context)
    }
}
