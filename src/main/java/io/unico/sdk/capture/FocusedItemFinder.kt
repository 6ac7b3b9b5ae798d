/*
 * Makes the focused-item lookup callable as a function by delegating to the source.
 */
package io.unico.sdk.capture

class FocusedItemFinder(
    private val source: FocusedItemSource,
) {
    /**
     * Returns the source's result unchanged, including null.
     */
    suspend operator fun invoke(): FocusedItem? = source.findFocused()
}
