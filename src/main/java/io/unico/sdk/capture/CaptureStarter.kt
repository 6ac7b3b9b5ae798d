package io.unico.sdk.capture

/** Starts a capture from its [CaptureConfig] (SelfieCaptureStarter is one). */
interface CaptureStarter {
    fun start(config: CaptureConfig)
}
