/*
 * Each call returns a new ServiceModule built with no arguments.
 */
package io.unico.sdk.capture

fun MotionEventModule(): ServiceModule = ServiceModule()
