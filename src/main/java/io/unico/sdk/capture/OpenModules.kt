/*
 * A singleton whose module() builds a new ServiceModule on every call.
 */
package io.unico.sdk.capture

object OpenModules {
    fun module(): ServiceModule = ServiceModule()
}
