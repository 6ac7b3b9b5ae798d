/*
 * The item FocusedItemSource.findFocused gives; the class has no members.
 */
package io.unico.sdk.capture

class FocusedItem
