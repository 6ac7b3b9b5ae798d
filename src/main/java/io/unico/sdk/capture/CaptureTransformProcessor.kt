package io.unico.sdk.capture

/**
 * The [CaptureProcessor] ExclusionRectsFactory builds over the registered configuration, repository and
 * transform service; another form than DefaultCaptureProcessor (uploader, session settings, session repository).
 */
internal class CaptureTransformProcessor(
    configuration: CaptureConfiguration,
    repository: CaptureRepository,
    transformService: TransformService,
) : CaptureProcessor {
    companion object
}
