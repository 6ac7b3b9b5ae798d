/*
 * Registers five factories, each under the type it builds. When resolved, CameraMode feeds
 * CameraUiState, CameraUiState feeds PictureInPictureRequest, and both overlay types take that
 * request.
 */
package io.unico.sdk.capture

/**
 * Registers the capture module's factories with the dependency container.
 */
class CameraModuleInitializer : DependencyModule {

    /**
     * Each factory is a no-argument function object used as the source for its key.
     */
    override fun inject() {
        ServiceLocator.register(
            CameraMode::class,
            CameraModeFactory,
        )

        ServiceLocator.register(
            CameraUiState::class,
            CameraUiStateFactory,
        )

        ServiceLocator.register(
            PictureInPictureRequest::class,
            PictureInPictureRequestedFactory,
        )

        ServiceLocator.register(
            OverlayDocking::class,
            OverlaysFactory,
        )

        ServiceLocator.register(
            OverlayDockingSetter::class,
            SetOverlaysFactory,
        )
    }
}
