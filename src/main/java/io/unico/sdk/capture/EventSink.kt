/*
 * Takes events as plain strings through one send method that returns nothing.
 */
package io.unico.sdk.capture

interface EventSink {

    fun send(event: String)
}
