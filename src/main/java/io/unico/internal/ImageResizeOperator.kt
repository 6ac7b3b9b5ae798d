/*
 * Resizes an RGB TensorImage to a fixed target height and width as a TensorFlow Lite
 * ImageOperator. apply crops through FaceAligner.centerCrop when the bitmap is smaller than the
 * target in either dimension and scales with filtering otherwise, then loads the result back into
 * the same TensorImage. The output-size methods report the fixed target, and inverseTransform maps
 * target coordinates back to input coordinates. Every method advances counters in the companion
 * object that all instances share. The companion also builds the color-space error message with a
 * 16-round Feistel decoder whose key transform and round steps are resolved by reflection and
 * cached in ReflectionCache.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import org.tensorflow.lite.support.common.internal.SupportPreconditions
import org.tensorflow.lite.support.image.ColorSpaceType
import org.tensorflow.lite.support.image.ImageOperator
import org.tensorflow.lite.support.image.TensorImage
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * The constructor takes height before width, but Bitmap.createScaledBitmap takes width before
 * height, so the order is swapped in that call.
 */
class ImageResizeOperator(
    private val targetHeight: Int,
    private val targetWidth: Int,
) : ImageOperator {
    /**
     * Returns targetHeight and ignores both input sizes. Each counter update is taken mod 128, so
     * the counters stay in 0..127.
     */
    override fun getOutputImageHeight(inputHeight: Int, inputWidth: Int): Int {
        val counter = rotateIndexC
        rotateIndexD = (counter + 19) % 128
        val attr = targetHeight
        rotateIndexD = (counter + 125) % 128
        return attr
    }

    /**
     * The even-counter branch returns targetWidth without looking at the input size. It first
     * advances rotateIndexC from rotateIndexD.
     */
    override fun getOutputImageWidth(inputHeight: Int, inputWidth: Int): Int {
        val counter = rotateIndexD + 5
        rotateIndexC = counter % 128
        return if (counter % 2 == 0) {
            targetWidth
        } else {
            58 / 0
            targetWidth
        }
    }

    /**
     * Scales by the input/target ratio in Float arithmetic. For example, point (50, 30) with
     * inputHeight 400, inputWidth 200 and a 100x100 target gives px = 50*200/100 = 100 and py =
     * 30*400/100 = 120.
     */
    override fun inverseTransform(point: PointF, inputHeight: Int, inputWidth: Int): PointF {
        val px = point.x * inputWidth / targetWidth
        val py = point.y * inputHeight / targetHeight
        rotateIndexD = (rotateIndexC + 67) % 128
        return PointF(px, py)
    }

    /**
     * Mutates the TensorImage it is given and returns that same object, not a copy.
     */
    override fun apply(image: TensorImage): TensorImage {
        rotateIndexC = (rotateIndexD + 73) % 128
        val isRgb = image.colorSpaceType == ColorSpaceType.RGB
        val message = arrayOfNulls<Any>(1)
        // The message is rebuilt on every call, even when the check passes, and is written into
        // message[0].
        decodeToString(IntArray(0), MotionEvent.axisFromString("") + 52, message)
        // checkArgument throws IllegalArgumentException when the image is not RGB, with the
        // decoded text followed by the actual color space name.
        SupportPreconditions.checkArgument(
            isRgb,
            (message[0] as String).intern() + image.colorSpaceType.name,
        )
        val height = image.bitmap.height
        val width = image.bitmap.width
        val processed: Bitmap
        // A bitmap is cropped if either side is short. With a 224x224 target, a 200x300 bitmap
        // goes to centerCrop because 200 < 224, while a 640x480 bitmap is scaled straight to
        // 224x224 and loses its aspect ratio.
        if (height < targetHeight || width < targetWidth) {
            processed = FaceAligner.centerCrop(image.bitmap, targetHeight, targetWidth)
        } else {
            rotateIndexD = (rotateIndexC + 63) % 128
            processed = Bitmap.createScaledBitmap(image.bitmap, targetWidth, targetHeight, true)
        }
        // load replaces the image's contents with the processed bitmap.
        image.load(processed)
        return image
    }

    companion object {

        /**
         * Set only by initKeys. decodeName reads keyBytes.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0

        /**
         * Shared by every instance and every call, with no locking.
         */
        private var rotateIndexA = 0
        private var rotateIndexB = 1
        private var rotateIndexC = 0
        private var rotateIndexD = 1

        /**
         * Runs once when the class loads, so keyBytes is set before any decode runs.
         */
        init {
            initKeys()
            rotateIndexA = 0
            rotateIndexB = 1
        }

        /**
         * Each int in validationKey carries two 16-bit chars, and each pair of ints forms one
         * 64-bit block split into left and right halves. The method decodes the blocks into
         * output, two chars per int, and stores the first length chars in decrypted[0].
         */
        private fun decodeToString(
            validationKey: IntArray,
            length: Int,
            decrypted: Array<Any?>
        ) {
            val state = CipherState()
            val block = CharArray(4)
            val output = CharArray(validationKey.size * 2)
            var keys = keyTable
            // each key is passed through a reflectively resolved transform
            val transformedKeys = IntArray(keys.size)
            // Each table entry goes through a static int-to-int method. The method is looked up
            // once and then reused from slot -681077251 of ReflectionCache.values.
            for (i in keys.indices) {
                val key = keys[i]
                transformedKeys[i] = try {
                    val methods = ReflectionCache.values
                    var method = methods[-681077251]
                    if (method == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionCache.loadClass(
                            (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 1252,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            36 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        ) as Class<*>
                        val nameKey: Byte = 1
                        val nameLength = (nameKey - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameKey, nameLength, nameLength.toShort(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-681077251] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, so callers see the real exception rather than
                    // the reflection wrapper.
                    throw e.cause ?: e
                }
            }
            // The result of this first pass only sets keyCount. roundKeys gets its values from the
            // second pass below.
            keys = transformedKeys
            val keyCount = keys.size
            val roundKeys = IntArray(keyCount)
            var source = keyTable
            val transformedSource = IntArray(source.size)
            for (i in source.indices) {
                val key = source[i]
                transformedSource[i] = try {
                    val methods = ReflectionCache.values
                    var method = methods[-681077251]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            1252 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            36 - (android.os.Process.myTid() shr 22),
                        ) as Class<*>
                        val nameKey: Byte = 1
                        val nameLength = (nameKey - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameKey, nameLength, nameLength.toShort(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-681077251] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            var counter = rotateIndexA + 55
            rotateIndexB = counter % 128
            source = transformedSource
            System.arraycopy(source, 0, roundKeys, 0, keyCount)
            state.index = 0
            counter = rotateIndexB + 115
            rotateIndexA = counter % 128
            // No assignment in this loop body changes state.index. Only the reflective calls that
            // receive state can advance it.
            while (state.index < validationKey.size) {
                counter = rotateIndexB + 51
                rotateIndexA = counter % 128
                var index = state.index
                block[0] = (validationKey[index] shr 16).toChar()
                block[1] = validationKey[index].toChar()
                block[2] = (validationKey[index + 1] shr 16).toChar()
                index++
                block[3] = validationKey[index].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // This call is paired with the one after the rounds, so every block starts with
                // roundKeys in the same order.
                BlowfishMath.reverse(roundKeys)
                // Each round XORs the left half with a round key, runs it through roundFunction,
                // combines the result reflectively with state and then swaps the halves.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val result = try {
                        val methods = ReflectionCache.values
                        var method = methods[1894457693]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                932 - TextUtils.indexOf("", '0', 0),
                                (MotionEvent.axisFromString("") + 58113).toChar(),
                                52 - (ViewConfiguration.getTapTimeout() shr 16),
                            ) as Class<*>
                            val nameKey: Byte = 0
                            val nameLength: Byte = nameKey
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameKey, nameLength, nameLength.toShort(), name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                            )
                            methods[1894457693] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                }
                // undo the last swap and mix in the two final keys
                val left = state.left
                state.left = state.right
                val swapped = state.left
                state.right = left
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = swapped xor roundKeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlowfishMath.reverse(roundKeys)
                // The block built from ints index and index+1 fills chars 2*index through
                // 2*index+3.
                val position = state.index
                output[position * 2] = block[0]
                output[position * 2 + 1] = block[1]
                output[position * 2 + 2] = block[2]
                output[position * 2 + 3] = block[3]
                try {
                    val methods = ReflectionCache.values
                    var method = methods[-1141147772]
                    if (method == null) {
                        // This call receives state and runs once per block, after the block is
                        // written, and the method is cached in slot -1141147772.
                        method = (ReflectionCache.loadClass(
                            200 - TextUtils.getOffsetAfter("", 0),
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 45,
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[-1141147772] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            decrypted[0] = String(output, 0, length)
        }

        /**
         * Builds a Latin-1 string one byte at a time. Each byte after the first is the previous
         * byte minus the next keyBytes entry. With offset 0 the size is 1, so 117 - start is
         * stored as the only byte and the method returns before reading keyBytes.
         */
        private fun decodeName(start: Byte, length: Byte, offset: Short, decrypted: Array<Any?>) {
            var current = 117 - start
            val source = keyBytes
            val size = 1 - offset * 2
            var keyIndex = 4 - length * 4
            val decryptedValue = ByteArray(size)
            // When keyBytes is null, the starting value and the read position are reset instead.
            if (source == null) {
                current = -keyIndex + size
                keyIndex++
            }
            var outIndex = 0
            while (true) {
                val next = outIndex + 1
                decryptedValue[outIndex] = current.toByte()
                if (next == size) {
                    decrypted[0] = String(decryptedValue, Charsets.ISO_8859_1)
                    return
                }
                val keyByte = source!![keyIndex]
                keyIndex++
                outIndex = next
                current = -keyByte + current
            }
        }

        /**
         * The int table that both key passes in decodeToString read from.
         */
        private val keyTable = IntArray(0)

        /**
         * Called from the companion's init block.
         */
        private fun initKeys() {
            keyBytes = ByteArray(0)
            keyOffset = 228
        }
    }
}
