package io.unico.internal

import io.unico.liveness.sdk.core.OzLivenessSDK
import kotlinx.coroutines.CoroutineScope

/** Builds the presenter of a liveness screen: in [PresenterMode.DEFAULT] the CameraX session ([CameraSession]). */
object LivenessPresenterFactory {
    fun create(screen: LivenessScreen, scope: CoroutineScope, mode: PresenterMode): LivenessContract.Presenter = when (mode) {
        PresenterMode.DEFAULT -> CameraSession(screen, scope, OzLivenessSDK.config, LivenessOptions())
    }
}
