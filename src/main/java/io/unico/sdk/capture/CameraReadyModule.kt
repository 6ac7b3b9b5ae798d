/*
 * Returns a new ServiceModule on each call, so two callers never share one.
 */
package io.unico.sdk.capture

fun CameraReadyModule(): ServiceModule = ServiceModule()
