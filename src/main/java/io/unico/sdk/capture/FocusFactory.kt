/*
 * CaptureComponents registers this factory for Focus; every invoke builds a new instance.
 */
package io.unico.sdk.capture

internal object FocusFactory : () -> Focus {
    override fun invoke(): Focus = Focus()
}
