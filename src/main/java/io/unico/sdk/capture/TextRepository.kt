/*
 * Fetches a non-null text through a suspending call, so callers need a coroutine.
 */
package io.unico.sdk.capture

interface TextRepository {
    suspend fun fetchText(): String
}
