/*
 * A singleton supplier that returns a newly constructed SaveState on each call.
 */
package io.unico.sdk.capture

internal object SaveStateLambda : () -> SaveState
{
    override fun invoke(): SaveState
    {
        return SaveState()
    }
}
