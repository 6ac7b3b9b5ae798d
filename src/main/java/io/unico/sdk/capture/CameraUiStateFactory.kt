/*
 * Builds the default camera UI state around the registered CameraMode.
 */
package io.unico.sdk.capture

import kotlin.NotImplementedError

internal object CameraUiStateFactory : () -> CameraUiState {

    override fun invoke(): CameraUiState {
        // If resolution yields null, this throws NotImplementedError carrying the missing type's
        // simple name.
        val mode = ServiceLocator.resolve(CameraMode::class) as CameraMode?
            ?: throw NotImplementedError(CameraMode::class.simpleName + "")
        return CameraUiState.Default(mode)
    }
}
