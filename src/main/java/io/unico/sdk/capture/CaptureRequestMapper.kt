package io.unico.sdk.capture

/**
 * CaptureRequestMapper
 *
 * Maps a capture request, camera info and session name to a capture result.
 */
class CaptureRequestMapper(
        private val cameraSource: CameraSource,
        private val sessionConfig: SessionConfig
) {

    /**
     * Map CaptureRequest to CaptureOutcome
     *
     * @param feature Capture
     *
     * @return CaptureOutcome
     */
    fun map(feature: CaptureRequest): CaptureOutcome {
        val cameraInfo = cameraSource.cameraInfo()
        val sessionName = sessionConfig.sessionName() ?: ""

        return CaptureResult(
                feature.name(),
                feature.mode(),
                feature.tag(),
                feature.extras(),
                CaptureResult.Capabilities(
                        cameraInfo?.hasFaceInference(),
                        cameraInfo?.hasFlash(),
                        cameraInfo?.hasAutoFocus(),
                        cameraInfo?.isStable(),
                        cameraInfo?.isFrontFacing(),
                        cameraInfo?.hasZoom(),
                        cameraInfo?.isEnabled()
                ),
                CaptureResult.Listener(sessionName)
        )
    }
}
