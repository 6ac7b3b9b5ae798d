/*
 * Gives a new ServiceModule, built by its no-argument constructor, on each call.
 */
package io.unico.sdk.capture

fun CursorModule(): ServiceModule = ServiceModule()
