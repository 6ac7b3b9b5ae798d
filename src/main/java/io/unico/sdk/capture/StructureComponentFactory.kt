/*
 * Each invocation returns CaptureModule.createStructureComponent, called with CaptureModule itself
 * as its argument.
 */
package io.unico.sdk.capture

internal object StructureComponentFactory : () -> Any? {

    override fun invoke() = provideStructure()

    fun provideStructure(): StructureComponent = CaptureModule.createStructureComponent(
        CaptureModule
    )
}
