package io.unico.sdk.capture

internal class CameraOpener : DependencyModule {

    // Registers the factory that builds the camera service with an empty configuration.
    override fun inject() {
        ServiceLocator.register(CameraService::class) { CameraService(CameraConfig("")) }
    }
}
