/*
 * Wraps the registered CameraUiState in a PictureInPictureRequestImpl.
 */
package io.unico.sdk.capture

import kotlin.NotImplementedError

internal object PictureInPictureRequestedFactory : () -> PictureInPictureRequest {

    override fun invoke(): PictureInPictureRequest {
        // If the result is null, this throws NotImplementedError naming CameraUiState instead of
        // building a request without state.
        val uiState = ServiceLocator.resolve(CameraUiState::class) as CameraUiState?
            ?: throw NotImplementedError(CameraUiState::class.simpleName + "")
        return PictureInPictureRequestImpl(uiState)
    }
}
