/*
 * Picks the camera preview controller from the cameraXEnabled flag and hands it the options, scope
 * and provider unchanged.
 */
package io.unico.internal

import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CoroutineScope

object CameraPreviewFactory {
    /**
     * config defaults to the SDK-wide config, so a caller can override which source is picked.
     */
    fun create(
        options: CameraPreview.Options,
        scope: CoroutineScope,
        provider: CaptureProvider,
        config: OzConfig = OzLivenessSDK.config
    ): CameraPreview.Controller = when {
        config.cameraXEnabled -> CameraXSource.create(options, scope, provider)
        else -> LegacyCameraSource.create(options, scope, provider)
    }
}
