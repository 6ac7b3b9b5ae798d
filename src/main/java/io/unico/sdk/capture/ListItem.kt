/*
 * An item that turns itself into a map whose values are never null.
 */
package io.unico.sdk.capture

interface ListItem {

    fun toMap(): Map<String, Any>
}
