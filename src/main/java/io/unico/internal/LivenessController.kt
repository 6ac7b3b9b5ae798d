/*
 * Runs a face liveness capture session that steps through a list of actions one at a time. start
 * records the actions, registers a cancel handle and an optional licence check, then begins the
 * first action. Each action gets its own ActionTracker: camera frames reach it through
 * frameAnalyzer, and its detection results come back to onDetection on the main dispatcher. A
 * completed action adds a shot set or video to media and moves to the next action; once none
 * remain, finishSession waits for the licence check and reports either the media or an error code
 * to the screen. Subclasses supply the camera layer through stopCapture, onFaceReady, prepare and
 * videoResolution.
 */
package io.unico.internal

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.SystemClock
import android.util.Size
import android.util.SizeF
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.camera.core.ImageProxy
import androidx.lifecycle.Lifecycle
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.customization.UICustomization
import io.unico.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.util.Date
import java.util.UUID
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.min
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache

/**
 * Presenter for the liveness screen. trackerFactory is called once per started action. logger is
 * used only by onError, and storage only for zipping one-shot frames. Other logging and file work
 * go straight to EventLogger and MediaFiles.
 */
internal abstract class LivenessController(
    protected val view: LivenessContract.Screen,
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val options: LivenessOptions,
    private val tag: String = decode(45998, 0, 13),
    private val trackerFactory: (Context, OzConfig, OzAction) -> ActionTracker = ActionTrackerFactory,
    private val logger: EventLogger = EventLogger,
    private val storage: MediaFiles = MediaFiles
) : LivenessContract.Presenter, ErrorHandler {
    /**
     * Failures of the current action. startAction resets it to 0, a Failed result increments it,
     * and it is compared with attemptsCount.single.
     */
    private var singleAttempts = 0
    /**
     * Must be set by the subclass before the first OneShot frame arrives. frameAnalyzer reads it
     * outside runCatching, so reading it unset would throw.
     */
    protected lateinit var analysisSize: Size
    /**
     * Set by onVideoRecorded. It is read when the tracker reports VideoRecorded, and by
     * uploadFailedVideo, which moves the file to another path.
     */
    private var recordedVideo: File? = null
    private var actionStartTime: Long? = null
    /**
     * Must be set before frames are converted. It is read inside runCatching, so an unset value
     * only makes each frame convert to null and get skipped.
     */
    protected lateinit var frameOptions: FramePreprocessor.Options
    /**
     * At most one failed-video upload runs at a time: a new upload cancels the previous one, and
     * release cancels whatever is left.
     */
    private var uploadRequest: Cancelable? = null
    /**
     * The coroutine collecting the current tracker's results. nextAction cancels it so an old
     * tracker cannot keep feeding onDetection.
     */
    private var trackerJob: Job? = null
    /**
     * Failures across all actions of the session. Nothing here resets it, so attemptsCount.common
     * limits the whole session.
     */
    private var commonAttempts = 0
    /**
     * Elapsed-realtime stamp of the last analysed frame. Starting at 0 lets the first frame always
     * pass the interval check.
     */
    private var lastFrameTime = 0L
    /**
     * Replaced by each new action in startAction and read by outside code. It is null before the
     * first action starts.
     */
    var tracker: ActionTracker? = null
        private set
    /**
     * Deferred result of the licence authorization. It stays null when no authorization is
     * required or the network was unavailable.
     */
    private var licenseCheck: Deferred<Result<Unit>>? = null
    private var actions: List<OzAction> = emptyList()
    /**
     * Index into actions. It is -1 before start, and nextAction increments it before reading, so
     * the first action is index 0.
     */
    private var actionIndex = -1

    /**
     * Its identity matters: release clears the SDK-wide cancel handle only if the handle still
     * refers to this object. Cancelling reports FORCE_CLOSED to the screen.
     */
    protected val cancelable: Cancelable = object : Cancelable {
        override fun cancel() {
            view.onResult(OzLivenessResultCode.FORCE_CLOSED, null, null)
        }
    }

    // Minimum time in milliseconds between two analysed camera frames
    private val frameInterval = 33

    /**
     * Media in the order actions finish. finishSession hands it to the screen with result code -1.
     */
    private val media: MutableList<OzAbstractMedia> = ArrayList()

    /**
     * Created lazily on the first analysed frame, so no preprocessor is built for a session that
     * never receives frames.
     */
    private val preprocessor by lazy {
        FramePreprocessor(config, view.getUiContext())
    }

    /**
     * Drops frames that arrive too soon. If the last frame was analysed at 1000 ms and frames come
     * every 16 ms, the one at 1016 is dropped, 1033 is also dropped (33 is not greater than 33),
     * and 1049 is analysed. lastFrameTime advances even when conversion fails, so a failed frame
     * still uses up the slot.
     */
    protected val frameAnalyzer: (ImageProxy) -> Unit = { imageProxy ->
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastFrameTime > frameInterval) {
            // OneShot uses analysisSize with width and height exchanged. Every other action uses
            // the frame size its tracker asks for.
            val size = if (currentAction() == OzAction.OneShot) {
                InternalUtils.swapSize(analysisSize)
            } else {
                targetSize()
            }
            // Conversion errors are swallowed and the frame is skipped; nothing is passed to the
            // tracker.
            val tensorImage = runCatching { preprocessor.toTensorImage(imageProxy, size, frameOptions) }
                .getOrNull()
            lastFrameTime = currentTime
            tensorImage?.let { image ->
                tracker?.process(image)
            }
        }
    }

    protected val context: Context = view.getUiContext()

    /**
     * Falls back to 240x320 when no tracker exists yet.
     */
    protected fun targetSize(): Size = tracker?.frameSize ?: Size(240, 320)

    /**
     * Gathers camera and display facts and sends a SESSION_START event. The first parameter
     * supplies the window manager, the display metrics and the device id. face is the sensor's
     * physical size, color holds the focal lengths, brightness is sent as the second camera
     * resolution, frameCount is sent as hasFlash, and timestamp is passed on to the event.
     */
    protected fun onCameraStarted(
        streamId: Context,
        device: Int,
        face: SizeF?,
        color: FloatArray?,
        brightness: Size,
        sizes: Array<Size>,
        frameCount: Boolean,
        timestamp: Long? = null
    ) {
        // Looks up a system service by a name built with decode and casts the result to
        // WindowManager.
        val windowManager = streamId.getSystemService(decode(50336, 451, 6)) as WindowManager
        val screenSize = Size(
            streamId.resources.displayMetrics.widthPixels,
            streamId.resources.displayMetrics.heightPixels
        )
        // Each size is written as its width directly followed by its height with no separator, so
        // 1920x1080 becomes "19201080".
        EventLogger.send(
            LogEvent.EventType.CAMERA_RESOLUTIONS,
            LogEvent.Payload(resolutions = sizes.map { "${it.width}" + "" + it.height })
        )
        val rotation = windowManager.defaultDisplay.rotation
        // When CameraSizeSelector reports swapped dimensions for this device value and display
        // rotation, the sensor's width and height are exchanged before the field of view is
        // computed.
        val swapped = CameraSizeSelector.areDimensionsSwapped(device, rotation)
        val sensorSize = face?.let {
            if (swapped) Pair(it.height, it.width) else Pair(it.width, it.height)
        }
        // A null array gives an empty list, so fieldsOfView is empty when the sensor size is known
        // and null when it is not.
        val focalLengths = color?.toList() ?: emptyList()
        // Horizontal and vertical field of view in degrees for every focal length
        val fieldsOfView = sensorSize?.let { (width, height) ->
            focalLengths.map { focal ->
                val diameter = focal * 2
                // Field of view is 2·atan(side / (2·focal)) converted to degrees. For example, a
                // 6.4 wide sensor with focal length 4.0 gives atan(0.8) ≈ 0.675 rad, doubled to
                // 1.35 rad, which is about 77.3 degrees.
                Pair(
                    (atan(width / diameter) * 2 * 180 / PI).toFloat(),
                    (2 * atan(height / diameter) * 180 / PI).toFloat()
                )
            }
        }
        EventLogger.log(tag, decode(0, 457, 16) + screenSize)
        EventLogger.log(tag, decode(0, 473, 14) + brightness)
        EventLogger.log(tag, decode(2249, 487, 16) + videoResolution())

        val actionNames = actions.map { it.name }
        val features = listOf(decode(0, 503, 16))
        val deviceId = DeviceInfoProvider.getDeviceId(streamId)
        // With the base videoResolution returning null, the video resolution is sent as 0x0.
        val camera = LogEvent.Payload.Camera(
            LogEvent.Payload.Camera.Resolution(screenSize.width, screenSize.height),
            LogEvent.Payload.Camera.Resolution(brightness.width, brightness.height),
            LogEvent.Payload.Camera.Resolution(videoResolution()?.width ?: 0, videoResolution()?.height ?: 0),
            sensorSize?.let { LogEvent.Payload.Camera.FloatPair(it.first, it.second) },
            focalLengths,
            fieldsOfView?.map { (horizontal, vertical) -> LogEvent.Payload.Camera.FloatPair(horizontal, vertical) },
            CameraUtils.getCameraIds()
        )
        // The second flag is true when the main camera is not used. The customization flag is true
        // whenever the config differs from a default UICustomization.
        val sdkInfo = LogEvent.Payload.SdkInfo(
            config.abFlags,
            !config.useMainCamera,
            options,
            OzLivenessSDK.licenseManager.license,
            frameCount,
            config.customization != UICustomization(),
            config.localizationCode?.locale?.toLanguageTag(),
            DeviceInfoProvider.getDeviceId(streamId)
        )
        EventLogger.send(
            LogEvent.EventType.SESSION_START,
            LogEvent.Payload(
                actions = actionNames,
                mode = decode(38532, 519, 6),
                features = features,
                camera = camera,
                deviceId = deviceId,
                hasFlash = frameCount,
                sdk = sdkInfo
            ),
            timestamp
        )
    }

    /**
     * Null before start and after the last action. Callers treat null as "no action in progress".
     */
    private fun currentAction(): OzAction? = actions.getOrNull(actionIndex)

    // The screen this session shows on (LicenseCheckCoroutine hints through it).
    fun getAction(): LivenessContract.Screen = view

    // The size of the video the camera layer records, when it records one.
    protected open fun videoResolution(): Size? = null

    // The screen is gone or in the background: what the tracker finds no longer counts.
    private fun isStopped(): Boolean = !view.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    private fun sendActionStarted() {
        EventLogger.send(
            LogEvent.EventType.ACTION_START,
            LogEvent.Payload(
                actions = actions.map {
                    it.name
                },
                action = currentAction()?.name,
                attempts = attempts(),
                trackerId = tracker?.id
            )
        )
    }

    /**
     * withTorch is true only when the last action has finished. Otherwise capture stops between
     * attempts or on a completed shot.
     */
    protected abstract fun stopCapture(withTorch: Boolean, message: String? = decode(16888, 101, 7))
    protected abstract fun onFaceReady()

    /**
     * Each cancel runs in its own try block, so a failing upload cancel still lets the licence
     * check be cancelled. Failures are only logged.
     */
    @CallSuper
    override fun release() {
        // A newer session may have registered its own handle, so this one clears the global
        // reference only if it is still its own.
        if (OzLivenessSDK.currentLivenessCancelable?.get() == cancelable) {
            OzLivenessSDK.currentLivenessCancelable = null
        }
        listOf<() -> Unit?>(
            { uploadRequest?.cancel() },
            { licenseCheck?.cancel() }
        ).forEach { f ->
            try {
                f()
            } catch (ex: Exception) {
                EventLogger.log(
                    tag,
                    decode(0, 624, 24) + ex.message
                )
            }
        }
    }

    /**
     * The order is a precondition. startSession must run before anything is logged under the
     * session id, the cancel handle and licence check must exist before prepare, and nextAction
     * moves the index from -1 to 0. An empty action list goes straight to finishSession.
     */
    override fun start(context: Context, actions: List<OzAction>) {
        startSession()
        this.actions = actions
        registerCancelable(context, cancelable)
        prepare(context)
        nextAction()
    }

    /**
     * countdown is passed to EventLogger.send as the event's optional timestamp, the same slot
     * onCameraStarted fills.
     */
    protected fun sendActionCompleted(countdown: Long? = null) {
        EventLogger.send(
            LogEvent.EventType.ACTION_COMPLETE,
            LogEvent.Payload(
                actions = actions.map { action -> action.name },
                action = currentAction()?.name,
                attempts = attempts(),
                sdk = LogEvent.Payload.SdkInfo(config.abFlags)
            ),
            countdown
        )
    }

    protected open fun prepare(context: Context) {}

    /**
     * The old collector is cancelled before the next action starts, so results from two trackers
     * cannot interleave. Running past the last action stops capture with the torch flag and
     * finishes the session.
     */
    private fun nextAction() {
        actionIndex++
        trackerJob?.cancel()
        if (currentAction() == null) {
            stopCapture(true)
            finishSession()
        } else {
            startAction()
        }
    }

    /**
     * Stores only a weak reference in the SDK. Without network, code 23 is reported at once, but
     * start still goes on to prepare and the first action.
     */
    protected open fun registerCancelable(context: Context, cancelable: Cancelable) {
        OzLivenessSDK.currentLivenessCancelable = WeakReference(cancelable)

        if (OzLivenessSDK.licenseManager.isAuthRequired()) {
            if (InternalUtils.isNetworkAvailable(context)) {
                licenseCheck = OzLivenessSDK.licenseManager.authorize()
            } else {
                view.onResult(23, null, null)
            }
        }
    }

    protected fun onVideoRecorded(file: File?) {
        recordedVideo = file
    }

    /**
     * firstStart lives in the companion object, so it is shared by every controller in the
     * process. Only the first session keeps the logger's existing session id; each later one gets
     * a fresh UUID.
     */
    private fun startSession() {
        if (firstStart) {
            firstStart = false
        } else {
            newSession()
        }
    }

    protected open fun newSession() {
        val id = UUID.randomUUID().toString()
        EventLogger.sessionId = id
        EventLogger.setPrimaryContext(id)
    }

    /**
     * Uploads the last recorded video only when one exists, the failed-video flag is true, the SDK
     * is logged in and an action is current. Any exception ends up in the returned Result instead
     * of propagating. isSuccess holds the current action, whose media tag labels the upload.
     */
    private fun uploadFailedVideo(): Result<Unit> {
        return runCatching {
            val bestShotFile = recordedVideo ?: return@runCatching
            if (config.abFlags.saveFailedActionVideo != true ||
                !OzLivenessSDK.isLoggedIn
            ) return@runCatching

            val isSuccess = currentAction() ?: return@runCatching

            // The file is moved into a cache file named after the current milliseconds. After the
            // move, recordedVideo still points at the old path.
            val file = MediaFiles.createCacheFile(
                context,
                "${System.currentTimeMillis()}"
            )
            bestShotFile.renameTo(file)
            file.deleteOnExit()
            // Empty files are not uploaded. An uploaded file is deleted once the request succeeds
            // or fails.
            if (file.length() > 0) {
                EventLogger.log(
                    tag,
                    decode(3625, 347, 30) + file.name + decode(0, 377, 9) + file.exists() +
                        decode(5763, 239, 7) + file.length() / 1024 + decode(0, 246, 3)
                )
                // Cancels any earlier upload before replacing the reference.
                uploadRequest?.cancel()
                uploadRequest = AnalysisRequest.Builder()
                    .uploadMedia(
                        OzAbstractMedia.OzVideo(
                            isSuccess.ozMediaTag,
                            file.absolutePath,
                            null,
                            null
                        )
                    )
                    .addFolderMeta(
                        mapOf(
                            decode(25248, 386, 10) to LogEvent.EventType.FAILED_VIDEO.key
                        )
                    )
                    .build()
                    .run(object : AnalysisRequest.AnalysisListener {
                        override fun onStatusChange(status: AnalysisRequest.AnalysisStatus) = Unit

                        override fun onSuccess(result: RequestResult) {
                            file.delete()
                        }

                        override fun onError(error: OzException) {
                            file.delete()
                        }
                    })
            }
        }
    }

    /**
     * Logs the restart and resets the current tracker only. No new tracker is created and
     * singleAttempts keeps its count.
     */
    override fun restart() {
        EventLogger.send(
            LogEvent.EventType.ACTION_RESTART,
            LogEvent.Payload(
                actions = actions.map { it.name },
                action = currentAction()?.name,
                attempts = attempts(),
                message = decode(12133, 249, 7)
            )
        )

        startAction(true)
    }

    /**
     * Remaining attempts equal the limit minus those used. With a single limit of 3 and one
     * failure, the remaining count is 2. Each value is null when attemptsCount or that limit is
     * not configured.
     */
    private fun attempts() = LogEvent.Payload.Attempts(
        config.abFlags.attemptsCount?.single?.minus(singleAttempts),
        config.abFlags.attemptsCount?.single,
        config.abFlags.attemptsCount?.common?.minus(commonAttempts),
        config.abFlags.attemptsCount?.common
    )

    /**
     * Shows the processing state on Main, then waits for the licence check. A failure reports the
     * exception's apiErrorCode, or 30 when the error is not an OzException. No check, or a
     * successful one, reports -1 with the collected media.
     */
    private fun finishSession(): Job = scope.launch {
        withContext(Dispatchers.Main) {
            view.showProcessing()
        }
        val result = licenseCheck?.await()
        if (result != null && result.isFailure) {
            val error = result.exceptionOrNull()
            view.onResult((error as? OzException)?.apiErrorCode ?: 30, null, error?.message)
        } else {
            view.onResult(-1, media, null)
        }
    }

    /**
     * fromDetection is true only from restart, and it just resets the existing tracker. Otherwise
     * a new secondary log context and tracker are created. The previous tracker is stopped only
     * after its replacement exists, and the new one is collected on the main dispatcher.
     */
    private fun startAction(fromDetection: Boolean = false) {
        val action = currentAction() ?: return

        if (fromDetection) {
            tracker?.reset()
            return
        }

        singleAttempts = 0
        val fid = UUID.randomUUID().toString()
        EventLogger.setSecondaryContext(fid)

        val newTracker = trackerFactory(
            context, config, action
        )
        tracker?.stop()
        tracker = newTracker
        sendActionStarted()

        trackerJob = scope.launch(Dispatchers.Main) {
            newTracker.observe { onDetection(it) }
        }
    }

    /**
     * Results that arrive while the screen is below STARTED are dropped entirely.
     */
    private fun onDetection(action: DetectionResult) {
        if (isStopped()) return
        when (action) {
            DetectionResult.Skipped -> Unit
            is DetectionResult.Hint -> {
                view.setFaceValid(false)
                view.showActionHint(action.title, action.subtitle)
            }
            DetectionResult.NoFace -> {
                view.setFaceValid(false)
                view.showHint(R.string.action_hint_no_face, null)
            }
            DetectionResult.Intermediate -> {
                view.setFaceValid(true)
                view.showHint(R.string.action_hint_OK_intermediate, null)
            }
            is DetectionResult.NotCentered -> {
                view.setFaceValid(false)
                if (currentAction() == OzAction.Scan) {
                    view.stopScanAnimation()
                }
                view.showHint(action.reason?.messageRes ?: R.string.action_hint_not_centered, null)
                view.setScale(tracker?.frameScale ?: 0.6f)
                stopCapture(false, action.reason?.description)
                uploadFailedVideo()
            }
            // For OneShot, Ok only logs completion and the media arrives later as a Shot. Other
            // actions hand over to the subclass through onFaceReady.
            DetectionResult.Ok -> {
                actionStartTime = System.currentTimeMillis()
                view.setFaceValid(true)
                currentAction()?.hint?.let { hint ->
                    view.showActionHint(hint.title, hint.subtitle)
                }
                view.setScale(tracker?.frameScale ?: 0.6f)
                if (currentAction() == OzAction.Scan) {
                    view.startScanAnimation()
                }
                if (currentAction() == OzAction.OneShot) {
                    sendActionCompleted()
                } else {
                    onFaceReady()
                }
            }
            is DetectionResult.Shot -> {
                val file = storage.zipBitmaps(context, listOf(action.frame))
                if (file != null) {
                    stopCapture(false)
                    val copy = MediaFiles.copy(context, file)
                    val shotSet = OzAbstractMedia.OzShotSet(
                        tag = OzMediaTag.VideoSelfieOneShot,
                        archivePath = copy.absolutePath,
                        hash = InternalUtils.hash(copy, decode(47007, 194, 7)),
                        md5hash = InternalUtils.hash(copy),
                        iat = InternalUtils.timeSlot(Date())
                    )
                    EventLogger.log(
                        tag,
                        decode(31676, 201, 30) + file.name + decode(0, 231, 8) + file.exists() +
                            decode(5763, 239, 7) + file.length() / 1024 + decode(0, 246, 3)
                    )
                    EventLogger.send(
                        LogEvent.EventType.MEDIA_CAPTURED,
                        LogEvent.Payload(
                            actions = actions.map { it.name },
                            attempts = attempts()
                        )
                    )
                    addMedia(shotSet)
                } else {
                    onDetection(DetectionResult.NotCentered())
                }
            }
            // A missing or empty recording counts as NotCentered. A count of 2 frames is also
            // rejected. A count of 0 (unknown, or API below 28) or a null count (metadata read
            // failed) is accepted.
            DetectionResult.VideoRecorded -> {
                val video = recordedVideo?.takeIf { it.exists() && it.length() > 0 }
                if (video != null) {
                    stopCapture(false)
                    val file = MediaFiles.copy(context, video)
                    val frames = videoInfo(file)?.frameCount
                    // Videos with fewer than three frames are treated as a failed attempt (0: the count is unknown)
                    if (frames != null && frames in 1..2) {
                        onDetection(DetectionResult.NotCentered())
                    } else {
                        addMedia(createVideo(file))
                    }
                } else {
                    onDetection(DetectionResult.NotCentered())
                }
            }
            DetectionResult.Completed -> view.onProgress(1.0f)
            // Stops the tracker and ends the session with the alignment-timeout code.
            DetectionResult.Timeout -> {
                tracker?.stop()
                view.onResult(OzLivenessResultCode.FACE_ALIGNMENT_TIMEOUT, null, null)
            }
            // With a single limit of 3, the third failure makes singleAttempts 3. Since 3 < 3 is
            // false, the session ends with ATTEMPTS_EXHAUSTED_ERROR. A missing limit becomes
            // Int.MAX_VALUE, so that counter never ends the session.
            DetectionResult.Failed -> {
                tracker?.reset()
                singleAttempts++
                commonAttempts++
                if (commonAttempts < (config.abFlags.attemptsCount?.common ?: Int.MAX_VALUE) &&
                    singleAttempts < (config.abFlags.attemptsCount?.single ?: Int.MAX_VALUE)
                ) {
                    stopCapture(false, decode(12133, 249, 7))
                    uploadFailedVideo()
                    view.onRetry()
                    return
                }
                view.onResult(OzLivenessResultCode.ATTEMPTS_EXHAUSTED_ERROR, null, null)
            }
            is DetectionResult.Error -> view.onResult(OzLivenessResultCode.ERROR, null, action.error.message)
            else -> Unit
        }
    }

    /**
     * Order matters: the media is stored and ACTION_END is logged for the current action before
     * nextAction moves the index.
     */
    private fun addMedia(item: OzAbstractMedia) {
        media.add(item)
        currentAction()?.let { sendActionEnd(it) }
        nextAction()
    }

    /**
     * Reads duration, bitrate and frame count through MediaMetadataRetriever, and two integers
     * from track 0 through MediaExtractor. It logs and sends them, then returns them. Any
     * exception yields null.
     */
    private fun videoInfo(file: File): LogEvent.Payload.VideoInfo? = runCatching {
        val checksum = InternalUtils.hash(file)
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(file.absolutePath)
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
        val bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
        // The frame count key is read only on API 28 and later; older devices report 0.
        val frameCount = if (Build.VERSION.SDK_INT >= 28) {
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toIntOrNull() ?: 0
        } else {
            0
        }
        val size = file.length()
        retriever.release()

        val extractor = MediaExtractor()
        extractor.setDataSource(file.absolutePath)
        val format = extractor.getTrackFormat(0)
        val firstTrackValue = format.getInteger(decode(14549, 396, 7))
        // The second track value is read only on API 23 and later, and is 0 otherwise.
        val secondTrackValue = if (Build.VERSION.SDK_INT >= 23) {
            format.getInteger(decode(0, 403, 5))
        } else {
            0
        }
        extractor.release()

        val info = LogEvent.Payload.VideoInfo(
            bitrate,
            "$duration" + decode(21284, 408, 3),
            FrameRecorder.selectedCodecName,
            frameCount,
            firstTrackValue,
            secondTrackValue,
            size
        )
        EventLogger.log(
            tag,
            decode(19377, 411, 27) + file.name + decode(0, 231, 8) + file.exists() +
                decode(5763, 239, 7) + file.length() / 1024 + decode(0, 246, 3)
        )
        EventLogger.send(
            LogEvent.EventType.MEDIA_CAPTURED,
            LogEvent.Payload(
                actions = actions.map { it.name },
                action = currentAction()?.name,
                attempts = attempts(),
                video = InternalUtils.gson().toJsonTree(info).asJsonObject,
                checksum = checksum
            )
        )
        info
    }.getOrNull()

    /**
     * Builds the video media, then tries to attach a best-shot frame. Without a tracker, or on any
     * error, the plain video is returned.
     */
    private fun createVideo(file: File): OzAbstractMedia {
        val video = OzAbstractMedia.OzVideo(
            tag = currentAction()?.ozMediaTag
                ?: OzMediaTag.Blank,
            videoPath = file.absolutePath,
            hash = InternalUtils.hash(file, decode(47007, 194, 7)),
            md5hash = InternalUtils.hash(file),
            iat = InternalUtils.timeSlot(Date()),
        )
        return runCatching {
            val spec = tracker ?: return video
            val timestamp = spec.bestShotTime

            val metadataRetriever = MediaMetadataRetriever()
            metadataRetriever.setDataSource(file.absolutePath)
            val videoDuration = metadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            // getFrameAtTime takes microseconds, so milliseconds are multiplied by 1000 and
            // clamped to the duration. A best shot at 1500 ms in a 1200 ms video asks for
            // 1,200,000 µs.
            val bitmap = metadataRetriever.getFrameAtTime(
                min(
                    timestamp * 1000, videoDuration * 1000
                )
            )
            metadataRetriever.release()

            if (bitmap != null) {
                return video.copy(bestShotPath = MediaFiles.saveBitmap(context, bitmap))
            }
            video
        }.getOrDefault(
            video
        )
    }

    protected fun sendActionFailed(message: String?) {
        EventLogger.send(
            LogEvent.EventType.ACTION_FAILED,
            LogEvent.Payload(
                actions = actions.map { it.name },
                action = currentAction()?.name,
                attempts = attempts(),
                message = message
            )
        )
    }

    /**
     * Logs the message with its stack trace, passes the throwable to the configured error callback
     * and ends the session. The code is 5 for an IllegalStateException whose message contains a
     * decoded text, and 3 otherwise. The message falls back to the class's simple name.
     */
    override fun onError(throwable: Throwable) {
        val message = "${throwable.message ?: ""}\n${throwable.stackTrace.joinToString(decode(0, 438, 1))}"
        EventLogger.log(tag, message)
        logger.logError(message)
        OzLivenessSDK.config.livenessErrorCallback?.onError(throwable)
        view.onResult(
            when {
                throwable is IllegalStateException &&
                    throwable.message?.contains(decode(0, 439, 12)) == true -> {
                    5
                }

                else -> {
                    3
                }
            },
            null,
            throwable.message ?: throwable.javaClass.simpleName
        )
    }

    companion object {
        private const val STRING_KEY = 7910279826231313210L
        private const val NAME_SEED = 53
        private val NAME_BYTES = byteArrayOf()

        /**
         * 648 characters read from a byte buffer. decode reads slices of it by offset and length.
         */
        private val table = CharArray(648).also {
            ByteBuffer.wrap("".toByteArray(charset(""))).asCharBuffer().get(it, 0, 648)
        }

        /**
         * Process-wide, so it is read and cleared by whichever controller starts first.
         */
        private var firstStart = true

        // The licence check a session started (registerCancelable), read by LicenseCheckCoroutine.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            (args[0] as LivenessController).licenseCheck

        /**
         * Logs only the action name, without the attempts or action list the other events carry.
         */
        private fun sendActionEnd(action: OzAction) {
            EventLogger.send(
                LogEvent.EventType.ACTION_END,
                LogEvent.Payload(action = action.name)
            )
        }

        // Restores a packed string from the character table
        private fun decode(key: Int, offset: Int, length: Int): String {
            // Two passes. The first maps each table character to a Long through one reflectively
            // found static method, then mixes it through a second method with its index,
            // STRING_KEY and key. The second pass narrows each Long to a Char. Both methods are
            // cached in ReflectionCache.values under fixed keys, so each lookup happens only once.
            try {
                val cursor = CipherState()
                val values = LongArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    val index = cursor.position
                    val methods = ReflectionCache.values
                    var toCode = methods[1590371688]
                    if (toCode == null) {
                        toCode = (ReflectionCache.loadClass(1076, 28929.toChar(), 52) as Class<*>)
                            .getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                        methods[1590371688] = toCode
                    }
                    val code = (toCode as Method).invoke(null, table[offset + index].code) as Long
                    var mix = methods[1287902093]
                    if (mix == null) {
                        // NAME_SEED and 3 is 53 and 3, which is 1, so the name is built from the
                        // arguments (1, 0, 0).
                        val seed = NAME_SEED and 3
                        mix = (ReflectionCache.loadClass(500, 35549.toChar(), 32) as Class<*>).getMethod(
                            methodName(seed, seed - 1, seed - 1),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[1287902093] = mix
                    }
                    values[index] = (mix as Method).invoke(null, code, index.toLong(), STRING_KEY, key) as Long
                    // The loop ends only because advance moves cursor.position forward.
                    advance(cursor)
                }
                val chars = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    chars[cursor.position] = values[cursor.position].toInt().toChar()
                    advance(cursor)
                }
                return String(chars)
            } catch (e: Throwable) {
                // Reflection wraps thrown exceptions, so their cause is rethrown when one exists.
                throw e.cause ?: e
            }
        }

        /**
         * Calls a cached static method with the cursor as both arguments. Both loops in decode
         * depend on this call moving the cursor forward.
         */
        private fun advance(cursor: CipherState) {
            val methods = ReflectionCache.values
            var step = methods[-1538419533]
            if (step == null) {
                step = (ReflectionCache.loadClass(166, 0.toChar(), 34) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
                methods[-1538419533] = step
            }
            (step as Method).invoke(null, cursor, cursor)
        }

        /**
         * Builds a name of 1 − size·4 bytes. The first byte is seed·2 + 108, and each following
         * byte subtracts the next NAME_BYTES entry, starting at 4 − shift·2. With size 0 the
         * length is 1, so it returns after the first byte without reading NAME_BYTES.
         */
        private fun methodName(seed: Int, shift: Int, size: Int): String {
            val length = 1 - size * 4
            var position = 4 - shift * 2
            var value = seed * 2 + 108
            val result = ByteArray(length)
            val last = length - 1
            var index = 0
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte is read as an unsigned value from 0 to 255 before becoming a Char.
                    return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                }
                val next = NAME_BYTES[position]
                index++
                position++
                value += -next
            }
        }
    }
}
