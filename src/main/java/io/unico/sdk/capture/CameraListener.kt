/*
 * Top-level property holding one ServiceModule, created when this file's class initialises.
 */
package io.unico.sdk.capture

val CameraListener = ServiceModule()
