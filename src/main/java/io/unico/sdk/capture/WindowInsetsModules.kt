/*
 * Each module() call constructs and returns a new ServiceModule instance.
 */
package io.unico.sdk.capture

object WindowInsetsModules {
    fun module(): ServiceModule = ServiceModule()
}
