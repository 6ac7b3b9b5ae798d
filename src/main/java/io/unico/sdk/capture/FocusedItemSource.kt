/*
 * Finds the focused item in a suspend call, and its result may be null.
 */
package io.unico.sdk.capture

interface FocusedItemSource {

    suspend fun findFocused(): FocusedItem?
}
