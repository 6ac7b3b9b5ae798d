/*
 * Turns a map whose keys and values are never null into one string.
 */
package io.unico.sdk.capture

interface MapConverter {

    fun convert(map: Map<Any, Any>): String
}
