/*
 * Loads a session's data as a map of string keys to nullable values.
 */
package io.unico.sdk.capture

interface SessionDataUseCase {
    fun load(): Map<String, Any?>
}
