/*
 * CaptureComponents registers this factory; every invoke builds a new KeepScreenOn.
 */
package io.unico.sdk.capture

internal object KeepScreenOnFactory : () -> KeepScreenOn {
    override fun invoke(): KeepScreenOn = KeepScreenOn()
}
