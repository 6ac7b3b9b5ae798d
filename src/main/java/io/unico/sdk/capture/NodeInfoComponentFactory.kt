/*
 * Invoking this singleton returns the NodeInfoComponent that CaptureModule builds when passed
 * itself.
 */
package io.unico.sdk.capture

internal object NodeInfoComponentFactory : () -> Any? {

    override fun invoke() = provideNodeInfo()

    fun provideNodeInfo(): NodeInfoComponent = CaptureModule.createNodeInfoComponent(
        CaptureModule
    )
}
