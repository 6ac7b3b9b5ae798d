/*
 * Builds a new ServiceModule, with no arguments, on each module() call.
 */
package io.unico.sdk.capture

object TaskModules {
    fun module(): ServiceModule = ServiceModule()
}
