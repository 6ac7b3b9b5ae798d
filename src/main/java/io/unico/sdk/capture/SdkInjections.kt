/*
 * Keeps five dependencies in private read-only properties; the class declares no members that use
 * them.
 */
package io.unico.sdk.capture

class SdkInjections(
    private val loaderDependencies: LoaderDependencies,
    private val cameraBioBinding: CameraBioBinding,
    private val cameraBioAdapter: CameraBioAdapter,
    private val auxiliary: AuxiliaryDependency,
    private val injection: InjectionDependency,
)
