/*
 * Turns a throwable into a Sentry event; Default wraps it directly, and lambdas can implement it
 * too.
 */
package io.unico.sdk.capture

import io.sentry.SentryEvent

fun interface ErrorEventFactory {
    fun create(exception: Throwable): SentryEvent

    class Default: ErrorEventFactory {
        override fun create(exception: Throwable): SentryEvent {
            return SentryEvent(exception)
        }
    }
}
