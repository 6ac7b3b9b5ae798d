/*
 * Runs a TensorFlow Lite interpreter over a TensorImage or a Bitmap and returns, for each
 * registered model output, a named result. The output descriptors are loaded once on a background
 * single-thread executor when the analyzer is built. analyze waits up to five seconds for them and
 * up to five seconds for the interpreter, resizes the frame if its height differs from the
 * expected input, and runs one inference that fills every output buffer. It then converts each
 * buffer through its descriptor. onInterpreterLoaded replaces the default input size with the
 * model's own input tensor shape, and the companion builds identifier() through a character table
 * whose lookups go through reflected methods cached in ReflectionCache.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Takes TensorImage frames and yields a map from model key to AnalysisResult; keys whose model
 * gives no result are absent rather than null.
 */
class InterpreterAnalyzer(private val context: Context) :
        BaseAnalyzer<TensorImage, Map<String, AnalysisResult>>() {

    /**
     * Width 240, height 320 until onInterpreterLoaded runs; frames handled before that callback
     * are resized to this default.
     */
    private var inputSize = Size(240, 320)

    /**
     * The constructor property context is already set when this initializer runs, so loadAnalyses
     * can read it from this; loading starts at construction and never blocks the caller.
     */
    private val analysesFuture: Future<Map<String, ModelOutput>> =
            Executors.newSingleThreadExecutor().submit(Callable {
                loadAnalyses(this)
            })

    fun getInputSize() = inputSize

    override fun analyze(input: TensorImage): Map<String, AnalysisResult> {
        return try {
            // A timeout throws TimeoutException, which the catch below turns into an empty map, as
            // it does a null result here.
            val analyses = analysesFuture.get(5, TimeUnit.SECONDS) ?: return emptyMap()

            // Failure or a five-second timeout while waiting for the base class's interpreter
            // future also ends in an empty map.
            val interpreter = interpreterFuture().get(5, TimeUnit.SECONDS)
                    ?: return emptyMap()

            // Maps each output index to the buffer the interpreter will fill; if two models report
            // the same index, associate keeps only the last buffer and both models later read that
            // one.
            val outputBuffer = analyses.values.associate { it.outputIndex() to it.outputBuffer() }

            var tensorImage = input

            // Only the height is compared, so a frame with the expected height but another width
            // is passed on unresized.
            if (tensorImage.height != inputSize.height) {
                val imageProcessor = ImageProcessor.Builder()
                        .add(ResizeOp(inputSize.height, inputSize.width, ResizeOp.ResizeMethod.BILINEAR))
                        .build()
                // The resize runs on an image created from the input with the same data type, and
                // the result replaces the local reference used for inference.
                tensorImage = imageProcessor.process(TensorImage.createFrom(tensorImage, tensorImage.dataType))
            }

            // The model is fed a single input, the image's byte buffer, at input index 0.
            val inputs = arrayOf(tensorImage.tensorBuffer.buffer)
            interpreter.runForMultipleInputsOutputs(inputs, outputBuffer)


            // The !! holds because every model's outputIndex was put into outputBuffer above;
            // models whose toResult returns null are dropped by mapNotNull.
            analyses.mapNotNull { entry ->
                val modelKey = entry.key
                val model = entry.value
                val outputBufferIndex = model.outputIndex()

                val rawOutput = outputBuffer[outputBufferIndex]!!
                val detectedValue = model.toResult(rawOutput) ?: return@mapNotNull null

                modelKey to detectedValue
            }.toMap()
        } catch (e: Throwable) {
            // Any failure, including interruption, timeouts and inference errors, yields the same
            // empty map as a frame where no model produced a result.
            emptyMap()
        }
    }

    /**
     * Always resizes to inputSize, so the height check in analyze then matches and no second
     * resize happens; for example, a 480x640 bitmap becomes 240x320 under the default size before
     * inference.
     */
    fun detectBitmap(bitmap: Bitmap): Map<String, AnalysisResult> {
        val imageProcessor = ImageProcessor.Builder()
                .add(ResizeOp(inputSize.height, inputSize.width, ResizeOp.ResizeMethod.BILINEAR))
                .build()

        // The bitmap is loaded into a FLOAT32 image, so the model receives float pixel values
        // rather than bytes.
        val tImage = TensorImage(DataType.FLOAT32)
        tImage.load(bitmap)

        var tensorImage = tImage

        tensorImage = imageProcessor.process(tensorImage)
        return analyze(tensorImage)
    }

    override fun identifier(): String {
        // elapsedRealtime counts from boot and is positive, so compareTo(0L) gives 1: the decoded
        // length is 13 and the shift byte is 18.
        val elapsed = SystemClock.elapsedRealtime()
        val shift = (SystemClock.elapsedRealtime().compareTo(0L) + 17).toByte()
        val result = arrayOfNulls<Any>(1)
        decodeString(elapsed.compareTo(0L) + 12, shift, "", result)
        // intern returns the canonical String instance, so repeated calls give the same object.
        return (result[0] as String).intern()
    }

    override fun onInterpreterLoaded(interpreter: Interpreter) {
        // super runs first so the base class handles the interpreter before the input size
        // changes.
        super.onInterpreterLoaded(interpreter)
        val inputShape = interpreter.getInputTensor(0).shape()
        // Shape index 2 is taken as the width and index 1 as the height; a shape [1, 320, 240, 3]
        // gives Size(240, 320).
        inputSize = Size(inputShape[2], inputShape[1])
    }

    companion object {
        private val tableWidth = '\u56bc'
        private val keyTable = charArrayOf()
        private val methodNameBytes: ByteArray? = byteArrayOf()

        // Decodes an encoded string pair by pair through a character table whose
        // entries and index lookups are resolved by reflection.
        @JvmStatic
        private fun decodeString(length: Int, shift: Byte, encoded: String, out: Array<Any?>) {
            // encoded must hold at least length characters, since both the pair loop and the odd
            // trailing step index into it directly.
            val chars = encoded.toCharArray()
            val state = CipherState()

            // Each table entry is keyTable's character passed through the reflected method cached
            // under 1435528416; the first lookup resolves and stores the method so later entries
            // reuse it.
            val table = CharArray(keyTable.size)
            for (index in keyTable.indices) {
                table[index] = try {
                    val cache = ReflectionCache.values
                    var method = cache[1435528416]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                                932 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (58112 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                52 - KeyEvent.keyCodeFromString("")) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1435528416] = method
                    }
                    (method as Method).invoke(null, keyTable[index].code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the target's exception, so its cause is rethrown when
                    // present to surface the real failure.
                    throw e.cause ?: e
                }
            }

            // The row width comes through the same cached method and is used below as the stride
            // for row and column index arithmetic.
            val width = try {
                val cache = ReflectionCache.values
                var method = cache[1435528416]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                            933 - Color.argb(0, 0, 0, 0),
                            (58111 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            52 - TextUtils.getCapsMode("", 0, 0)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 1, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[1435528416] = method
                }
                (method as Method).invoke(null, tableWidth.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val decoded = CharArray(length)
            val limit: Int
            // For an odd length the last character is decoded on its own by subtracting the shift,
            // and pairs cover the rest; with length 13, limit is 12 and decoded[12] = chars[12] -
            // 18.
            if (length % 2 != 0) {
                limit = length - 1
                decoded[limit] = (chars[limit].code - shift).toChar()
            } else {
                limit = length
            }

            if (limit > 1) {
                state.position = 0
                while (true) {
                    val position = state.position
                    if (position >= limit) {
                        break
                    }
                    val first = chars[position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second

                    // Equal characters in a pair are each shifted back by the shift value instead
                    // of going through the table.
                    if (first == second) {
                        decoded[position] = (first.code - shift).toChar()
                        decoded[position + 1] = (second.code - shift).toChar()
                    } else {
                        val cache = ReflectionCache.values
                        // The reflected call receives the state and the width, and its return
                        // value is compared with state.firstColumn, read after the call, to choose
                        // one of the branches below.
                        val check = try {
                            val args = arrayOf<Any?>(state, state, width.code, state, state, width.code,
                                    state, state, width.code, state, state, width.code, state)
                            var method = cache[-1396285159]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                        2641 - SystemClock.elapsedRealtime().compareTo(0L),
                                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 7989).toChar(),
                                        TextUtils.getTrimmedLength("") + 44) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0, name)
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(name[0] as String,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java)
                                cache[-1396285159] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val firstColumn = state.firstColumn
                        if (check == firstColumn) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(state, state, width.code, width.code, state, state,
                                        width.code, width.code, state, width.code, state)
                                var method = cache[621282100]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                            TextUtils.lastIndexOf("", '0', 0) + 167,
                                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(),
                                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 34) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    method = owner.getMethod("",
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, intType, Any::class.java)
                                    cache[621282100] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }

                            // Row-major index: with width 5, secondRow 2 and firstColumn 3, the
                            // index is 13.
                            val secondIndex = state.secondRow * width.code + state.firstColumn
                            val current = state.position
                            decoded[current] = table[firstIndex]
                            decoded[current + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow != secondRow) {
                                // When the rows differ, each character is looked up at its own row
                                // and column.
                                val secondIndex = secondRow * width.code + state.secondColumn
                                val current = state.position
                                decoded[current] = table[firstRow * width.code + firstColumn]
                                decoded[current + 1] = table[secondIndex]
                            } else {
                                // When the rows match, both columns move left by one and wrap:
                                // with width 5, column 0 becomes 4 and column 3 becomes 2; the two
                                // shifted columns are then swapped between the output characters.
                                state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                                val shiftedSecond = state.secondColumn
                                state.firstColumn = (firstColumn + width.code - 1) % width.code
                                val shiftedFirst = state.firstColumn
                                val current = state.position
                                decoded[current] = table[firstRow * width.code + shiftedSecond]
                                decoded[current + 1] = table[secondRow * width.code + shiftedFirst]
                            }
                        }
                    }
                    // Advancing by two keeps position on pair boundaries, so position + 1 stays
                    // below limit.
                    state.position += 2
                }
            }

            for (k in 0 until length) {
                // Every decoded character, including the odd trailing one, is XORed with the same
                // constant before the string is built.
                decoded[k] = (decoded[k].code xor 0x359a).toChar()
            }

            out[0] = String(decoded)
        }

        @JvmStatic
        private fun decodeMethodName(offset: Int, lengthSeed: Int, seed: Byte, out: Array<Any?>) {
            // With the arguments used above, lengthSeed 0 gives length 1, so the loop writes one
            // byte and returns before reading data.
            var value = 102 - seed * 4
            val length = 1 - lengthSeed * 3
            val data = methodNameBytes
            var index = offset * 2 + 4
            val bytes = ByteArray(length)
            var position = 0
            // With no data array the start index moves by one and the first value is reduced by
            // the length.
            if (data == null) {
                index++
                value = -length + value
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    // The high-byte String constructor with a high byte of 0 maps each unsigned
                    // byte straight to a character.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val step = data!![index]
                index++
                position = next
                // Each later byte is the previous value minus the next data byte.
                value = -step + value
            }
        }

        @JvmStatic private fun loadAnalyses(interpreterAnalyzer: InterpreterAnalyzer): Map<String, ModelOutput> {
            // Delegates to the shared registry, using only the analyzer's context.
            return ModelRegistry.shared.loadOutputs(interpreterAnalyzer.context)
        }
    }

}
