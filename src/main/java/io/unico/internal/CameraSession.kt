/*
 * Runs a liveness session on CameraX: prepare binds the camera from the session scope, and each
 * analysed frame goes through frameProcessor, which feeds it to the recorder while a recording is
 * open and then to frameAnalyzer. A recorder exists only after setAnalysisSize, so onFaceReady
 * records nothing until the analysis size is known; each size change replaces the recorder. At
 * most one recording is open at a time, and stopCapture, pause and release close it by clearing
 * recording. adjustRotation sets both the tracker's frame options and the orientation written into
 * the next recording.
 */
package io.unico.internal

import android.content.Context
import android.util.Size
import android.util.SizeF
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.customization.OzConfig
import java.io.File
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The liveness session on CameraX (see [bindCamera]): the preview goes to the screen's preview view,
 * each analysed frame to the action tracker, and while the face is ready the frames are recorded
 * into the action's video by a [FrameRecorder].
 */
internal class CameraSession(
    val host: LivenessScreen,
    private val sessionScope: CoroutineScope,
    config: OzConfig,
    options: LivenessOptions
) : LivenessController(host, sessionScope, config, options) {
    /** Which camera to open and the preview size asked for, if any. */
    class CameraConfig(val useMainCamera: Boolean, val resolution: Size?)

    /**
     * Resolution is null when the AB flags carry no record settings.
     */
    val cameraConfig = CameraConfig(
        config.useMainCamera,
        config.abFlags.recordSettings?.resolution?.let { Size(it.width, it.height) }
    )
    private val bitrate = config.abFlags.recordSettings?.bitrate ?: 0
    private val recorderConfig = config

    var previewSize: Size = CameraSizeSelector.getDefaultSize()
    /**
     * Tasks run one at a time in submission order; release shuts it down.
     */
    val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var recorder: FrameRecorder? = null
    /**
     * Non-null exactly while a recording is open; frameProcessor checks it to decide whether a
     * frame is encoded.
     */
    private var recording: FrameRecorder.Recording? = null
    private var rotation: FramePreprocessor.Rotation = FramePreprocessor.Rotation.ROTATION_0

    @androidx.annotation.OptIn(ExperimentalGetImage::class)
    val frameProcessor: (ImageProxy) -> Unit = { frame ->
        if (recording != null) {
            // A frame with no underlying image is still analysed, just not recorded.
            frame.image?.let { recorder?.onExternalImage(it) }
        }
        frameAnalyzer(frame)
    }

    override fun prepare(context: Context) {
        // Without a bound layout there is no preview view, so the camera is not bound at all.
        val previewView = host.binding?.previewX ?: return
        sessionScope.launch {
            bindCamera(context, System.currentTimeMillis(), ProcessCameraProvider.getInstance(context), previewView)
        }
    }

    fun hasSupportedCamera(cameras: List<Camera2CameraInfo>): Boolean {
        val facing = if (cameraConfig.useMainCamera) CameraSelector.LENS_FACING_BACK else CameraSelector.LENS_FACING_FRONT
        val found = cameras.any { it.getCameraCharacteristic(android.hardware.camera2.CameraCharacteristics.LENS_FACING) == facing }
        // A missing lens ends the session through the screen with the matching result code; e.g.
        // useMainCamera true with only front lenses gives DEVICE_HAS_NO_MAIN_CAMERA.
        if (!found) view.onResult(
            if (cameraConfig.useMainCamera) OzLivenessResultCode.DEVICE_HAS_NO_MAIN_CAMERA else OzLivenessResultCode.DEVICE_HAS_NO_FRONT_CAMERA,
            null,
            "No camera facing $facing"
        )
        return found
    }

    // Its JVM name steps aside from the setter of LivenessController.analysisSize, which it sets.
    @JvmName("applyAnalysisSize")
    fun setAnalysisSize(size: Size) {
        analysisSize = size
        // The previous recorder is released first; only the newest one is kept.
        recorder?.release()
        recorder = FrameRecorder(size.width, size.height, recorderConfig, false) {}
    }

    // The recorder encodes the frames at the analysis size.
    override fun videoResolution(): Size? = recorder?.let { analysisSize }

    fun adjustRotation(rotation: FramePreprocessor.Rotation) {
        this.rotation = rotation
        // Front-camera frames are mirrored, back-camera frames are not.
        frameOptions = FramePreprocessor.Options(rotation, !cameraConfig.useMainCamera)
    }

    fun generateDebugInfo(
        context: Context,
        sensorOrientation: Int,
        physicalSize: SizeF?,
        focalLengths: FloatArray?,
        cameraSize: Size,
        supportedSizes: Array<Size>,
        hasFlash: Boolean,
        timestamp: Long
    ) = onCameraStarted(context, sensorOrientation, physicalSize, focalLengths, cameraSize, supportedSizes, hasFlash, timestamp)

    override fun onFaceReady() {
        val frames = recorder ?: return
        // A second face-ready signal during a recording is ignored.
        if (recording != null) return
        // Recorded in the cache dir (where clearActionVideos looks); MediaFiles.copy then takes it to createCacheFile's dir.
        val file = File(context.cacheDir, OzLivenessSDK.VIDEO_PREFIX + UUID.randomUUID() + VIDEO_EXTENSION)
        // The controller learns of the file before any frame is written to it.
        onVideoRecorded(file)
        // The recording uses the rotation last set by adjustRotation, e.g. 270 for ROTATION_270.
        recording = frames.startRecording(file, bitrate, FRAME_RATE, rotation.degrees, this)
    }

    override fun stopCapture(withTorch: Boolean, message: String?) {
        recording?.stop()
        recording = null
        // A message marks the stop as an action failure; without one the stop is silent.
        if (message != null) sendActionFailed(message)
    }

    override fun pause() {
        recording?.stop()
        recording = null
    }

    override fun release() {
        super.release()
        recording?.stop()
        recording = null
        recorder?.release()
        analysisExecutor.shutdown()
    }

    private companion object {
        const val FRAME_RATE = 30
        const val VIDEO_EXTENSION = ".mp4"
    }
}
