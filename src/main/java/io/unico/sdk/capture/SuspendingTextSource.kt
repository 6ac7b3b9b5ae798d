/*
 * Exposes a TextRepository's fetchText as a suspending loadText call.
 */
package io.unico.sdk.capture

class SuspendingTextSource(
    private val source: TextRepository,
) {
    suspend fun loadText(): String = source.fetchText()
}
