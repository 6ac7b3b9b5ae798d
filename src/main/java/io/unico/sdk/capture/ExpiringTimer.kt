/*
 * Tracks a deadline set by start and reports whether whole seconds remain before it.
 */
package io.unico.sdk.capture

import java.util.Date
import java.util.concurrent.TimeUnit

class ExpiringTimer : Countdown {
    /**
     * lateinit, so calling isRunning before start throws UninitializedPropertyAccessException.
     */
    private lateinit var expiresAt: Date

    override fun start(seconds: Long) {
        expiresAt = Date(Date().time + TimeUnit.SECONDS.toMillis(seconds))
    }

    override fun isRunning(): Boolean {
        val deltaMillis = expiresAt.time - Date().time
        // toSeconds truncates, so less than one second left already counts as not running; for
        // example, 900 ms gives 0, which is false.
        return TimeUnit.MILLISECONDS.toSeconds(deltaMillis) > 0
    }

    private companion object
}
