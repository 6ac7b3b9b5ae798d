/*
 * A function named like a type; each call returns what ServiceModule() gives.
 */
package io.unico.sdk.capture

fun FocusNavigationModule(): ServiceModule = ServiceModule()
