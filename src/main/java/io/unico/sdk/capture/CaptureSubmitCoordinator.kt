/*
 * Runs a camera capture through CaptureSession and then either reports a caller-supplied video id
 * or submits the session payload. Both entry points share startCapture, which configures,
 * prepares, optionally enables and starts the session. startCapture passes success to a lambda and
 * maps any capture failure to CaptureError.CaptureFailed. On success, captureAndSubmit launches a
 * coroutine on this scope that sends a SubmitRequest through SubmitRepository. The coroutine
 * context is just the dispatcher, which is Dispatchers.IO unless another one is passed.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CaptureSubmitCoordinator(
    private val submitRepository: SubmitRepository,
    private val captureSession: CaptureSession,
    private val uploader: Uploader,
    private val environment: CaptureEnvironment,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope {

    /**
     * Because the context holds only the dispatcher, launched submits run on it, and their
     * callbacks arrive on its threads rather than the caller's.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatcher

    private fun startCapture(
        cameraConfig: CaptureConfig,
        callback: CaptureCallback,
        encrypt: () -> Unit
    ) {
        // Settings are applied before prepare and start, and enable runs only when
        // SdkState.Settings reports that it is enabled.
        captureSession.configure(cameraConfig.settings())
        captureSession.prepare()
        if (SdkState.Settings.isEnabled()) {
            captureSession.enable()
        }
        captureSession.start(
            capture = cameraConfig.capture(),
            uploader = Uploader.create(
                vocalPrompts = cameraConfig.vocalPrompts(),
                awsRegion = cameraConfig.awsRegion(),
                proxyOptions = cameraConfig.proxyOptions()
            ),
            videoConfig = cameraConfig.videoConfig(),
            extractorOptions = cameraConfig.extractorOptions(),
            onSuccess = { encrypt() },
            onError = {
                callback.onError(CaptureError.CaptureFailed)
            }
        )
    }

    fun captureAndSubmit(
        cameraConfig: CaptureConfig,
        token: String,
        notificationMessage: String,
        notificationTitle: String,
        callback: CaptureCallback
    ) {
        startCapture(cameraConfig, callback) {
            launch {
                // payload() is read only after the capture succeeds, so the request carries what
                // the finished session produced.
                submit(
                    SubmitRequest(notificationMessage, notificationTitle, token, captureSession.payload()),
                    callback
                )
            }
        }
    }

    private suspend fun submit(request: SubmitRequest, callback: CaptureCallback) {
        when (val result = submitRepository.submit(request)) {
            is SubmitResult.Success -> {
                // The success value is cast to String, so a non-String value ends in
                // ClassCastException instead of a callback.
                callback.onSuccess(result.value() as String)
            }
            else -> {
                callback.onError(
                    CaptureError.SubmitFailed
                )
            }
        }
    }

    fun capture(
        cameraConfig: CaptureConfig,
        callback: CaptureCallback,
        videoUuid: String
    ) = startCapture(cameraConfig, callback) {
        // Nothing is submitted on this path; success just returns the caller's videoUuid.
        callback.onSuccess(videoUuid)
    }
}
