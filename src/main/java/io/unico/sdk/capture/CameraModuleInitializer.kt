package io.unico.sdk.capture

/**
 * Registers the capture module's factories with the dependency container.
 */
class CameraModuleInitializer : DependencyModule {

    override fun inject() {
        DependencyContainer.register(
            CameraMode::class,
            CameraModeFactory,
        )

        DependencyContainer.register(
            CameraUiState::class,
            CameraUiStateFactory,
        )

        DependencyContainer.register(
            PictureInPictureRequest::class,
            PictureInPictureRequestedFactory,
        )

        DependencyContainer.register(
            OverlayDocking::class,
            OverlaysFactory,
        )

        DependencyContainer.register(
            OverlayDockingSetter::class,
            SetOverlaysFactory,
        )
    }
}
