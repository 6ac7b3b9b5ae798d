/*
 * Sets up the camera for a liveness capture session. bindCamera waits for the camera provider,
 * picks the back or front lens from the session config, and sizes the preview and analysis streams
 * from that lens's YUV output sizes. It then binds both streams to the host lifecycle and records
 * rotation and debug details. cameraCharacteristics looks the chosen lens up through the system
 * camera service. decodeChars and decodeBytes rebuild strings at run time, for the service name
 * and the error message.
 */
package io.unico.internal

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView

import com.google.common.util.concurrent.ListenableFuture

import java.lang.reflect.Method

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Passed unchanged to every unscramble call in decodeChars, alongside the per-call key char.
 */
private const val CHAR_KEY = 7758962128067582777L
/**
 * Source chars for decodeChars, read at offset + index; callers' offset and length must stay
 * inside its size.
 */
private val decodedChars = charArrayOf()
/**
 * Read by decodeBytes as running deltas added to the start value.
 */
private val specialBytes: ByteArray? = byteArrayOf()

// Binds preview and frame analysis to the host's lifecycle; failures are reported through the host.
internal suspend fun CameraSession.bindCamera(
    context: Context,
    cameraId: Long,
    future: ListenableFuture<ProcessCameraProvider>,
    previewView: PreviewView,
) {
    // future.get() blocks until the provider is ready, so it runs on the IO dispatcher rather than
    // the caller's thread.
    val provider = withContext(Dispatchers.IO) { future.get() }

    val allCameras = provider.availableCameraInfos.map { Camera2CameraInfo.from(it) }
    // Returns without binding anything or reporting a result when no listed camera passes
    // hasSupportedCamera.
    if (!hasSupportedCamera(allCameras)) return

    val preview = Preview.Builder().build().apply {
        setSurfaceProvider(previewView.surfaceProvider)
    }

    val selector = if (cameraConfig.useMainCamera) {
        CameraSelector.DEFAULT_BACK_CAMERA
    } else {
        CameraSelector.DEFAULT_FRONT_CAMERA
    }

    // Looks the lens up through the camera service because the selector is not yet bound to a
    // camera here.
    val characteristics = context.cameraCharacteristics(selector.lensFacing)

    // When no camera matches the lens, previewSize keeps whatever value the session already held.
    if (characteristics != null) {
        val outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(ImageFormat.YUV_420_888)
        previewSize = CameraSizeSelector.choosePreviewSize(outputSizes, cameraConfig.resolution)
    }

    setAnalysisSize(previewSize)

    // KEEP_ONLY_LATEST drops frames that arrive while FrameAnalyzer is still busy, so analysis
    // never queues a backlog.
    val analysis = ImageAnalysis.Builder()
        .setTargetResolution(AnalysisResolution.from(previewSize))
        .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build().apply {
            setAnalyzer(analysisExecutor, FrameAnalyzer(frameProcessor))
        }

    try {

        // Releases any earlier bindings first, so rebinding for a different lens does not fail
        // over use cases that are still attached.
        provider.unbindAll()
        val camera = provider.bindToLifecycle(host, selector, preview, analysis)
        val sensorOrientation = camera.cameraInfo.sensorRotationDegrees

        // Only an exact match with a Rotation's degrees adjusts rotation; for example, 270 adjusts
        // only if some Rotation has degrees 270.
        val rotation = FramePreprocessor.Rotation.values().firstOrNull { it.degrees == sensorOrientation }
        if (rotation != null) {
            adjustRotation(rotation)
        }

        val info = Camera2CameraInfo.from(camera.cameraInfo)
        // If the stream map is absent, !! throws and the catch below reports the failure through
        // the host.
        val supportedSizes = info.getCameraCharacteristic(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!.getOutputSizes(ImageFormat.YUV_420_888)
        val cameraSize = CameraSizeSelector.choosePreviewSize(supportedSizes, cameraConfig.resolution)

        val physicalSize = info.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
        val focalLengths = info.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
        // Sizes are chosen again from the bound camera, so the debug info reflects the lens
        // actually in use.
        generateDebugInfo(context, sensorOrientation, physicalSize, focalLengths, cameraSize, supportedSizes, true, cameraId)
        CameraCharacteristicsLogger.log(Camera2CameraInfo.extractCameraCharacteristics(camera.cameraInfo))

    } catch (e: Exception) {
        val owner = host
        val message = arrayOfNulls<Any>(1)
        decodeChars('\u0000', 6, 35, message)
        // Reports VIDEO_RECORD_ERROR with no result data and the rebuilt message text.
        owner.onResult(OzLivenessResultCode.VIDEO_RECORD_ERROR, null, (message[0] as String).intern())
    }
}

// Returns the characteristics of the first camera facing [lensFacing], or null if there is none.
private fun Context.cameraCharacteristics(lensFacing: Int?): CameraCharacteristics? {
    val serviceName = arrayOfNulls<Any>(1)
    decodeChars(23013.toChar(), 0, 6, serviceName)
    val cameraManager = getSystemService((serviceName[0] as String).intern()) as CameraManager
    var cameraId: String? = null
    val cameraIdList = cameraManager.cameraIdList
    for (id in cameraIdList) {
        val characteristics = cameraManager.getCameraCharacteristics(id)

        val cOrientation = characteristics[CameraCharacteristics.LENS_FACING]
        if (cOrientation == lensFacing) {
            cameraId = id
            break
        }
    }
    if (cameraId != null) {
        // Characteristics are fetched a second time for the matched id rather than reusing the
        // ones from the loop.
        return cameraManager.getCameraCharacteristics(cameraId)
    }
    return null
}

// Decodes [length] chars starting at [offset] of [decodedChars] through reflectively loaded
// transforms keyed by [key], and stores the resulting string in out[0].
private fun decodeChars(key: Char, offset: Int, length: Int, out: Array<Any?>) {
    try {
        val position = CipherState()
        val values = LongArray(length)
        position.index = 0
        // In the first pass, each char becomes a long via charToLong. That long is then
        // transformed by unscramble together with the char's position, CHAR_KEY and key.
        while (position.index < length) {
            val index = position.index
            val encoded = decodedChars[offset + index]
            val cache = ReflectionCache.values
            var charToLong = cache[1590371688]
            if (charToLong == null) {
                val owner = ReflectionCache.loadClass(1076, 28929.toChar(), 52) as Class<*>
                val methodName = arrayOfNulls<Any>(1)
                decodeBytes(0, -1, 0, methodName)
                charToLong = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                cache[1590371688] = charToLong
            }
            val raw = (charToLong as Method).invoke(null, encoded.code) as Long

            var unscramble = cache[1287902093]
            if (unscramble == null) {
                val owner = ReflectionCache.loadClass(500, 35549.toChar(), 32) as Class<*>
                val methodName = arrayOfNulls<Any>(1)
                decodeBytes(0, -1, 2, methodName)
                val longType = Long::class.javaPrimitiveType
                unscramble = owner.getMethod(methodName[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                cache[1287902093] = unscramble
            }
            values[index] = (unscramble as Method).invoke(null, raw, index.toLong(), CHAR_KEY, key.code) as Long

            var advance = cache[-1538419533]
            if (advance == null) {
                advance = (ReflectionCache.loadClass(166, '\u0000', 34) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                cache[-1538419533] = advance
            }
            (advance as Method).invoke(null, position, position)
        }

        // In the second pass, each long is narrowed to a char, which keeps only its low 16 bits.
        val chars = CharArray(length)
        position.index = 0
        while (position.index < length) {
            val index = position.index
            chars[index] = values[index].toInt().toChar()
            val cache = ReflectionCache.values
            var advance = cache[-1538419533]
            if (advance == null) {
                advance = (ReflectionCache.loadClass(166, '\u0000', 34) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                cache[-1538419533] = advance
            }
            (advance as Method).invoke(null, position, position)
        }
        out[0] = String(chars)
    } catch (e: Throwable) {
        // Unwraps the cause, so callers see the exception thrown inside an invoked method rather
        // than the reflective wrapper.
        throw e.cause ?: e
    }
}

// Builds a name of count * 2 + 1 chars from running sums over [specialBytes], storing it in out[0].
private fun decodeBytes(count: Byte, offset: Int, base: Short, out: Array<Any?>) {
    val bytes = specialBytes
    // For example, count 1 gives 3 output bytes.
    val length = count * 2 + 1
    var value = base + 108
    // readIndex is incremented before each read, so the first byte read is at offset + 5; offset
    // -1 starts at index 4.
    var readIndex = offset + 4
    val result = ByteArray(length)
    if (bytes == null) {
        value += length
    }
    var writeIndex = 0
    while (true) {
        result[writeIndex] = value.toByte()
        writeIndex++
        readIndex++
        if (writeIndex == length) {
            // ISO_8859_1 maps each byte to exactly one char, so the string length equals length.
            out[0] = String(result, Charsets.ISO_8859_1)
            return
        }
        value += bytes!![readIndex]
    }
}
