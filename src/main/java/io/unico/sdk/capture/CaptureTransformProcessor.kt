package io.unico.sdk.capture

/**
 * The [CaptureProcessor] ExclusionRectsFactory builds over the registered configuration, repository and
 * transform service; another form than DefaultCaptureProcessor (uploader, session settings, session repository).
 */
internal class CaptureTransformProcessor(
    private val configuration: CaptureConfiguration,
    private val repository: CaptureRepository,
    private val transformService: TransformService,
) : CaptureProcessor {
    companion object
}
