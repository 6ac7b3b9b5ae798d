/*
 * Registers the primary and secondary module factories in one registry call.
 */
package io.unico.sdk.capture

internal object ModuleFactories {
  @JvmStatic
  fun install() {
    ModuleFactoryRegistry.registerAll(
      listOf<ModuleFactory>(
        PrimaryModuleFactory,
        SecondaryModuleFactory,
      )
    )
  }
}
