/*
 * Builds a CaptureFacade from six services looked up in ServiceLocator, and fails with
 * NotImplementedError naming the missing type followed by a suffix string. The suffix is produced
 * first by decryptString, which runs the key table through a reflectively loaded helper, then
 * processes the encoded ints in 16-round blocks with BlowfishMath and two more reflective helpers.
 * Each helper Method is stored in ReflectionCache.values under a fixed integer key, so only the
 * first lookup pays for class loading and for building the name through DS. The init block must
 * fill encryptedData and keyTable before DS or decryptString run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

internal object CaptureFacadeFactory : Function0<CaptureFacade> {

    /**
     * Byte source that DS steps through to build helper method names; it is filled once by
     * initEncryptedData during init.
     */
    private var encryptedData: ByteArray? = null
    private var dataOffset: Int = 0
    private var keyTable: IntArray? = null
    private var cursorA = 0
    private var cursorB = 1
    private var evenIndexSeed = 0
    private var oddIndexSeed = 1

    /**
     * Runs once when the object is first used, so the data and key table exist before any invoke;
     * oddIndexSeed ends as (0 + 53) % 128 = 53.
     */
    init {
        initEncryptedData()
        initKeyTable()
        val step = evenIndexSeed + 53
        oddIndexSeed = step % 128
    }

    private fun initEncryptedData() {
        encryptedData = byteArrayOf()
        dataOffset = 66
    }

    private fun initKeyTable() {
        keyTable = intArrayOf()
    }

    // Block cipher over pairs of ints; its helper methods are loaded reflectively and cached by key.
    private fun decryptString(encoded: IntArray, length: Int, result: Array<Any?>) {
        // Carries index, left and right between this loop and the reflective helpers, which
        // receive it as their object arguments.
        val sdk = CipherState()
        val temp = CharArray(4)
        // Each pair of encoded ints yields four chars, so twice the int count is enough room.
        val charBuf = CharArray(encoded.size * 2)

        // The key table goes through the same transform twice; only the size of the first pass is used.
        var firstPass = keyTable
        if (firstPass != null) {
            val source = firstPass
            val transformed = IntArray(source.size)
            for (idx in source.indices) {
                val step = cursorA + 85
                cursorB = step % 128
                transformed[idx] = try {
                    val args = arrayOf<Any?>(source[idx])
                    val values = ReflectionCache.values
                    // Looked up once and then cached: on a miss the class comes from
                    // ReflectionCache.loadClass and the method name from DS, and the Method is
                    // stored under this key for both passes and for later calls.
                    var method = values[-414434691]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 2211,
                            34 - ExpandableListView.getPackedPositionChild(0L),
                            (TextUtils.lastIndexOf("", '0', 0) + 6494).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        DS(b.toShort(), b1.toInt(), (b1.toInt() or 0x39).toShort(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values.put(-414434691, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // throwing the cause surfaces the helper's own exception instead.
                    throw e.cause ?: e
                }
            }
            firstPass = transformed
        }
        // A null keyTable stops here with NullPointerException, since the size is read with !!.
        val keyCount = firstPass!!.size
        val k = IntArray(keyCount)
        var secondPass = keyTable
        if (secondPass != null) {
            val source = secondPass
            val transformed = IntArray(source.size)
            for (idx in source.indices) {
                val step = cursorB + 25
                cursorA = step % 128
                transformed[idx] = try {
                    val args = arrayOf<Any?>(source[idx])
                    val values = ReflectionCache.values
                    var method = values[-414434691]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            2211 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            35 - (KeyEvent.getMaxKeyCode() shr 16),
                            (6493 - Drawable.resolveOpacity(0, 0)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        DS(b.toShort(), b1.toInt(), (b1.toInt() or 0x39).toShort(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values.put(-414434691, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            secondPass = transformed
        }
        // k must hold at least 18 entries, because the rounds read k[0] to k[15] and the closing
        // step reads k[16] and k[17].
        System.arraycopy(secondPass, 0, k, 0, keyCount)
        sdk.index = 0
        val step = cursorA + 103
        cursorB = step % 128

        // Each block reads encoded[index] and encoded[index + 1], so the encoded array needs an
        // even length to avoid an out-of-bounds read.
        while (sdk.index < encoded.size) {
            var i = sdk.index
            // Splits the two ints into four 16-bit chars, high half first; the next lines rejoin
            // them into the two 32-bit halves.
            temp[0] = (encoded[i] shr 16)
                .toChar()
            temp[1] = encoded[i]
                .toChar()
            temp[2] = (encoded[i + 1] shr 16)
                .toChar()
            i++
            temp[3] = encoded[i]
                .toChar()

            sdk.left = (temp[0].code shl 16) + temp[1].code
            sdk.right = (temp[2].code shl 16) + temp[3].code

            // The key array is reversed here and reversed again once the block's output chars are
            // formed, so the two calls bracket every block.
            BlowfishMath.reverse(k)
            // Each round xors left with the round key, passes BlowfishMath.roundFunction's result
            // and the shared state to the helper cached under -264183923, then moves right into
            // left and the helper's result into right.
            for (round in 0..15) {
                sdk.left = sdk.left xor k[round]
                val f = BlowfishMath.roundFunction(sdk.left)
                val mixed = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = sdk
                    args[2] = sdk
                    args[1] = f
                    args[0] = sdk
                    val values = ReflectionCache.values
                    var method = values[-264183923]
                    if (method == null) {
                        val first = View.getDefaultSize(0, 0) + 2337
                        val second = 37 - MotionEvent.axisFromString("")
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = ReflectionCache.loadClass(
                            first,
                            second,
                            (45426 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        DS(b.toShort(), b1.toInt(), b1.toShort(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        values.put(-264183923, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                sdk.left = sdk.right
                sdk.right = mixed
            }

            // Undoes the last round's swap, then xors the halves with k[16] and k[17] before
            // splitting them back into chars.
            val t = sdk.left
            val swapped = sdk.right
            sdk.left = swapped
            sdk.right = t
            val right = t xor k[16]
            sdk.right = right
            val left = swapped xor k[17]
            sdk.left = left

            temp[0] = (left ushr 16).toChar()
            temp[1] = left.toChar()
            temp[2] = (right ushr 16)
                .toChar()
            temp[3] = right.toChar()

            BlowfishMath.reverse(k)

            // Output lands at twice the block's starting index, matching the four chars produced
            // per two ints.
            val slot = sdk.index
            charBuf[slot * 2] = temp[0]
            charBuf[slot * 2 + 1] = temp[1]
            charBuf[slot * 2 + 2] = temp[2]
            charBuf[slot * 2 + 3] = temp[3]

            // Nothing else in the loop changes sdk.index, so the loop ends only when this cached
            // helper moves it forward.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = sdk
                args[0] = sdk
                val values = ReflectionCache.values
                var method = values[-1207453755]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "", 0) + 2754,
                        View.combineMeasuredStates(0, 0) + 45,
                        Color.red(0).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val name = arrayOfNulls<Any>(1)
                    DS(b.toShort(), b1.toInt(), (b1.toInt() or 0x37).toShort(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values.put(-1207453755, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept; a length above the buffer size throws
        // StringIndexOutOfBoundsException.
        result[0] = String(charBuf, 0, length)
    }

    @Suppress("MoveLambdaOutsideParentheses")
    fun createFacade(): CaptureFacade {
        val encoded = IntArray(0)
        // elapsedRealtimeNanos counts from boot, so t is normally 1 and the length works out as 30
        // - 1 - 1 = 28; a zero reading would give 29.
        val t = SystemClock.elapsedRealtimeNanos().compareTo(0L)
        val decodedTextLength = 30 - 1 - (if (t > 0) 1 else (if (t < 0) -1 else 0))
        val decodedText = arrayOfNulls<Any>(1)
        decryptString(encoded, decodedTextLength, decodedText)
        // Interning yields the canonical instance of the suffix that every error message below
        // appends.
        val messageSuffix: String = (decodedText[0] as String).intern()

        // A lookup that returns null throws NotImplementedError with the type's simple name plus
        // the suffix, while a non-null result of another type fails the cast with
        // ClassCastException. Lookups run in constructor order, so the first missing service is
        // the one reported.
        val coordinator = (ServiceLocator.resolve(
            CaptureCoordinator::class
        )
            ?: throw NotImplementedError(
                CaptureCoordinator::class.simpleName +
                        messageSuffix
            )) as CaptureCoordinator

        val processor = (ServiceLocator.resolve(
            CaptureProcessor::class
        ) ?: throw NotImplementedError(CaptureProcessor::class.simpleName + messageSuffix)) as CaptureProcessor

        val repository =
            (ServiceLocator.resolve(CaptureRepository::class)
                ?: throw NotImplementedError(CaptureRepository::class.simpleName + messageSuffix)) as CaptureRepository

        val handler =
            (ServiceLocator.resolve(CaptureHandler::class)
                ?: throw NotImplementedError(CaptureHandler::class.simpleName + messageSuffix)) as CaptureHandler

        val configurator =
            (ServiceLocator.resolve(CaptureConfigurator::class)
                ?: throw NotImplementedError(CaptureConfigurator::class.simpleName + messageSuffix)) as CaptureConfigurator

        val observer =
            (ServiceLocator.resolve(CaptureObserver::class)
                ?: throw NotImplementedError(CaptureObserver::class.simpleName + messageSuffix)) as CaptureObserver

        // The six services reach the constructor in the same order they were resolved.
        return CaptureFacade(
            coordinator,
            processor,
            repository,
            handler,
            configurator,
            observer
        )
    }

    /**
     * evenIndexSeed is never written after its initial 0, so step is 47, which is odd, and the
     * facade from createFacade is returned; oddIndexSeed becomes 47.
     */
    override fun invoke(): CaptureFacade {
        val step = evenIndexSeed + 47
        oddIndexSeed = step % 128
        if (step % 2 != 0) {
            return createFacade()
        }
        createFacade()
        throw NullPointerException()
    }

    /**
     * Builds a string of count * 4 + 1 bytes: the first byte is 122 minus seed, and each later
     * byte subtracts the next encryptedData byte, starting at start * 4 + 4, from the one before
     * it. Every call here passes count 0, so the result is a single byte and encryptedData is
     * never indexed.
     */
    private val DS: (Short, Int, Short, Array<Any?>) -> Unit =
        { count, start, seed, output ->
            var index = start * 4 + 4
            val data = encryptedData
            val size = count * 4 + 1
            var value = size
            var delta = 122 - seed
            val buffer = ByteArray(size)
            var offset = 0
            var done = false
            if (data != null) {
                value = delta
                buffer[offset++] = value.toByte()
                if (offset == size) {
                    done = true
                } else {
                    delta = data[index].toInt()
                }
            }
            while (!done) {
                value -= delta
                index++
                buffer[offset++] = value.toByte()
                if (offset == size) {
                    break
                }
                delta = data!![index].toInt()
            }
            // Each byte becomes the char with the same low 8 bits and a zero high byte.
            output[0] = String(buffer, Charsets.ISO_8859_1)
        }
}
