/*
 * Takes YUV_420_888 frames, either from an ImageReader surface or from Images handed in by the
 * caller, and wraps each one in a YuvFrameBuffer. Each frame goes first to the onFrame callback
 * and then, under a shared lock, to every registered Encoder. An Encoder configures a MediaCodec
 * video encoder, taken from the device's encoder list minus a banned set, and copies frames into
 * its input buffers. Its own drain thread writes the encoded output into an MPEG-4 file through
 * MediaMuxer. The encoders list is the shared state: an Encoder adds itself once its codec has
 * started and removes itself in stop, and release stops every Encoder before it closes the reader
 * and quits the handler thread. Format keys, thread names and device model names are produced at
 * run time by the companion's decoding helpers, which read static key state set in the companion's
 * init blocks.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.customization.OzConfig
import java.io.File
import java.lang.reflect.Method
import kotlin.concurrent.thread
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Receives YUV frames through an [ImageReader], hands them to [onFrame] and feeds
 * them to every active [Encoder], which writes them to a video file.
 */
class FrameRecorder(
    private val width: Int,
    private val height: Int,
    private val config: OzConfig,
    private val listenForFrames: Boolean,
    private val onFrame: (YuvFrameBuffer) -> Unit
) {
    /**
     * The thread name is built by decodeTable, and the handler thread is started only in init when
     * listenForFrames is true.
     */
    private val handlerThread: HandlerThread = run {
        val out = arrayOfNulls<Any>(1)
        // decodeTable returns nothing and leaves its result in out[0]. Every decoder in this class
        // hands back its string this way, which is why each call is followed by a cast of out[0].
        decodeTable(null, null, (ViewConfiguration.getKeyRepeatDelay() shr 16) + 127, "", out)
        HandlerThread((out[0] as String).intern())
    }
    /**
     * maxImages is 2, so the reader can hold at most two images at once. handleImage takes only
     * the latest image and closes it after use, which frees the slot for the next frame.
     */
    private val imageReader: ImageReader =
        ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2)
    /**
     * Guards encoders. Registration, removal and the per-frame encode loops all synchronize on
     * this one object, so no frame can be sent to an Encoder whose codec is being stopped.
     */
    private val lock: Any = Any()
    /**
     * Each Encoder adds itself at the end of its init and removes itself in stop. The list is read
     * and changed only while lock is held.
     */
    private val encoders: MutableList<Encoder> = ArrayList()

    /**
     * When listenForFrames is false, no listener is set and the thread is not started, so frames
     * reach the encoders only through onExternalImage.
     */
    init {
        if (listenForFrames) {
            handlerThread.start()
            // A single ByteCache is created here and passed to every reader callback. All of those
            // callbacks run on handlerThread.
            val buffers = YuvFrameBuffer.ByteCache()
            val recorder = this
            // The listener is bound to a Handler on handlerThread's looper. Image acquisition,
            // onFrame and every Encoder.encode for reader frames therefore run on that one thread,
            // in order.
            imageReader.setOnImageAvailableListener(
                ImageReader.OnImageAvailableListener { reader -> onImageAvailable(recorder, buffers, reader) },
                Handler(handlerThread.looper)
            )
        }
    }

    /**
     * Returns the ImageReader's input surface for a producer such as a camera to draw into. Frames
     * drawn there are consumed only if init started the listener.
     */
    fun getSurface(): Surface {
        val i = flowStateA + 55
        flowStateB = i % 128
        if (i % 2 != 0) {
            return imageReader.surface
        }
        imageReader.surface
        throw NullPointerException()
    }

    /**
     * The two keys add up to 0, so dispatch routes this call to handleExternalImage. The image is
     * not closed along that path, so the caller keeps ownership of it.
     */
    fun onExternalImage(image: Image) {
        dispatch(arrayOf<Any?>(this, image), -1778092992, 1778092992, System.identityHashCode(this))
    }

    /**
     * Building the Encoder configures and starts its codec, registers it for frames and starts its
     * drain thread. The returned Recording's stop undoes all of that. Any failure to choose or
     * configure a codec is thrown from here.
     */
    fun startRecording(
        file: File, optionalFormatValue: Int, formatValue: Int, orientationHint: Int?, handler: ErrorHandler
    ): Recording {
        // optionalFormatValue is applied only when it is positive. formatValue is always applied.
        // orientationHint may be null, in which case the muxer gets no hint.
        val encoder = Encoder(file, optionalFormatValue, formatValue, orientationHint, handler)
        val i2 = flowStateA + 19
        flowStateB = i2 % 128
        return encoder
    }

    /**
     * Stops every active Encoder while holding lock, so no frame can reach an Encoder after its
     * removal. Encoder.stop joins each drain thread, so this call blocks until every muxer has
     * been finalised.
     */
    fun release() {
        synchronized(lock) {
            // The loop iterates over a copy because Encoder.stop removes itself from encoders.
            // Iterating the live ArrayList while it shrinks would throw
            // ConcurrentModificationException.
            for (encoder in encoders.toList()) {
                encoder.stop()
            }
        }

        // A failure while closing the reader is swallowed, so the handler thread is still told to
        // quit.
        runCatching { imageReader.close() }

        // quit discards messages still pending on the looper, so queued image callbacks may never
        // run after release.
        handlerThread.quit()
    }

    /**
     * The handle a caller gets from startRecording. Its only operation, stop, finishes that one
     * recording and leaves the other recordings running.
     */
    interface Recording {
        fun stop()
    }

    /**
     * An inner class: it reads width, height, config, lock and encoders from the FrameRecorder
     * that created it. As an ErrorHandler it receives failures from both its encode calls and its
     * drain thread through onError.
     */
    inner class Encoder(
        file: File,
        optionalFormatValue: Int,
        formatValue: Int,
        orientationHint: Int?,
        private val errorHandler: ErrorHandler
    ) : Recording, ErrorHandler {
        /**
         * Written once during init and shared by two threads. The recorder's frame thread queues
         * input into it, and drainThread dequeues output from it.
         */
        private val codec: MediaCodec
        /**
         * True only when config.optimizeSemiPlanar is set and configure accepted the semi-planar
         * colour format. It selects the byte-copy branch in encode instead of the input-image
         * branch.
         */
        private val semiPlanar: Boolean
        /**
         * Started at the end of init. stop interrupts and joins it before the codec is stopped.
         */
        private val drainThread: Thread

        init {
            // The MIME type for the video format is decoded first. It is later read back from the
            // format to filter the encoder list.
            val out = arrayOfNulls<Any>(1)
            decodeFormatKey(
                (-16727451 - Color.rgb(0, 0, 0)).toChar(),
                ViewConfiguration.getTapTimeout() shr 16,
                8 - MotionEvent.axisFromString(""),
                out
            )
            // The frame size comes from the enclosing recorder, so every Encoder of one recorder
            // encodes at the ImageReader's width and height.
            val format = MediaFormat.createVideoFormat((out[0] as String).intern(), width, height)
            // A value of zero or less leaves this key unset, so the codec uses its own default for
            // it.
            if (optionalFormatValue > 0) {
                val out1 = arrayOfNulls<Any>(1)
                decodeFormatKey(
                    (40108 - Color.argb(0, 0, 0, 0)).toChar(),
                    (Process.myPid() shr 22) + 9,
                    ImageFormat.getBitsPerPixel(0) + 8,
                    out1
                )
                format.setInteger((out1[0] as String).intern(), optionalFormatValue)
            }
            val out2 = arrayOfNulls<Any>(1)
            decodeFormatKey(
                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46012).toChar(),
                15 - TextUtils.indexOf("", '0'),
                10 - KeyEvent.normalizeMetaState(0),
                out2
            )
            // Unlike the optional key above, this integer key is set even when formatValue is zero
            // or negative.
            format.setInteger((out2[0] as String).intern(), formatValue)
            val out3 = arrayOfNulls<Any>(1)
            decodeFormatKey(
                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 63664).toChar(),
                ImageFormat.getBitsPerPixel(0) + 27,
                View.MeasureSpec.getSize(0) + 16,
                out3
            )
            // This decoded key is always set to -1, whatever the caller passes.
            format.setInteger((out3[0] as String).intern(), -1)

            // Prefer the first known encoder of the video's type that is not banned for this device.
            val banned = dispatchBanned(
                arrayOf<Any?>(FrameRecorder.Companion, config), -1886215069, 1886215069,
                System.currentTimeMillis().toInt()
            ) as Set<String>
            // This is the same decoded MIME type that was passed to createVideoFormat.
            val mime = format.getString(MediaFormat.KEY_MIME)
            // REGULAR_CODECS lists only codecs suitable for ordinary use. The same list kind was
            // used to build encoderNames.
            val codecInfos = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            // The filter keeps the order of encoderNames and keeps only names that also appear
            // here and support this MIME type, compared case-insensitively. The order sets the
            // preference.
            val videoEncoders = encoderNames.filter { encoder ->
                codecInfos.any { it.name == encoder && it.supportedTypes.any { type -> type.equals(mime, true) } }
            }
            // Example: if videoEncoders is [A, B] and banned is {A}, B is chosen. If banned is {A,
            // B}, name is null and A is used anyway. If videoEncoders is empty, first() throws
            // NoSuchElementException out of the constructor.
            val name = (videoEncoders - banned).firstOrNull()
            // selectedCodecName is a companion property, so each new Encoder overwrites the value
            // seen by every recorder.
            selectedCodecName = name ?: videoEncoders.first()
            val codecName = selectedCodecName
            // createByCodecName throws if the codec cannot be instantiated. The Encoder is not
            // registered yet at that point, so nothing needs undoing.
            codec = MediaCodec.createByCodecName(codecName!!)

            // The colour format is chosen before configure. Only MediaCodec.CodecException
            // triggers the flexible fallback; any other exception from configure leaves the
            // constructor.
            semiPlanar = try {
                if (config.optimizeSemiPlanar) {
                    val keyOut = arrayOfNulls<Any>(1)
                    decodeFormatKey(
                        (8112 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                        42 - View.resolveSizeAndState(0, 0, 0),
                        11 - TextUtils.lastIndexOf("", '0', 0),
                        keyOut
                    )
                    // The colour-format key name is decoded just before use. The semi-planar
                    // format matches the byte layout that encode copies into the raw input buffer.
                    format.setInteger(
                        (keyOut[0] as String).intern(),
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                    )
                    // No surface and no crypto are given, so input must be supplied through input
                    // buffers or input images, which is what encode does.
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    true
                } else {
                    // Without the semi-planar option, the flexible YUV format is requested. encode
                    // then fills the codec's own input Image through fillFromImage.
                    val keyOut = arrayOfNulls<Any>(1)
                    decodeFormatKey(
                        ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 8112).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 42,
                        CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 12,
                        keyOut
                    )
                    format.setInteger(
                        (keyOut[0] as String).intern(),
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                    )
                    // If this configure throws a CodecException, the catch below configures the
                    // same flexible format a second time.
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    false
                }
            } catch (e: MediaCodec.CodecException) {
                // If the semi-planar configure is rejected, the encoder falls back to the flexible
                // colour format. A second failure propagates before the Encoder is registered.
                val keyOut = arrayOfNulls<Any>(1)
                decodeFormatKey(
                    (8111 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                    42 - TextUtils.getCapsMode("", 0, 0),
                    Process.getGidForName("") + 13,
                    keyOut
                )
                format.setInteger(
                    (keyOut[0] as String).intern(),
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                )
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                false
            }

            // The codec starts before the Encoder joins encoders, so encode never sees a codec
            // that has not started.
            codec.start()
            // From this point the frame thread may call encode concurrently with the rest of init.
            synchronized(lock) {
                encoders.add(this)
            }

            // The drain thread's name is decoded here.
            val nameOut = arrayOfNulls<Any>(1)
            decodeFormatKey(
                (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1).toChar(),
                55 - SystemClock.uptimeMillis().compareTo(0L),
                22 - SystemClock.elapsedRealtime().compareTo(0L),
                nameOut
            )
            // thread() starts the thread immediately. It runs until stop interrupts it or an
            // exception ends its loop.
            drainThread = thread(name = (nameOut[0] as String).intern()) {
                // A single BufferInfo is reused for every dequeue. Its offset, size, timestamp and
                // flags describe the buffer most recently returned.
                val info = MediaCodec.BufferInfo()
                // The muxer stays null until the first real sample arrives. By then
                // codec.outputFormat holds the final format, which addTrack needs. If no sample is
                // ever produced, no muxer is created for the file.
                var muxerTrack: Pair<MediaMuxer, Int>? = null
                try {
                    // Thread.interrupted clears the flag as it tests it, so one interrupt from
                    // stop ends the loop on its next pass.
                    while (!Thread.interrupted()) {
                        // The timeout is in microseconds, so the loop rechecks the interrupt about
                        // every 10 µs. Negative results such as try-again or format-changed are
                        // ignored.
                        val outputIndex = codec.dequeueOutputBuffer(info, 10L)
                        if (outputIndex >= 0) {
                            try {
                                val flags = info.flags
                                // Codec-config and end-of-stream buffers are not written as
                                // samples. The config data already reaches the muxer through
                                // outputFormat in addTrack, and the finally block still releases
                                // these buffers.
                                if ((flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 &&
                                    (flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
                                ) {
                                    if (muxerTrack == null) {
                                        // Opening the muxer creates or overwrites the file at this
                                        // path. Exactly one track is added to it.
                                        val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                                        // The orientation hint has to be set before muxer.start,
                                        // which is why it is applied right after the muxer is
                                        // constructed.
                                        if (orientationHint != null) {
                                            muxer.setOrientationHint(orientationHint)
                                        }
                                        // The track must be added before start. After start, the
                                        // muxer accepts only writeSampleData calls for this track
                                        // index.
                                        val track = muxer.addTrack(codec.outputFormat)
                                        muxer.start()
                                        muxerTrack = Pair(muxer, track)
                                    }
                                    val (muxer, track) = muxerTrack
                                    // writeSampleData reads offset, size, presentation time and
                                    // flags from info, so info must still describe this same
                                    // outputIndex.
                                    val outputBuffer = codec.getOutputBuffer(outputIndex)!!
                                    muxer.writeSampleData(track, outputBuffer, info)
                                }
                            } finally {
                                // Every dequeued output buffer is handed back, even when writing
                                // fails. false means it is not rendered to a surface.
                                codec.releaseOutputBuffer(outputIndex, false)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, including one in the muxer, ends draining and is reported
                    // through onError. Control then falls through to the muxer cleanup below.
                    onError(e)
                }

                // Only a muxer that was created is stopped and released. Failures in either step
                // are ignored, so both are always attempted.
                muxerTrack?.let { (muxer) ->
                    runCatching { muxer.stop() }
                    runCatching { muxer.release() }
                }
            }
        }

        /**
         * Runs on the frame thread while lock is held. If no input buffer frees up within 10 µs,
         * the frame is dropped for this Encoder. Exceptions go to onError rather than to the
         * caller, so the loop in handleImage carries on to the other encoders.
         */
        fun encode(frame: YuvFrameBuffer) {
            try {
                val index = codec.dequeueInputBuffer(10L)
                if (index >= 0) {
                    val i = encoderFlowA + 91
                    encoderFlowB = i % 128
                    if (i % 2 == 0) {
                        throw NullPointerException()
                    }
                    // The semi-planar path copies raw bytes into the codec's ByteBuffer. The
                    // flexible path writes into the codec's input Image instead.
                    if (semiPlanar) {
                        val inputBuffer = codec.getInputBuffer(index)!!
                        // The position is read before any put. It becomes the offset passed to
                        // queueInputBuffer, so the queued range starts where the copy began.
                        val position = inputBuffer.position()
                        val bytes = frame.outputBytes()
                        if (frame.isUvInterleaved()) {
                            val i1 = encoderFlowA + 45
                            encoderFlowB = i1 % 128
                            val i2 = i1 % 2
                            if (i2 == 0) {
                                inputBuffer.put(bytes, 0, (bytes.size ushr 3) / 2)
                                ImagePlaneUtils.writePairsSwapped(inputBuffer, bytes, bytes.size shr 2 shr 3, bytes.size - 66)
                            } else {
                                // Copies the first two thirds of the bytes unchanged and hands the
                                // rest to writePairsSwapped. Example for 640x480: bytes.size is
                                // 460800, so 307200 bytes are put, and writePairsSwapped starts at
                                // 307200 with a last argument of 76800.
                                inputBuffer.put(bytes, 0, bytes.size * 2 / 3)
                                ImagePlaneUtils.writePairsSwapped(inputBuffer, bytes, bytes.size * 2 / 3, bytes.size / 6)
                            }
                        } else {
                            // Non-interleaved frame bytes go into the buffer exactly as they are.
                            inputBuffer.put(bytes)
                        }
                        // The queued size is bytes.size for both the interleaved and plain copies.
                        // The timestamp is in microseconds, and flags are 0 because no
                        // end-of-stream is ever queued here.
                        codec.queueInputBuffer(index, position, bytes.size, frame.timestampMicros(), 0)
                    } else {
                        val inputBuffer = codec.getInputBuffer(index)!!
                        val position = inputBuffer.position()
                        // getInputImage returns a writable Image in the codec's own layout, so the
                        // frame can copy its planes with the correct strides.
                        val inputImage = codec.getInputImage(index)
                        if (inputImage != null) {
                            frame.fillFromImage(inputImage)
                            // The size is a 4:2:0 frame's byte count: the full-size Y plane plus
                            // half that again for chroma. Example: 640×480×3/2 = 460800.
                            val size = frame.imageWidth() * frame.imageHeight() * 3 / 2
                            codec.queueInputBuffer(index, position, size, frame.timestampMicros(), 0)
                        } else {
                            // With no input Image, the buffer is queued with a size of 0. That
                            // returns it to the codec without adding any frame data.
                            codec.queueInputBuffer(index, 0, 0, frame.timestampMicros(), 0)
                            val i1 = encoderFlowB + 113
                            encoderFlowA = i1 % 128
                        }
                    }
                }
            } catch (e: Exception) {
                onError(e)
            }
        }

        /**
         * Reached from encode on the frame thread and from the drain thread. The external handler
         * is told first, and then a boolean preference under a decoded key is set to true.
         */
        override fun onError(e: Throwable) {
            val i = encoderFlowA + 39
            encoderFlowB = i % 128
            errorHandler.onError(e)
            val out = arrayOfNulls<Any>(1)
            decodeShifted(
                48 - View.resolveSizeAndState(0, 0, 0),
                true,
                TextUtils.getTrimmedLength("") + 231,
                42 - SystemClock.uptimeMillis().compareTo(0L),
                "",
                out
            )
            // The decoded key and the value true are passed packed in an array.
            SdkPreferences.putBooleanPacked(
                arrayOf<Any?>((out[0] as String).intern(), true), 720098990, -720098990,
                System.currentTimeMillis().toInt()
            )
            val i5 = encoderFlowB + 45
            encoderFlowA = i5 % 128
        }

        /**
         * remove returns true only the first time, so repeated stop calls, and release after stop,
         * do nothing. Because removal happens under lock, no encode on this codec is in progress
         * or can start once it returns.
         */
        override fun stop() {
            val removed = synchronized(lock) {
                encoders.remove(this)
            }
            if (removed) {
                // Join waits until the drain thread has stopped and released its muxer. Only after
                // that are the codec's stop and release called.
                drainThread.interrupt()
                drainThread.join()
                // Failures while stopping or releasing the codec are ignored, so release is
                // attempted even when stop throws.
                runCatching { codec.stop() }
                runCatching { codec.release() }
            }
        }
    }

    /**
     * Holds state shared by every recorder: the list of encoder names, the selected codec name,
     * three groups of key data for the decoders, and small counters.
     */
    companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        private var useChars = false
        private var tableShift = 0
        private var streamKey = 0L
        private var useBytes = false
        private var charTable: CharArray? = null
        private var cipherStepA = 0
        private var cipherStepB = 0
        /**
         * flowStateA and flowStateB are counters. The % 128 updates in getSurface, startRecording
         * and the init blocks keep them in 0..127.
         */
        private var flowStateA = 0
        private var flowStateB = 0

        /**
         * Companion property initialisers and init blocks run in the order they appear. This block
         * therefore sets the cipher state before staticLabel's initializer calls decodeKeyed.
         */
        init {
            initKeys()
            cipherStepA = 0
            cipherStepB = 1
            flowStateA = 0
            flowStateB = 1
            initCipher()
        }

        /**
         * Computed once, during companion initialisation, through decodeKeyed.
         */
        private val staticLabel: String = run {
            val out = arrayOfNulls<Any>(1)
            decodeKeyed("", View.resolveSizeAndState(0, 0, 0), out)
            (out[0] as String).intern()
        }

        /**
         * Built once, from every REGULAR_CODECS entry whose isEncoder is true, in the list's
         * order. Encoder uses this order as its preference when it picks a codec.
         */
        val encoderNames: List<String> = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .asSequence()
            .filter { it.isEncoder }
            .map { it.name }
            .toList()
            get() {
                val i = codecFlowB + 77
                codecFlowA = i % 128
                val list = field
                if (i % 2 == 0) {
                    return list
                }
                throw ArithmeticException("/ by zero")
            }

        /**
         * Starts as an empty string and is then set to the codec name chosen by the most recent
         * Encoder.
         */
        var selectedCodecName: String? = ""
            get() {
                val i = codecFlowA + 125
                codecFlowB = i % 128
                val name = field
                val i2 = codecFlowB + 55
                codecFlowA = i2 % 128
                if (i2 % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return name
            }
            set(value) {
                val i = codecFlowA + 31
                codecFlowB = i % 128
                field = value
                val i2 = codecFlowB + 111
                codecFlowA = i2 % 128
                if (i2 % 2 != 0) {
                    throw NullPointerException()
                }
            }

        init {
            val i = flowStateB + 47
            flowStateA = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * The second group of key data, read by decodeRotor, decodeStream and decodeMethodName.
         * codecFlowA and codecFlowB are 0..127 counters used by the property accessors and the
         * banned-encoder lookup.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var codecStepA = 0
        private var codecStepB = 0
        private var codecFlowA = 0
        private var codecFlowB = 0
        private var rotorChar = '\u0000'
        private var rotorKey = 0L
        private var rotorMask = 0
        private var streamMask = 0L

        /**
         * Sets the second group's table bytes through initNameKeys, then fixed seeds for
         * decodeRotor and decodeStream.
         */
        init {
            initNameKeys()
            codecStepA = 0
            codecStepB = 1
            codecFlowA = 0
            codecFlowB = 1
            rotorChar = '\ubf55'
            rotorKey = 3256603884520914773L
            rotorMask = -1365044206
            streamMask = -4795208932837366515L
        }

        /**
         * The third group, read by decodeFormatKey, decodeShifted and decodeEncoderName.
         * encoderFlowA and encoderFlowB are counters updated by encode, onError and trackTiming.
         */
        private var encoderNameBytes: ByteArray? = null
        private var encoderNameSeed = 0
        private var encoderStepA = 0
        private var encoderStepB = 0
        private var encoderFlowA = 0
        private var encoderFlowB = 0
        private var formatKey = 0L
        private var formatTable: CharArray? = null
        private var shiftKey = 0

        /**
         * Must run before any Encoder is built, because Encoder's init decodes its format keys
         * from formatKey and formatTable.
         */
        init {
            initEncoderKeys()
            encoderStepA = 0
            encoderStepB = 1
            encoderFlowA = 0
            encoderFlowB = 1
            formatKey = 9030701802190330049L
            formatTable = charArrayOf()
            shiftKey = -789469564
        }

        /**
         * Runs on handlerThread for each image-available event. The keys add up to 1 (1283203275 +
         * (-1283203274)), so dispatch picks handleImage.
         */
        private fun onImageAvailable(recorder: FrameRecorder, buffers: YuvFrameBuffer.ByteCache, reader: ImageReader) {
            dispatch(arrayOf<Any?>(recorder, buffers, reader), 1283203275, -1283203274, System.currentTimeMillis().toInt())
        }

        // Routes to the reader callback or to the external-image path depending on the keys.
        fun dispatch(args: Array<Any?>, keyA: Int, keyB: Int, salt: Int): Any? {
            // The sum below reduces to keyA + keyB for any salt. b&(s|a) plus b&~a&~s gives b, and
            // a&~b plus a&b gives a, so the whole is −445(a+b) + 446(a+b) = a+b. A sum of 1
            // selects handleImage; any other sum, such as 0 from onExternalImage, selects
            // handleExternalImage.
            val notA = keyA.inv()
            val notB = keyB.inv()
            val neither = (notA or notB).inv()
            return if (keyA * -445 + keyB * -445 + ((salt.inv() or notB).inv() or neither) * 446 +
                ((keyA or notB or salt).inv() or (keyB or notA).inv()) * 446 + neither * 446 != 1
            ) handleExternalImage(args) else handleImage(args)
        }

        /**
         * Expects args as recorder, ByteCache, reader. acquireLatestImage skips older queued
         * images and returns null when none is ready, in which case nothing happens. onFrame runs
         * outside the lock and before the encoders; encoding then runs under it.
         */
        private fun handleImage(args: Array<Any?>): Any? {
            val recorder = args[0] as FrameRecorder
            val buffers = args[1] as YuvFrameBuffer.ByteCache
            val reader = args[2] as ImageReader
            val image = reader.acquireLatestImage()
            if (image != null) {
                val frame = YuvFrameBuffer(image, recorder.config, buffers)
                recorder.onFrame(frame)
                synchronized(recorder.lock) {
                    for (encoder in recorder.encoders) {
                        encoder.encode(frame)
                    }
                }
                // The image is closed only after onFrame and every encoder have used the frame
                // built from it. Closing frees one of the reader's two slots.
                image.close()
            }
            return null
        }

        /**
         * Expects args as recorder, image. The frame is built without a ByteCache, and the image
         * is left open for the caller to close.
         */
        private fun handleExternalImage(args: Array<Any?>): Any? {
            val recorder = args[0] as FrameRecorder
            val image = args[1] as Image
            val frame = YuvFrameBuffer(image, recorder.config)
            recorder.onFrame(frame)
            synchronized(recorder.lock) {
                for (encoder in recorder.encoders) {
                    encoder.encode(frame)
                }
            }
            return null
        }

        /**
         * keyA, keyB and salt are not read. args[1] must be the config, because computeBanned
         * casts it.
         */
        fun dispatchBanned(args: Array<Any?>, keyA: Int, keyB: Int, salt: Int): Any? {
            return computeBanned(args)
        }

        /**
         * Returns the banned-encoder set from bannedEncoders, with codecFlowA and codecFlowB
         * updated around the call.
         */
        private fun computeBanned(args: Array<Any?>): Any? {
            val config = args[1] as OzConfig
            val i = codecFlowA + 17
            codecFlowB = i % 128
            val divide = i % 2 == 0
            val set = bannedEncoders(config)
            if (divide) {
                throw ArithmeticException("/ by zero")
            }
            val i2 = codecFlowB + 41
            codecFlowA = i2 % 128
            return set
        }

        // Encoders that must not be used on the current device model, plus the configured ones.
        private fun bannedEncoders(config: OzConfig): Set<String> {
            // Build.MODEL is the device's model string, and every check below compares against it.
            val model = Build.MODEL
            // true when the model equals one of several decoded names. The hash switch only
            // narrows the candidates, and the string equality confirms the match, because
            // different strings can share a hashCode.
            val knownModel = run {
                if (model != null) {
                    // Each branch decodes one candidate name and returns true only on an exact
                    // match. Otherwise control falls through to the final comparison after the
                    // when.
                    when (model.hashCode()) {
                        -401694077 -> {
                            val out = arrayOfNulls<Any>(1)
                            decodeRotor(
                                "", -1 - KeyEvent.getModifierMetaStateMask().toByte(), "", "",
                                (KeyEvent.getMaxKeyCode() shr 16).toChar(), out
                            )
                            if (model == (out[0] as String).intern()) {
                                return@run true
                            }
                        }
                        -399161842 -> {
                            val out = arrayOfNulls<Any>(1)
                            decodeRotor(
                                "", TextUtils.getTrimmedLength(""), "", "",
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(), out
                            )
                            if (model == (out[0] as String).intern()) {
                                return@run true
                            }
                        }
                        -399161840 -> {
                            val out = arrayOfNulls<Any>(1)
                            decodeRotor(
                                "", Process.getGidForName("") + 1, "", "",
                                View.MeasureSpec.getMode(0).toChar(), out
                            )
                            if (model == (out[0] as String).intern()) {
                                return@run true
                            }
                            val i1 = codecFlowA + 101
                            codecFlowB = i1 % 128
                        }
                        -398985016 -> {
                            val out = arrayOfNulls<Any>(1)
                            decodeRotor(
                                "", -1 - TextUtils.lastIndexOf("", '0', 0, 0), "", "",
                                (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toChar(), out
                            )
                            if (model == (out[0] as String).intern()) {
                                return@run true
                            }
                        }
                    }
                }
                // If no hash case matched, this last exact comparison decides knownModel.
                val out = arrayOfNulls<Any>(1)
                decodeStream("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 20071, out)
                model == (out[0] as String).intern()
            }

            // A known model gets no model-specific bans. Only the configured list applies to it.
            val set: Set<String> = if (knownModel) {
                emptySet()
            } else {
                val out = arrayOfNulls<Any>(1)
                decodeRotor(
                    "", -1461037529 - TextUtils.indexOf("", "", 0), "", "",
                    ExpandableListView.getPackedPositionType(0L).toChar(), out
                )
                // One particular model bans a single decoded encoder name. Which name is decoded
                // depends on the parity of codecFlowB + 67.
                if (model == (out[0] as String).intern()) {
                    val i1 = codecFlowB + 67
                    codecFlowA = i1 % 128
                    val out2 = arrayOfNulls<Any>(1)
                    if (i1 % 2 != 0) {
                        decodeStream("", SystemClock.uptimeMillis().compareTo(1L) + 8646, out2)
                    } else {
                        decodeStream("", SystemClock.uptimeMillis().compareTo(0L) + 32706, out2)
                    }
                    setOf((out2[0] as String).intern())
                } else {
                    val out2 = arrayOfNulls<Any>(1)
                    decodeStream("", Color.argb(0, 0, 0, 0) + 33757, out2)
                    // Regex.matches requires the whole model string to match. A matching model
                    // gets no bans; any other model bans one decoded name.
                    val regex = Regex((out2[0] as String).intern())
                    if (regex.matches(model)) {
                        emptySet()
                    } else {
                        val out3 = arrayOfNulls<Any>(1)
                        decodeStream("", 29717 - (ViewConfiguration.getLongPressTimeout() shr 16), out3)
                        setOf((out3[0] as String).intern())
                    }
                }
            }
            // The configured encodersBanned are always added. Set union removes duplicates between
            // the two sources.
            return set + config.encodersBanned
        }

        /**
         * Sends one of two codes to StatusCodeTracker, chosen by the parity of encoderFlowA + 107.
         * For example, with encoderFlowA 0 the sum is 107, which is odd, so 203 is sent.
         */
        fun trackTiming(first: Long, second: Long) {
            val i = encoderFlowA + 107
            encoderFlowB = i % 128
            val code = if (i % 2 == 0) 28858 else 203
            StatusCodeTracker.send(code)
            val i2 = encoderFlowA + 107
            encoderFlowB = i2 % 128
        }

        /**
         * Sets the byte table and seed read by decodeName.
         */
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 90
        }

        /**
         * useBytes and useChars choose which input decodeTable reads. tableShift and streamKey
         * feed the shift in decodeTable and the stream in decodeKeyed.
         */
        private fun initCipher() {
            useChars = true
            useBytes = true
            tableShift = -1725735409
            charTable = charArrayOf()
            streamKey = 1500512167745423294L
        }

        /**
         * Sets nameBytes, which decodeMethodName and decodeRotor both read.
         */
        private fun initNameKeys() {
            nameBytes = byteArrayOf()
            nameSeed = 133
        }

        /**
         * Sets encoderNameBytes, which decodeEncoderName reads.
         */
        private fun initEncoderKeys() {
            encoderNameBytes = byteArrayOf()
            encoderNameSeed = 243
        }

        // Decodes an obfuscated string through a substitution table and cached reflective helpers.
        private fun decodeTable(chars: String?, indices: IntArray?, offset: Int, encoded: String?, out: Array<Any?>) {
            // Every reflective call below wraps failures in InvocationTargetException. The catch
            // rethrows the underlying cause so that callers see the real exception.
            try {
                var bytes: ByteArray? = null
                if (encoded != null) {
                    val i1 = cipherStepB + 107
                    cipherStepA = i1 % 128
                    bytes = encoded.toByteArray(charset(""))
                }
                val encodedChars = chars?.toCharArray()
                val cursor = CipherState()
                // When charTable is set, each of its characters is first mapped through a cached
                // reflective method, and the mapped copy is used as the lookup table.
                var table = charTable
                if (table != null) {
                    val i1 = cipherStepA + 87
                    cipherStepB = i1 % 128
                    val length = table.size
                    val decoded = CharArray(length)
                    var position = 0
                    while (position < length) {
                        val i4 = cipherStepB + 1
                        cipherStepA = i4 % 128
                        if (i4 % 2 != 0) {
                            val c = table[position]
                            val cache = ReflectionCache.values
                            // The Method is looked up once and stored in ReflectionCache.values
                            // under a fixed key. Later calls reuse it without another reflective
                            // lookup.
                            var charMethod = cache[1036329534]
                            if (charMethod == null) {
                                val cls = ReflectionCache.loadClass(
                                    Drawable.resolveOpacity(0, 0) + 469,
                                    (Color.green(0) + 19882).toChar(),
                                    31 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0x30, 0, name)
                                charMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(1036329534, charMethod)
                            }
                            decoded[position] = (charMethod as Method).invoke(null, c.code) as Char
                            position += 0
                        } else {
                            val c = table[position]
                            val cache = ReflectionCache.values
                            var charMethod = cache[1036329534]
                            if (charMethod == null) {
                                val cls = ReflectionCache.loadClass(
                                    469 - TextUtils.getTrimmedLength(""),
                                    (Color.green(0) + 19882).toChar(),
                                    SystemClock.uptimeMillis().compareTo(0L) + 30
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0x30, 0, name)
                                charMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(1036329534, charMethod)
                            }
                            decoded[position] = (charMethod as Method).invoke(null, c.code) as Char
                            position++
                        }
                    }
                    table = decoded
                }

                // The shift Method is cached the same way, and it is applied to tableShift once
                // per call. The result is subtracted from every output character.
                val cache = ReflectionCache.values
                var shiftMethod = cache[478997819]
                if (shiftMethod == null) {
                    shiftMethod = (ReflectionCache.loadClass(
                        SystemClock.elapsedRealtimeNanos().compareTo(0L) + 32,
                        (Process.myPid() shr 22).toChar(),
                        54 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache.put(478997819, shiftMethod)
                }
                val shift = (shiftMethod as Method).invoke(null, tableShift) as Int

                // useBytes is checked first, so it takes precedence over useChars. Output index i
                // reads input position length−1−i, which reverses the order; for length 3, index 0
                // reads bytes[2]. Each output character is table[b + offset] − shift.
                if (useBytes) {
                    val i1 = cipherStepB + 41
                    cipherStepA = i1 % 128
                    cursor.length = bytes!!.size
                    val result = CharArray(cursor.length)
                    cursor.index = 0
                    while (true) {
                        val index = cursor.index
                        var remaining = cursor.length
                        if (index >= remaining) {
                            out[0] = String(result)
                            return
                        }
                        remaining--
                        result[index] = (table!![bytes[remaining - index] + offset].code - shift).toChar()
                        // The cursor is advanced through a cached reflective call rather than by
                        // index++. The loop ends when cursor.index reaches cursor.length.
                        var advanceMethod = cache[728939344]
                        if (advanceMethod == null) {
                            advanceMethod = (ReflectionCache.loadClass(
                                199 - TextUtils.indexOf("", '0'),
                                (1 - ViewConfiguration.getScrollFriction().compareTo(0.0f)).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 44
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(728939344, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    }
                }

                // Also reads the input in reverse, but subtracts offset from the character code
                // before the table lookup.
                if (useChars) {
                    cursor.length = encodedChars!!.size
                    val result = CharArray(cursor.length)
                    cursor.index = 0
                    while (true) {
                        val index = cursor.index
                        var remaining = cursor.length
                        if (index >= remaining) {
                            out[0] = String(result)
                            return
                        }
                        remaining--
                        result[index] = (table!![encodedChars[remaining - index].code - offset].code - shift).toChar()
                        var advanceMethod = cache[728939344]
                        if (advanceMethod == null) {
                            advanceMethod = (ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0') + 201,
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                AndroidCharacter.getMirror('0').code - 4
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(728939344, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                        val i1 = cipherStepB + 107
                        cipherStepA = i1 % 128
                    }
                }

                // Reached only when neither flag is set. It reads an int index array in reverse,
                // with offset subtracted.
                cursor.length = indices!!.size
                val result = CharArray(cursor.length)
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    var remaining = cursor.length
                    if (index >= remaining) {
                        break
                    }
                    remaining--
                    result[index] = (table!![indices[remaining - index] - offset].code - shift).toChar()
                    index++
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string with a keyed character stream.
        private fun decodeKeyed(encoded: String?, seed: Int, out: Array<Any?>) {
            // Failures from the reflective calls are rethrown as their cause.
            try {
                val chars: CharArray?
                if (encoded != null) {
                    val i1 = cipherStepB + 91
                    cipherStepA = i1 % 128
                    chars = encoded.toCharArray()
                    val i3 = cipherStepA + 41
                    cipherStepB = i3 % 128
                } else {
                    chars = null
                }
                val cursor = CipherState()
                // permute returns a char array whose first four entries act as a key. Decoding
                // starts at index 4, and those four entries are left out of the result.
                val decoded = SymbolPermutation.permute(streamKey xor -0x13fe43907a0ae804L, chars, seed)
                cursor.position = 4
                while (true) {
                    val position = cursor.position
                    if (position >= decoded.size) {
                        out[0] = String(decoded, 4, decoded.size - 4)
                        return
                    }
                    val i1 = cipherStepB + 31
                    cipherStepA = i1 % 128
                    cursor.offset = position - 4
                    val offset = cursor.offset
                    // Each character is XORed with key entry position % 4. Positions 4 and 8 mix
                    // with decoded[0], and position 5 with decoded[1]. Only entries from index 4
                    // on are overwritten, so the four key entries never change.
                    val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                    val cache = ReflectionCache.values
                    var charMethod = cache[-1093063484]
                    if (charMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            1828 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                            (48909 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            40 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        charMethod = cls.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType
                        )
                        cache.put(-1093063484, charMethod)
                    }
                    // The mixed value, its offset from the start of the payload and streamKey are
                    // combined by a cached reflective method into the output character.
                    decoded[position] = (charMethod as Method).invoke(null, mixed, offset.toLong(), streamKey) as Char
                    var advanceMethod = cache[-171301195]
                    if (advanceMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 2599,
                            (Color.argb(0, 0, 0, 0) + 3353).toChar(),
                            40 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-171301195, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Builds a byte string of length 1 − 3×lengthKey, starting from 115 − valueKey and
         * subtracting successive keyBytes entries. The bytes are read as ISO-8859-1, which maps
         * each byte to exactly one character. With lengthKey 0 the length is 1, so one byte is
         * stored and the method returns before keyBytes is read.
         */
        private fun decodeName(lengthKey: Int, valueKey: Int, offsetKey: Short, out: Array<Any?>) {
            val bytes = keyBytes
            var position = 4 - offsetKey * 4
            val length = 1 - lengthKey * 3
            var value = 115 - valueKey
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            if (bytes == null) {
                value = -value + position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val b = bytes!![position]
                position++
                value = -b + value
                index = next
            }
        }

        // Decodes an obfuscated string with a rotor driven by cached reflective helpers.
        private fun decodeRotor(key: String?, shift: Int, encoded: String?, table: String?, seedChar: Char, out: Array<Any?>) {
            // key, encoded and table must be non-null, because each is forced with !!. The rotor
            // and the key are worked on as copies, so the caller's strings are left unchanged.
            try {
                var step = codecStepB
                val i2 = step + 107
                codecStepA = i2 % 128
                val tableChars: CharArray?
                if (table != null) {
                    step += 87
                    codecStepA = step % 128
                    tableChars = table.toCharArray()
                } else {
                    tableChars = null
                }
                val encodedChars = encoded?.toCharArray()
                val keyChars = key?.toCharArray()
                val cursor = CipherState()
                val length = tableChars!!.size
                val rotor = CharArray(length)
                val keyLength = keyChars!!.size
                val keyCopy = CharArray(keyLength)
                System.arraycopy(tableChars, 0, rotor, 0, length)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
                // Before the loop, the first rotor character is XORed with seedChar and the key's
                // third character is offset by shift.
                rotor[0] = (rotor[0].code xor seedChar.code).toChar()
                keyCopy[2] = (keyCopy[2].code + shift).toChar()
                val resultLength = encodedChars!!.size
                val result = CharArray(resultLength)
                cursor.index = 0
                while (cursor.index < resultLength) {
                    val cache = ReflectionCache.values
                    var firstMethod = cache[1666896512]
                    if (firstMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            1577 - Color.red(0),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            Color.green(0) + 67
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        firstMethod = cls.getMethod(name[0] as String, Any::class.java)
                        cache.put(1666896512, firstMethod)
                    }
                    // first and second are two index values taken from the cursor by cached
                    // reflective methods. They choose which key and rotor entries are updated at
                    // this step.
                    val first = (firstMethod as Method).invoke(null, cursor) as Int
                    var secondMethod = cache[-996840751]
                    if (secondMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 3113,
                            (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            45 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 2, name)
                        secondMethod = cls.getMethod(name[0] as String, Any::class.java)
                        cache.put(-996840751, secondMethod)
                    }
                    val second = (secondMethod as Method).invoke(null, cursor) as Int

                    val rotorValue = rotor[cursor.index % 4].code * 32718
                    val keyChar = keyCopy[first]
                    var stepMethod = cache[740857616]
                    if (stepMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 1331,
                            (TextUtils.indexOf("", "") + 31582).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 42
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 3, name)
                        stepMethod = cls.getMethod(
                            name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache.put(740857616, stepMethod)
                    }
                    (stepMethod as Method).invoke(null, cursor, rotorValue, keyChar.code)

                    val secondValue = rotor[second].code * 32718
                    val keyChar2 = keyCopy[first]
                    var mixMethod = cache[1084151365]
                    if (mixMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            Color.rgb(0, 0, 0) + 16778468,
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 36
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, nameBytes!!.size.toByte().toInt(), name)
                        mixMethod = cls.getMethod(
                            name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache.put(1084151365, mixMethod)
                    }
                    // Updates the key entry at second from the rotor value and the key character
                    // at first. The rotor entry at second then takes the value the step method
                    // left in cursor.value.
                    keyCopy[second] = (mixMethod as Method).invoke(null, secondValue, keyChar2.code) as Char
                    rotor[second] = cursor.value
                    val index = cursor.index
                    val encodedChar = encodedChars[index]
                    // The output character is the updated rotor entry XORed with the encoded
                    // character and with three constants derived from rotorKey, rotorMask and
                    // rotorChar.
                    val mixed = (rotor[second].code xor encodedChar.code).toLong() xor (rotorKey xor 0x2d31c7fa8f06bf55L)
                    result[index] = (
                        (rotorMask.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toLong() xor mixed xor
                            (rotorChar.code.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toChar().code.toLong()
                        ).toInt().toChar()
                    cursor.index = index + 1
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string from a stream of values computed by cached reflective helpers.
        private fun decodeStream(encoded: String?, seed: Int, out: Array<Any?>) {
            // Works in two passes. The first turns every input character into a long through a
            // cached reflective method seeded by cursor.seed, and the second truncates each long
            // to a character.
            try {
                val i = codecStepA + 85
                codecStepB = i % 128
                val chars = encoded?.toCharArray()
                val cursor = CipherState()
                cursor.seed = seed
                val length = chars!!.size
                val values = LongArray(length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    if (index >= chars.size) {
                        val result = CharArray(length)
                        cursor.index = 0
                        while (true) {
                            val index2 = cursor.index
                            if (index2 >= chars.size) {
                                out[0] = String(result)
                                return
                            }
                            val i2 = codecStepA + 29
                            codecStepB = i2 % 128
                            if (i2 % 2 == 0) {
                                result[index2] = values[index2].toInt().toChar()
                                val cache = ReflectionCache.values
                                var advanceMethod = cache[1673067087]
                                if (advanceMethod == null) {
                                    val cls = ReflectionCache.loadClass(
                                        3073 - Color.argb(0, 0, 0, 0),
                                        (AudioTrack.getMinVolume().compareTo(0.0f) + 47205).toChar(),
                                        39 - TextUtils.getTrimmedLength("")
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(0, 0, 0xa, name)
                                    advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache.put(1673067087, advanceMethod)
                                }
                                (advanceMethod as Method).invoke(null, cursor, cursor)
                                throw NullPointerException()
                            }
                            // The second pass converts each stored value to a Char by taking its
                            // low bits, then advances the cursor reflectively.
                            result[index2] = values[index2].toInt().toChar()
                            val cache = ReflectionCache.values
                            var advanceMethod = cache[1673067087]
                            if (advanceMethod == null) {
                                val cls = ReflectionCache.loadClass(
                                    3074 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                                    (View.resolveSize(0, 0) + 47205).toChar(),
                                    38 - ExpandableListView.getPackedPositionChild(0L)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0xa, name)
                                advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(1673067087, advanceMethod)
                            }
                            (advanceMethod as Method).invoke(null, cursor, cursor)
                        }
                    }

                    val i2 = codecStepB + 89
                    codecStepA = i2 % 128
                    if (i2 % 2 == 0) {
                        val c = chars[index]
                        val cache = ReflectionCache.values
                        var valueMethod = cache[-629572220]
                        if (valueMethod == null) {
                            valueMethod = (ReflectionCache.loadClass(
                                3533 - Process.getElapsedCpuTime().compareTo(0L),
                                (SystemClock.elapsedRealtime().compareTo(0L) + 51160).toChar(),
                                (Process.myPid() shr 22) + 44
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache.put(-629572220, valueMethod)
                        }
                        // The first pass combines the character code with the cursor state to
                        // produce one long per input character. That long is then adjusted with
                        // streamMask.
                        val value = (valueMethod as Method).invoke(null, c.code, cursor, cursor) as Long
                        values[index] = value xor (streamMask xor -0x38a250c90ff89561L)
                        var advanceMethod = cache[1673067087]
                        if (advanceMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                3073 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (-16730011 - Color.rgb(0, 0, 0)).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 39
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0xa, name)
                            advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1673067087, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    } else {
                        val c = chars[index]
                        val cache = ReflectionCache.values
                        var valueMethod = cache[-629572220]
                        if (valueMethod == null) {
                            valueMethod = (ReflectionCache.loadClass(
                                3532 - View.getDefaultSize(0, 0),
                                (51161 - TextUtils.indexOf("", "", 0)).toChar(),
                                44 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache.put(-629572220, valueMethod)
                        }
                        val value = (valueMethod as Method).invoke(null, c.code, cursor, cursor) as Long
                        values[index] = value / (streamMask or -0x38a250c90ff89561L)
                        var advanceMethod = cache[1673067087]
                        if (advanceMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 3073,
                                (47204 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                39 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0xa, name)
                            advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1673067087, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    }
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * The counterpart of decodeName that reads nameBytes and adds each byte instead of
         * subtracting it. position is incremented before each read, so the first byte read is at
         * index 4. With lengthKey 0 only one byte is written.
         */
        private fun decodeMethodName(offsetKey: Int, lengthKey: Int, valueKey: Int, out: Array<Any?>) {
            var value = valueKey + 109
            val length = 1 - lengthKey * 3
            var position = 3 - offsetKey * 4
            val bytes = nameBytes
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            if (bytes == null) {
                index = 0
                value = last + value
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                position++
                val next = index + 1
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val b = bytes!![position]
                index = next
                value = b + value
            }
        }

        // Decodes an obfuscated format key from the encoder's key table.
        private fun decodeFormatKey(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // Produces length characters in two passes: first a long per position, then each long
            // truncated to a Char. The key character and formatKey feed every position.
            try {
                val cursor = CipherState()
                val values = LongArray(length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        val result = CharArray(length)
                        cursor.index = 0
                        val i2 = encoderStepA + 87
                        encoderStepB = i2 % 128
                        while (true) {
                            val index2 = cursor.index
                            if (index2 >= length) {
                                out[0] = String(result)
                                return
                            }
                            val i4 = encoderStepA + 89
                            encoderStepB = i4 % 128
                            if (i4 % 2 != 0) {
                                result[index2] = values[index2].toInt().toChar()
                                val cache = ReflectionCache.values
                                var advanceMethod = cache[-1538419533]
                                if (advanceMethod == null) {
                                    advanceMethod = (ReflectionCache.loadClass(
                                        166 - View.getDefaultSize(0, 0),
                                        (Process.myTid() shr 22).toChar(),
                                        34 - View.combineMeasuredStates(0, 0)
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache.put(-1538419533, advanceMethod)
                                }
                                (advanceMethod as Method).invoke(null, cursor, cursor)
                            } else {
                                result[index2] = values[index2].toInt().toChar()
                                val cache = ReflectionCache.values
                                var advanceMethod = cache[-1538419533]
                                if (advanceMethod == null) {
                                    advanceMethod = (ReflectionCache.loadClass(
                                        ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 166,
                                        TextUtils.getCapsMode("", 0, 0).toChar(),
                                        35 - ViewConfiguration.getScrollFriction().compareTo(0.0f)
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache.put(-1538419533, advanceMethod)
                                }
                                (advanceMethod as Method).invoke(null, cursor, cursor)
                                throw ArithmeticException("/ by zero")
                            }
                        }
                    }

                    val i2 = encoderStepB + 101
                    encoderStepA = i2 % 128
                    if (i2 % 2 != 0) {
                        // The table is read at offset − index or offset + index, depending on the
                        // parity of encoderStepB + 101. The index must stay inside formatTable, or
                        // the read throws.
                        val tableChar = formatTable!![offset - index]
                        val cache = ReflectionCache.values
                        var charMethod = cache[1590371688]
                        if (charMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                1076 - (Process.myPid() shr 22),
                                (28929 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                53 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeEncoderName(0, 0x15, 0, name)
                            charMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(1590371688, charMethod)
                        }
                        val tableValue = (charMethod as Method).invoke(null, tableChar.code) as Long
                        val position = cursor.index.toLong()
                        val keyValue = formatKey
                        var mixMethod = cache[1287902093]
                        if (mixMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                AudioTrack.getMinVolume().compareTo(0.0f) + 500,
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 35549).toChar(),
                                31 - Process.getGidForName("")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeEncoderName(0, 0x16, 0, name)
                            mixMethod = cls.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache.put(1287902093, mixMethod)
                        }
                        // Combines the table value, the cursor position, formatKey and the key
                        // character through a cached reflective method into this position's value.
                        values[index] = (mixMethod as Method).invoke(null, tableValue, position, keyValue, key.code) as Long
                        var advanceMethod = cache[-1538419533]
                        if (advanceMethod == null) {
                            advanceMethod = (ReflectionCache.loadClass(
                                166 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                34 - (ViewConfiguration.getEdgeSlop() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(-1538419533, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    } else {
                        val tableChar = formatTable!![offset + index]
                        val cache = ReflectionCache.values
                        var charMethod = cache[1590371688]
                        if (charMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                KeyEvent.normalizeMetaState(0) + 1076,
                                (28929 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 52
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeEncoderName(0, 0x15, 0, name)
                            charMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(1590371688, charMethod)
                        }
                        val tableValue = (charMethod as Method).invoke(null, tableChar.code) as Long
                        val position = cursor.index.toLong()
                        val keyValue = formatKey
                        var mixMethod = cache[1287902093]
                        if (mixMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                500 - (ViewConfiguration.getTapTimeout() shr 16),
                                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 35549).toChar(),
                                (Process.myTid() shr 22) + 32
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeEncoderName(0, 0x16, 0, name)
                            mixMethod = cls.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache.put(1287902093, mixMethod)
                        }
                        values[index] = (mixMethod as Method).invoke(null, tableValue, position, keyValue, key.code) as Long
                        var advanceMethod = cache[-1538419533]
                        if (advanceMethod == null) {
                            advanceMethod = (ReflectionCache.loadClass(
                                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 165,
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                82 - AndroidCharacter.getMirror('0').code
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(-1538419533, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    }
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters.
        private fun decodeShifted(length: Int, reverse: Boolean, shift: Int, rotation: Int, encoded: String?, out: Array<Any?>) {
            // Each input character is shifted by shift and then passed with shiftKey through a
            // cached reflective method. After that the whole result may be rotated and reversed.
            try {
                val chars: CharArray?
                if (encoded == null) {
                    chars = null
                } else {
                    val i2 = encoderStepB + 115
                    encoderStepA = i2 % 128
                    if (i2 % 2 != 0) {
                        encoded.toCharArray()
                        throw NullPointerException()
                    }
                    chars = encoded.toCharArray()
                }
                val cursor = CipherState()
                var result = CharArray(length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        // Rotates left by rotation. The first rotation characters move to the end.
                        // Example: length 5, rotation 2 turns "abcde" into "cdeab".
                        if (rotation > 0) {
                            cursor.rotation = rotation
                            val copy = CharArray(length)
                            System.arraycopy(result, 0, copy, 0, length)
                            val tail = cursor.rotation
                            System.arraycopy(copy, 0, result, length - tail, tail)
                            val head = cursor.rotation
                            System.arraycopy(copy, head, result, 0, length - head)
                            val i2 = encoderStepB + 19
                            encoderStepA = i2 % 128
                        }
                        // Reversal happens after the rotation, so with both steps "abcde" ends up
                        // as "baedc".
                        if (reverse) {
                            val i2 = encoderStepB + 43
                            encoderStepA = i2 % 128
                            val reversed = CharArray(length)
                            cursor.index = 0
                            while (true) {
                                val index2 = cursor.index
                                if (index2 >= length) {
                                    result = reversed
                                    break
                                }
                                reversed[index2] = result[length - index2 - 1]
                                val cache = ReflectionCache.values
                                var advanceMethod = cache[76565688]
                                if (advanceMethod == null) {
                                    val cls = ReflectionCache.loadClass(
                                        1211 - TextUtils.indexOf("", "", 0, 0),
                                        Color.green(0).toChar(),
                                        41 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeEncoderName(0, 0, 0, name)
                                    advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache.put(76565688, advanceMethod)
                                }
                                (advanceMethod as Method).invoke(null, cursor, cursor)
                            }
                        }
                        out[0] = String(result)
                        return
                    }
                    // chars must be non-null, and it must be at least length long, because
                    // positions 0..length−1 are read from it.
                    cursor.current = chars!![index]
                    result[index] = (shift + chars[index].code).toChar()
                    val c = result[index]
                    val cache = ReflectionCache.values
                    var charMethod = cache[1226702474]
                    if (charMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            SystemClock.elapsedRealtime().compareTo(0L) + 1251,
                            Color.red(0).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeEncoderName(0, 0x1a, 0, name)
                        charMethod = cls.getMethod(
                            name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache.put(1226702474, charMethod)
                    }
                    result[index] = (charMethod as Method).invoke(null, c.code, shiftKey) as Char
                    var advanceMethod = cache[76565688]
                    if (advanceMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            TypedValue.complexToFloat(0).compareTo(0.0f) + 1211,
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            TextUtils.indexOf("", "", 0) + 41
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeEncoderName(0, 0, 0, name)
                        advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(76565688, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Starts from valueKey×2 + 66 and adds successive encoderNameBytes entries. The result has
         * 1 − 3×lengthKey bytes, read as ISO-8859-1. With lengthKey 0 a single byte is produced
         * and the table is not read.
         */
        private fun decodeEncoderName(lengthKey: Byte, valueKey: Short, offsetKey: Int, out: Array<Any?>) {
            val bytes = encoderNameBytes
            var value = valueKey * 2 + 66
            val length = 1 - lengthKey * 3
            var position = offsetKey * 3 + 4
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            if (bytes == null) {
                position++
                index = 0
                value = last + value
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                val b = bytes!![position]
                position++
                value = b + value
            }
        }
    }
}
