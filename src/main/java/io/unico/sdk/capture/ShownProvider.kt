/*
 * A provider function that returns a new DefaultSessionConfigSource on each call.
 */
package io.unico.sdk.capture

internal object ShownProvider : () -> SessionConfigSource {
    override fun invoke(): SessionConfigSource =
        DefaultSessionConfigSource()
}
