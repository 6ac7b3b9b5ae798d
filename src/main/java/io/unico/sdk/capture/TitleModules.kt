/*
 * Builds a new ServiceModule, with no arguments, on each module() call.
 */
package io.unico.sdk.capture

object TitleModules {
    fun module(): ServiceModule = ServiceModule()
}
