/*
 * Turns SentryOptions into a Sentry Hub; Default just constructs one directly.
 */
package io.unico.sdk.capture

import io.sentry.Hub
import io.sentry.SentryOptions

interface HubFactory {
    fun create(options: SentryOptions): Hub
    class Default : HubFactory {
        override fun create(options: SentryOptions): Hub {
            return Hub(options)
        }
    }
}
