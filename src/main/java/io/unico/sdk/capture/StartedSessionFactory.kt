/*
 * Creates a new StartedSession bound to the stored Context on each invocation.
 */
package io.unico.sdk.capture

import android.content.Context

internal class StartedSessionFactory(private val context: Context) : () -> StartedSession {
    override fun invoke(): StartedSession {
        return StartedSession(context)
    }
}
