/*
 * Runs on-device quality and face-to-face biometry analyses over captured media and reports each
 * step through EventTracker. Both public entry points, analyzeQuality and analyzeBiometry, first
 * require SdkState.isReady and a passing license check, and otherwise throw OzException with a
 * message built by decodeString. Quality analysis turns each medium into bitmaps and scores them
 * with the lazily created quality model, which it reaches through dispatch. It then takes a median
 * per medium and a maximum overall. Biometry crops each image to a face, scores consecutive pairs
 * with the biometry model and keeps the minimum, while decodeString and methodName build message
 * text and reflective method names, caching the looked-up Method objects in
 * ReflectionCache.values.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioTrack
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.OzException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.reflect.Method
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

@Suppress("LocalVariableName", "unused")
internal object OnDeviceAnalyzer {

    // Mask applied to the decoder keys and to every table value (0xacd106af1e7b13de)
    private const val DECODER_MASK = -0x532ef950e184ec22L

    /**
     * Read by methodName only past its first character; every call in this object asks for one
     * character, so it is never indexed.
     */
    private var methodNameBytes: ByteArray? = byteArrayOf()
    /**
     * Every use XORs it with DECODER_MASK first, and the result shifts where decodeString starts
     * reading its character tables.
     */
    private var baseIndex = 208389351
    /**
     * Passed raw as the second argument of the reflective length call, and added unmasked to a
     * table entry when the length has to come from the table.
     */
    private var lengthKey = 511382478
    /**
     * Passed unchanged to the reflective call that produces the first character of each string.
     */
    private var cipherKey = 1601533991
    /**
     * Character table read backwards by decodeString; a non-null value selects the byte path over
     * encodedShorts, and each entry is XORed with DECODER_MASK before use.
     */
    private var encodedStrings: ByteArray? = byteArrayOf()
    /**
     * Fallback table of 16-bit entries, read only when encodedStrings is null.
     */
    private var encodedShorts: ShortArray? = null

    /**
     * Kotlin's default lazy is synchronized, so warmUp on a background thread and a later analysis
     * share one instance.
     */
    private val qualityModelLazy: Lazy<ModelRunner<Bitmap, Float>> = lazy { ModelRunner<Bitmap, Float>() }

    /**
     * Only cropToFace uses the detector, so it is built the first time a biometry image is
     * processed.
     */
    private val faceDetectorLazy: Lazy<FaceDetector> = lazy { FaceDetector() }

    /**
     * Reached through dispatch with any route other than 1 (biometryModelOf), not through a direct
     * getter.
     */
    private val biometryModelLazy: Lazy<ModelRunner<Pair<Bitmap, Bitmap>, Float>> =
        lazy { ModelRunner<Pair<Bitmap, Bitmap>, Float>() }

    /**
     * Builds one string into out[0]. The length comes from a reflective call on (lengthSeed,
     * lengthKey), or from the tables when that call returns -1. The first character comes from a
     * second reflective call given state, seed and cipherKey, and each later character adds
     * ((tableValue + shift) xor xorKey), truncated to the table's width, to the previous character
     * code.
     */
    private fun decodeString(seed: Int, xorKey: Byte, offset: Int, lengthSeed: Int, shift: Short, out: Array<Any?>) {
        // Shared cursor between this method and the reflective first-character call: index,
        // current, previous and count are all read or written through it.
        val state = CipherState()
        val builder = StringBuilder()
        val lengthKeyValue = lengthKey
        var length = try {
            // Each Method is looked up once per key and cached; the same key is reused below for
            // the table-index call, so both resolve to one Method.
            var method = ReflectionCache.values[1254337234]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    2915 - View.getDefaultSize(0, 0),
                    TextUtils.getCapsMode("", 0, 0).toChar(),
                    38 - Color.green(0)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                methodName(3, 0, 0, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.values[1254337234] = method
            }
            (method as Method).invoke(null, lengthSeed, lengthKeyValue) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps target failures in InvocationTargetException; rethrowing the
            // cause gives callers the original exception type.
            throw e.cause ?: e
        }
        // -1 means the length is not given directly, which switches to the table lookup below and
        // adds one to the start index later.
        val fromTable = length == -1
        if (fromTable) {
            var table = encodedStrings
            if (table != null) {
                val converted = ByteArray(table.size)
                for (index in table.indices) {
                    val value = table[index]
                    // Every table byte is passed through a reflective single-int method, producing
                    // a converted copy.
                    converted[index] = try {
                        var method = ReflectionCache.values[393966906]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cpuTime = Process.getElapsedCpuTime()
                            val owner = ReflectionCache.loadClass(
                                1577 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (1 - cpuTime.compareTo(0L)).toChar(),
                                TextUtils.getCapsMode("", 0, 0) + 67
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(2, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values[393966906] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = converted
            }
            // table is non-null exactly when encodedStrings was, so this picks the byte table over
            // encodedShorts.
            if (table != null) {
                val source = encodedStrings
                val offsetKey = baseIndex
                // The same two-int reflective method maps offset and baseIndex to the position of
                // the length entry.
                val tableIndex = try {
                    var method = ReflectionCache.values[1254337234]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            2915 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1).toChar(),
                            38 - Color.blue(0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(3, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.values[1254337234] = method
                    }
                    (method as Method).invoke(null, offset, offsetKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Masked byte plus unmasked lengthKey, cut back to a signed byte, so a
                // table-derived length is at most 127; zero or negative gives an empty result.
                length = ((source!![tableIndex].toLong() xor DECODER_MASK).toInt().toByte() +
                    (lengthKey.toLong() xor DECODER_MASK).toInt()).toByte().toInt()
            } else {
                // Short-table variant: the entry at offset plus unmasked baseIndex, with the sum
                // cut to a signed 16-bit value.
                length = ((encodedShorts!![offset + (baseIndex.toLong() xor DECODER_MASK).toInt()].toLong() xor DECODER_MASK)
                    .toInt().toShort() + (lengthKey.toLong() xor DECODER_MASK).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            // Start index for the backwards read. Example: offset 10, length 5, unmasked base 3,
            // from the table gives 10 + 5 - 2 + 3 + 1 = 17, then indices 17, 16, 15, 14 supply the
            // four later characters.
            state.index = offset + length - 2 + (baseIndex.toLong() xor DECODER_MASK).toInt() + if (fromTable) 1 else 0
            val seedKey = cipherKey
            // The call must set state.current and return a StringBuilder; that first character is
            // appended to the returned builder before the loop continues from it.
            val appended = try {
                var method = ReflectionCache.values[2050661403]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0') + 1077,
                        (28929 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        52 - (ViewConfiguration.getEdgeSlop() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    methodName(0, 0, 0, name)
                    method = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionCache.values[2050661403] = method
                }
                (method as Method).invoke(null, state, seed, seedKey, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(state.current)
            // previous is the base each following character is computed from, so it must be set
            // before the loop.
            state.previous = state.current
            var table = encodedStrings
            if (table != null) {
                val converted = ByteArray(table.size)
                for (index in table.indices) {
                    // Unmasked copy of the byte table; only whether it is null is used below,
                    // while the loop reads encodedStrings and unmasks each entry itself.
                    converted[index] = (table[index].toLong() xor DECODER_MASK).toInt().toByte()
                }
                table = converted
            }
            val useBytes = table != null
            // count starts at 1 because the first character is already appended, so the loop adds
            // length - 1 more.
            state.count = 1
            while (state.count < length) {
                if (!useBytes) {
                    // The short path keeps 16-bit table values, so (value + shift) wraps at 16
                    // bits rather than 8.
                    val value = (encodedShorts!![state.index--].toLong() xor DECODER_MASK).toInt().toShort()
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                } else {
                    val value = (encodedStrings!![state.index--].toLong() xor DECODER_MASK).toInt().toByte()
                    // Example: previous 'a' (97), value 5, shift 0, xorKey 3 gives 97 + (5 xor 3)
                    // = 97 + 6 = 103.
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        // Always written, as an empty string when the length was not positive; callers read out[0]
        // as String.
        out[0] = builder.toString()
    }

    /**
     * Scores every medium with the quality model and flags the analysis when even the best
     * per-medium median is below the threshold. Throws OzException before any work if the SDK is
     * not ready or the license check fails.
     */
    @JvmStatic
    @Throws(OzException::class)
    fun analyzeQuality(analysis: Analysis): AnalysisResult {
        // Readiness is checked before the license, so an uninitialised SDK reports its own message
        // even without a license.
        if (!SdkState.isReady) {
            val decoded = arrayOfNulls<Any>(1)
            decodeString(
                -1091464101 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (20 - ExpandableListView.getPackedPositionChild(0L)).toByte(),
                -303093561 - TextUtils.indexOf("", "", 0),
                KeyEvent.normalizeMetaState(0) + 57,
                (-1 - TextUtils.lastIndexOf("", '0', 0)).toShort(),
                decoded
            )
            // The message text exists only as a decodeString result; intern() returns the pooled
            // copy of it.
            throw OzException((decoded[0] as String).intern())
        }
        val mm = OzLivenessSDK.licenseManager
        // LicenseManager.dispatch with these arguments must return a Boolean; false aborts with
        // OzException.
        if (!(LicenseManager.dispatch(arrayOf(mm), 837075434, -837075431, System.identityHashCode(mm)) as Boolean)) {
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val decoded = arrayOfNulls<Any>(1)
            decodeString(
                -1091464106 - ExpandableListView.getPackedPositionGroup(0L),
                (50 - View.MeasureSpec.getMode(0)).toByte(),
                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) - 303093489,
                (ViewConfiguration.getScrollBarSize() shr 8) + 25,
                (1 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toShort(),
                decoded
            )
            throw OzException((decoded[0] as String).intern())
        }
        // Hybrid mode selects the hybrid start event and a lower pass threshold.
        val isHybrid = analysis.mode == Analysis.Mode.HYBRID
        val tracker = Analysis.Type.QUALITY
        val names = analysis.mediaList.map {
                item -> item.mediaName
        }
        // Calling qualityModel() here creates the model if warmUp has not already done so.
        logAnalysisStarted(tracker, names, qualityModel().modelName(), isHybrid)
        // Threshold on the median score: 0.3 in hybrid mode, 0.5 otherwise.
        val minQuality = if (isHybrid) 0.3 else 0.5
        // Maps each medium to (isLowQuality, median) in mediaList order; equal media keys collapse
        // to one entry. dispatch with route 1 runs mediaScoresOf, which returns an empty list on
        // any failure.
        val videosResults = analysis.mediaList.associateWith { media ->
            @Suppress("UNCHECKED_CAST")
            val videoScores = dispatch(
                arrayOf(this, media),
                391908332,
                -391908331,
                System.identityHashCode(this)
            ) as List<Float>
            // Odd counts take the middle score, even counts average the two middle scores, e.g.
            // [0.2, 0.4, 0.6, 0.8] gives 0.5; no scores gives 0.
            val medianScore =
                videoScores.sorted().takeIf { it.isNotEmpty() }?.let {
                        results ->
                    val middle = results.size / 2
                    if (results.size % 2 != 0) {
                        results[middle]
                    } else {
                        (results[middle - 1] + results[middle]) / 2
                    }
                    // we are assuming median to be the main result here
                } ?: 0F
            // With no scores the median is 0, so such a medium is always low quality under either
            // threshold.
            val isLowQuality = medianScore < minQuality

            logAnalysisResult(Analysis.Type.QUALITY, videoScores, medianScore, isLowQuality, minQuality)
            isLowQuality to medianScore
        }

        // The overall score is the best medium's median, or 1 when there are no media, which then
        // passes. Example: medians 0.2 and 0.6 with threshold 0.5 give 0.6 and no flag, even
        // though one medium is low quality.
        val overallQuality = videosResults.values.maxOfOrNull { it.second } ?: 1F
        // The first argument is true when the overall score is below the threshold.
        return AnalysisResult(overallQuality < minQuality, analysis, overallQuality, videosResults)
    }

    /**
     * Routes by selector + key with 32-bit wraparound: checked bit by bit, the bitwise expression
     * reduces to that sum for every salt. Route 1 runs mediaScoresOf with (analyzer, media), and
     * any other route returns the biometry model. Example: 391908332 + (-391908331) = 1 selects
     * media scores, and -1414013327 + 1414013327 = 0 selects the model.
     */
    @JvmStatic
    fun dispatch(params: Array<Any?>, selector: Int, key: Int, salt: Int): Any {
        val invertedKey = key.inv()
        val invertedSalt = salt.inv()
        // salt appears only in terms that cancel, so passing a hash code or the time as salt
        // leaves the route unchanged.
        val route = selector * 677 + key * -675 + (selector or salt or invertedKey) * -676 +
            ((invertedKey or selector).inv() or (invertedSalt or selector).inv()) * 676 +
            ((selector or key or salt).inv() or
                ((selector.inv() or invertedKey).inv() or (invertedKey or invertedSalt).inv())) * 676
        return if (route != 1) biometryModelOf(params) else mediaScoresOf(params)
    }

    /**
     * Returns the face-aligned version of the 3:4 crop when the detector reports face boxes,
     * logging FACE_DETECTED with image info and the normalized boxes; otherwise returns the crop
     * unchanged. Only the first FaceBoxes result is used, with all of its boxes.
     */
    private fun cropToFace(path: String) : Bitmap {
        val original = decodeCroppedBitmap(path)
        // Try to detect a face on the cropped image
        val analyses = faceDetector().detectBitmap(original).values.filterIsInstance<DetectionResult.FaceBoxes>()
        return analyses.firstOrNull()?.boxes?.let { faceLoc ->
            // Normalize pixel coords: the first value of each box by 240, the others by 320
            val w = 240.0
            val h = 320.0
            // Example: a box [120, 160, 240, 320] becomes [0.5, 0.5, 0.75, 1.0].
            val por = faceLoc.map { box ->
                box.mapIndexed { index, value -> value.toDouble() / (if (index == 0) w else h) }.toDoubleArray()
            }.toTypedArray()
            // imageInfo reads the original file, not the crop, and is null if reading fails.
            val info = imageInfo(path)
            val res = LogEvent.EventData.FaceDetectionInfo(
                info,
                por.map { it.toList() }
            )
            EventTracker.track(LogEvent.Event.FACE_DETECTED, LogEvent.EventData(position = res))
            FaceAligner.alignFace(original, por)
        } ?: original
    }

    // Crops the image from the top-left corner to a 3:4 aspect ratio
    private fun decodeCroppedBitmap(path: String): Bitmap {
        val bitmap = BitmapFactory.decodeFile(path)
        val width = bitmap.width
        val height = bitmap.height
        // Comparing width*4 with height*3 avoids floating-point ratios. Example: 600x1000 gives
        // 2400 < 3000, so the height is cut to 800; 1000x600 gives 4000 > 1800, so the width is
        // cut to 450; an exact 3:4 image is returned as is.
        val size = when (compareValues(width * 4, height * 3)) {
            -1 -> Size(width, (width / 0.75f).toInt())
            1 -> Size((height * 0.75f).toInt(), height)
            else -> return bitmap
        }
        // Offset (0, 0) keeps the top-left corner and drops the right or bottom strip.
        return Bitmap.createBitmap(bitmap, 0, 0, size.width, size.height)
    }

    /**
     * Creates both models on a new thread and returns without waiting, so a later analysis finds
     * them built; biometryModel() reaches its lazy instance through dispatch.
     */
    @JvmStatic
    fun warmUp() {
        thread {
            qualityModel()
            biometryModel()
        }
    }

    /**
     * Collects path, checksum, extension, file length and resolution for logging; any exception,
     * including an undecodable image, yields null instead.
     */
    private fun imageInfo(imgPath: String) : LogEvent.EventData.ImageInfo? {
        return runCatching {
            // The checksum falls back to an empty string when FileChecksum.compute returns null.
            val pngPath = FileChecksum.compute(File(imgPath)) ?: ""
            val imgSizeData = BitmapFactory.decodeFile(imgPath)
            // Height and width are joined without a separator, e.g. 1920 by 1080 becomes 19201080.
            val resolution = imgSizeData.height.toString() + imgSizeData.width.toString()
            val imgSize =  File(imgPath).length()
            val decoded = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getTrimmedLength("") - 1091464139,
                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 88).toByte(),
                -303093389 - TextUtils.indexOf("", '0', 0, 0),
                -15 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                View.combineMeasuredStates(0, 0).toShort(),
                decoded
            )
            // Text after the last occurrence of the decoded delimiter; if the path lacks it,
            // substringAfterLast returns the whole path.
            val extension =  imgPath.substringAfterLast((decoded[0] as String).intern())
            LogEvent.EventData.ImageInfo(imgPath, pngPath, extension, imgSize, resolution)
        }.getOrNull()
    }

    private fun faceDetector() : FaceDetector {
        return faceDetectorLazy.value
    }

    private fun qualityModel(): ModelRunner<Bitmap, Float> {
        return qualityModelLazy.value
    }

    /**
     * params is ignored; every dispatch route other than 1 lands here and creates the biometry
     * model on first use.
     */
    private fun biometryModelOf(params: Array<Any?>): Any {
        return biometryModelLazy.value
    }

    /**
     * Turns one medium into bitmaps, logs info about it, and scores each bitmap with the quality
     * model. params must hold the analyzer and the medium in that order. Any exception, including
     * a null bitmap reaching the !! below, makes the whole result an empty list.
     */
    private fun mediaScoresOf(params: Array<Any?>): Any {
        val analyzer = params[0] as OnDeviceAnalyzer
        val media = params[1] as OzAbstractMedia
        return runCatching {
            val dataSources = when (media) {
                is OzAbstractMedia.OzShotSet -> {
                    // Each zip entry is decoded from the stream positioned at it; a failure
                    // anywhere in reading the archive gives no images for this shot set.
                    runCatching {
                        ZipInputStream(FileInputStream(media.archivePath)).use {
                                zip ->
                            generateSequence { zip.nextEntry }
                                .map { BitmapFactory.decodeStream(zip) }
                                .toList()
                        }
                    }.getOrElse { emptyList() }
                }

                is OzAbstractMedia.OzVideo -> {
                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(FileInputStream(media.videoPath).fd)

                    val listOfFrames = mutableListOf<Bitmap?>()

                    // Duration metadata is in milliseconds and getFrameAtTime takes microseconds,
                    // hence the factor 1000; missing metadata gives 0. Example: 4000 ms gives
                    // times 0, 2,000,000 and 4,000,000.
                    val videoLength = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                    val msDuration = videoLength * 1000
                    val frameTimes: List<Long> = listOf(0L, msDuration / 2, msDuration / 1)
                    // Below API 26 only one frame (frameAtTime's default) is taken, though all
                    // three times are still logged.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        listOfFrames.add(retriever.frameAtTime)
                    } else {
                        for (i in frameTimes) {
                            listOfFrames.add(retriever.getFrameAtTime(i, MediaMetadataRetriever.OPTION_CLOSEST))
                        }
                    }
                    retriever.release()
                    // Resolution comes from the first frame, or is empty when there are no frames
                    // or the first is null.
                    val resolution = listOfFrames.firstOrNull()?.let { it.height.toString() + it.width.toString() }
                    val videoInfo = LogEvent.EventData.VideoInfo(
                        media.mediaName,
                        FileChecksum.compute(media.mediaFile),
                        msDuration,
                        resolution ?: "",
                        media.mediaFile.length(),
                        frameTimes
                    )
                    EventTracker.track(LogEvent.Event.VIDEO_INFO, LogEvent.EventData(video = videoInfo))
                    listOfFrames
                }
                is OzAbstractMedia.OzDocumentPhoto -> {
                    val photoInfo = analyzer.imageInfo(media.photoPath)
                    EventTracker.track(LogEvent.Event.DOCUMENT_PHOTO_INFO, LogEvent.EventData(photo = photoInfo))
                    listOf(BitmapFactory.decodeFile(media.photoPath))
                }
            }.ifEmpty { listOf() }.map {
                // A frame that could not be extracted is null here, and the resulting exception
                // empties the whole list through the outer runCatching.
                qualityModel().predict(it!!)
            }
            dataSources
        }.getOrElse { emptyList() }
    }

    /**
     * Compares consecutive face crops of the media images with the biometry model and passes only
     * when every pair scores at least 0.84. Throws OzException if the SDK is not ready, the
     * license check fails, no medium has an image path, or fewer than two do. Each crop is also
     * written as a PNG with a random name into the app's files directory.
     */
    @JvmStatic
    fun analyzeBiometry(analysisResult: Analysis): AnalysisResult {
        if (!SdkState.isReady) {
            val decoded = arrayOfNulls<Any>(1)
            decodeString(
                -1091464101 - (Process.myTid() shr 22),
                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 21).toByte(),
                -303093561 - TextUtils.getOffsetBefore("", 0),
                57 - (ViewConfiguration.getTouchSlop() shr 8),
                (Process.myTid() shr 22).toShort(),
                decoded
            )
            throw OzException((decoded[0] as String).intern())
        }
        val mm = OzLivenessSDK.licenseManager
        if (!(LicenseManager.dispatch(arrayOf(mm), 837075434, -837075431, System.identityHashCode(mm)) as Boolean)) {
            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val minVolume = AudioTrack.getMinVolume()
            val decoded = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.indexOf("", '0', 0, 0) - 1091464105,
                ((ViewConfiguration.getLongPressTimeout() shr 16) + 50).toByte(),
                actionTimeout.compareTo(0L) - 303093490,
                25 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toShort(),
                decoded
            )
            throw OzException((decoded[0] as String).intern())
        }
        logAnalysisStarted(
            Analysis.Type.BIOMETRY,
            analysisResult.mediaList.map { media -> media.mediaName },
            (dispatch(arrayOf(), -1414013327, 1414013327, System.currentTimeMillis().toInt()) as ModelRunner<*, *>).modelName(),
            false
        )

        // Media without imagePath are skipped; the checks below count only those that have one.
        val bios = analysisResult.mediaList.mapNotNull {
                it.imagePath
        }.ifEmpty {
            val decoded = arrayOfNulls<Any>(1)
            decodeString(
                KeyEvent.getModifierMetaStateMask().toByte() - 1091464106,
                (-45 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toByte(),
                (ViewConfiguration.getFadingEdgeLength() shr 16) - 303093449,
                -3 - ExpandableListView.getPackedPositionChild(0L),
                (ViewConfiguration.getScrollBarSize() shr 8).toShort(),
                decoded
            )
            throw OzException((decoded[0] as String).intern())
        }
        // At least two images are needed to form a pair.
        if (bios.size < 2) {
            val decoded = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.indexOf("", "", 0, 0) - 1091464108,
                ((ViewConfiguration.getFadingEdgeLength() shr 16) - 117).toByte(),
                -303093436 - Color.alpha(0),
                TextUtils.getCapsMode("", 0, 0) + 30,
                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toShort(),
                decoded
            )
            throw OzException((decoded[0] as String).intern())
        }
        val zippedBios = bios.map { path ->
            val croppedFace = cropToFace(path)
            val filesDir = OzLivenessSDK.requireContext.filesDir
            // A random UUID keeps repeated runs from overwriting earlier files.
            val fileName = UUID.randomUUID().toString()
            val decoded = arrayOfNulls<Any>(1)
            decodeString(
                -1091464140 - Process.getGidForName(""),
                (-110 - TextUtils.indexOf("", "", 0)).toByte(),
                (ViewConfiguration.getEdgeSlop() shr 16) - 303093391,
                -12 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                (ViewConfiguration.getKeyRepeatDelay() shr 16).toShort(),
                decoded
            )
            // PNG is lossless, so the quality value 100 has no effect on the output.
            croppedFace.compress(
                Bitmap.CompressFormat.PNG, 100,
                FileOutputStream(
                    File(filesDir, fileName + (decoded[0] as String).intern())
                )
            )
            croppedFace
        }

        // Pairs neighbours in order: crops [a, b, c] give (a, b) and (b, c), so n images yield n -
        // 1 scores.
        val sequentialList = zippedBios.zipWithNext { lhs, rhs -> lhs to rhs }
        // A failed prediction counts as 0, which fails the analysis.
        val bioResults = sequentialList.map {
                (first, second) ->
            runCatching {
                @Suppress("UNCHECKED_CAST")
                val model = dispatch(
                    arrayOf(),
                    -1414013327,
                    1414013327,
                    System.currentTimeMillis().toInt()
                ) as ModelRunner<Pair<Bitmap, Bitmap>, Float>
                model.predict(first to second)
            }.getOrElse { 0.0f }
        }

        val minQuality = 0.84
        // The weakest pair decides: scores 0.9 and 0.8 give 0.8, below 0.84, so it fails. Two or
        // more images always give a pair, so the 0 default is not reached here.
        val overallQuality = bioResults.minOrNull() ?: 0.0f
        val passed = overallQuality >= minQuality

        logAnalysisResult(Analysis.Type.BIOMETRY, bioResults, overallQuality, passed, minQuality)
        // No per-medium map is returned for biometry.
        return AnalysisResult(passed, analysisResult, overallQuality, null)
    }

    /**
     * mlDetections selects HYBRID_ANALYSIS_STARTED over ANALYSIS_STARTED; the analysis type is
     * logged by its enum name.
     */
    private fun logAnalysisStarted(tracker: Analysis.Type, names: List<String>, modelName: String, mlDetections: Boolean) {
        EventTracker.track(
            if (mlDetections) LogEvent.Event.HYBRID_ANALYSIS_STARTED else LogEvent.Event.ANALYSIS_STARTED,
            LogEvent.EventData(type = tracker.name, mediaNames = names, modelName = modelName)
        )
    }

    /**
     * Route 1 of dispatch, the same call analyzeQuality makes per medium, returning
     * mediaScoresOf's list.
     */
    private fun mediaScores(item: OzAbstractMedia): List<Float> {
        @Suppress("UNCHECKED_CAST")
        val res = dispatch(arrayOf(this, item), 391908332, -391908331, System.identityHashCode(this)) as List<Float>
        return res
    }

    /**
     * Route 0 returns the lazy biometry model; the time-based salt does not change the route.
     */
    private fun biometryModel(): ModelRunner<Pair<Bitmap, Bitmap>, Float> {
        @Suppress("UNCHECKED_CAST")
        return dispatch(arrayOf(), -1414013327, 1414013327, System.currentTimeMillis().toInt()) as ModelRunner<Pair<Bitmap, Bitmap>, Float>
    }

    /**
     * By position: per-item scores, the summary score, the flag value and the threshold;
     * analyzeQuality passes isLowQuality as the flag, analyzeBiometry passes passed.
     */
    private fun logAnalysisResult(tracker: Analysis.Type, real: List<Float>, minQuality: Float, deepfake: Boolean, minDetections: Double) {
        EventTracker.track(
            LogEvent.Event.ANALYSIS_RESULT,
            LogEvent.EventData(type = tracker.name, scores = real, score = minQuality, isPassed = deepfake, threshold = minDetections)
        )
    }

    /**
     * Writes into out[0] a string of count*2+1 ISO-8859-1 characters: the first comes from base,
     * and each next one subtracts the next byte of methodNameBytes, read from start*3+4. Every
     * call here passes count 0, so the result is one character and methodNameBytes is not read.
     */
    private fun methodName(base: Int, start: Short, count: Int, out: Array<Any?>) {
        val size = count * 2 + 1
        val source = methodNameBytes
        var position = start * 3 + 4
        var value = 106 - base
        val result = ByteArray(size)
        val last = size - 1
        var index = 0
        // With no source table the first value and position come from the sizes instead of base.
        if (source == null) {
            value = -position + last
            position++
        }
        while (true) {
            result[index] = value.toByte()
            val next = index + 1
            // Returns right after writing the last index, so the source is read exactly size - 1
            // times.
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val step = source!![position]
            position++
            index = next
            value = -step + value
        }
    }
}
