/*
 * Supplies a DeviceProfiler on demand: invoke calls createDelegate, which looks up an
 * EnvironmentProvider and a HavenSDK through ServiceLocator and wraps both in a
 * HavenDeviceProfiler. If either service is not registered, it throws NotImplementedError, and the
 * message is built by decodeText. decodeText passes characters through static methods that are
 * found by reflection on first use and then stored in ReflectionCache.values under fixed integer
 * keys. Its steps are optional rotation, reversal and subtraction. counterA/counterB and
 * stateA/stateB are shared mutable fields advanced modulo 128 on each pass.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import br.com.brilerel.haven.HavenSDK
import io.unico.sdk.capture.EnvironmentProvider as DelegateHost
import io.unico.sdk.capture.HavenDeviceProfiler as HoverDelegate

import java.lang.reflect.Method

/**
 * Lambda that builds a [HoverDelegate] from the registered [DelegateHost] and [HavenSDK] services.
 */
internal object ProviderLambda : () -> DeviceProfiler {
    /**
     * Byte source read by decodeBytes, starting at index baseLen * 4 + 4.
     */
    private val sourceBytes: ByteArray = ByteArray(0)
    private val seed: Int = 144
    /**
     * Character table that decodeString copies its working slice from; init sets it to an empty
     * array.
     */
    private var encodedChars: CharArray? = null
    /**
     * Rolling values kept in 0..127 by % 128; the parity of the sums built from them picks the
     * start index or branch in decodeString.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    /**
     * Touched only by init and invoke; they never affect the returned profiler.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1

    init {
        encodedChars = CharArray(0)
        // With stateA at 0, this sets stateB to 107.
        stateB = (stateA + 107) % 128
    }

    /** Decodes an obfuscated string and stores it in `result[0]`. */
    private fun decodeString(input: String?, config: IntArray, flip: Boolean, result: Array<Any?>) {
        // The input bytes act as per-position flags: a byte equal to 1 routes that character
        // through reflectFlaggedChar, and any other value routes it through reflectChar.
        val bytes: ByteArray? = if (input != null) input.toByteArray(charset("")) else null
        val cursor = CipherState()
        // config layout: [0] start offset in the table, [1] output length, [2] amount subtracted
        // from each char code, [3] left-rotation count.
        val offset = config[0]
        val length = config[1]
        val shift = config[2]
        val rotateBy = config[3]
        var charSource: CharArray? = encodedChars

        if (charSource != null) {
            val round = counterA + 49
            counterB = round % 128
            val size = charSource.size
            val buf = CharArray(size)
            var idx = if (round % 2 == 0) 1 else 0
            while (idx < size) {
                buf[idx] = invokeReflectedChar(charSource[idx])
                idx++
            }
            charSource = buf
        }

        var working = CharArray(length)
        // offset + length must lie within the table, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(charSource, offset, working, 0, length)

        if (bytes != null) {
            val round = counterB + 13
            counterA = round % 128
            val mask = CharArray(length)
            cursor.index = 0
            var decoded: Char = '\u0000'
            while (true) {
                val i = cursor.index
                if (i >= length) {
                    working = mask
                    break
                }
                if (bytes[i] == 1.toByte()) {
                    mask[i] = reflectFlaggedChar(working[i].code, decoded.code)
                } else {
                    mask[i] = reflectChar(working[i].code, decoded.code)
                }
                decoded = mask[cursor.index]
                // The loop never increments cursor.index itself and relies on this reflected call
                // to move it forward.
                advanceChar(cursor)
            }
        }

        // Rotates left by rotateBy: with length 5 and rotateBy 2, tail is 3, so "abcde" becomes
        // "cdeab".
        if (rotateBy > 0) {
            val temp = CharArray(length)
            System.arraycopy(working, 0, temp, 0, length)
            val tail = length - rotateBy
            System.arraycopy(temp, 0, working, tail, rotateBy)
            System.arraycopy(temp, rotateBy, working, 0, tail)
        }

        if (flip) {
            val round = counterA + 3
            counterB = round % 128
            val flipped = CharArray(length)
            var i = if (round % 2 == 0) 1 else 0
            while (true) {
                cursor.index = i
                i = cursor.index
                if (i >= length) {
                    break
                }
                val step = counterA + 125
                counterB = step % 128
                if (step % 2 == 0) {
                    flipped[i] = working[(length + i) * 1]
                    i *= 0
                    continue
                }
                // Reverses the working array, so "abc" becomes "cba".
                flipped[i] = working[length - i - 1]
                i++
            }
            working = flipped
        }

        if (shift > 0) {
            var i = 0
            while (true) {
                cursor.index = i
                i = cursor.index
                if (i >= length) {
                    break
                }
                val step = counterB + 117
                counterA = step % 128
                // Subtracts the shift from each char code, so 'd' with shift 3 becomes 'a'.
                working[i] = working[i] - config[2]
                i++
            }
        }

        val finalValue = String(working)
        val round = counterA + 9
        counterB = round % 128
        // The result is stored only when round is odd; otherwise a NullPointerException is thrown
        // and result[0] stays null.
        if (round % 2 != 0) {
            result[0] = finalValue
            return
        }
        throw NullPointerException()
    }

    private fun decodeText(input: String, config: IntArray, flip: Boolean): String {
        val result = arrayOfNulls<Any>(1)
        decodeString(input, config, flip, result)
        // Interning makes equal decoded strings share one instance; the cast assumes decodeString
        // stored a String.
        return (result[0] as String).intern()
    }

    override fun invoke(): DeviceProfiler {
        val before = stateB + 37
        stateA = before % 128
        val provider = createDelegate()
        val after = stateA + 61
        stateB = after % 128
        return provider
    }

    fun createDelegate(): DeviceProfiler {
        // A null lookup raises NotImplementedError naming the missing class; a non-null result of
        // another type fails the cast with ClassCastException.
        val hostRef = (ServiceLocator.resolve(DelegateHost::class)
            ?: throw NotImplementedError("${DelegateHost::class.simpleName}${decodeText("", intArrayOf(), false)}")) as DelegateHost
        val sdkRef = (ServiceLocator.resolve(HavenSDK::class)
            ?: throw NotImplementedError("${HavenSDK::class.simpleName}${decodeText("", intArrayOf(), false)}")) as HavenSDK
        // A new profiler is built on every call; nothing is cached here.
        return HoverDelegate(hostRef, sdkRef)
    }

    private fun invokeReflectedChar(input: Char): Char {
        try {
            val args = arrayOf<Any?>(input.code)
            val values = ReflectionCache.values
            // On a cache miss, the method is found by loading a class through
            // ReflectionCache.loadClass. The arguments are derived from platform calls, with each
            // sign mapped to -1, 0 or 1. The method name comes from decodeBytes, the method takes
            // one int, and it is stored so later calls skip the lookup.
            var cachedMethod = values.get(183929420)
            if (cachedMethod == null) {
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val targetClass = ReflectionCache.loadClass(
                    (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1049,
                    60 - Color.red(0),
                    (ExpandableListView.getPackedPositionType(0L) + 7349).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 2, 0, name)
                cachedMethod = targetClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                values.put(183929420, cachedMethod)
            }
            // A null receiver means the reflected method is called as static; its return is cast
            // to Char.
            return (cachedMethod as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            // Unwraps the reflection wrapper so callers see the target method's own exception; a
            // Throwable with no cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    private fun reflectFlaggedChar(inputChar: Int, inputB: Int): Char {
        try {
            val args = arrayOf<Any?>(inputChar, inputB)
            val values = ReflectionCache.values
            // Same cache-then-load pattern as invokeReflectedChar, but the method takes two ints:
            // the current char code and the previous decoded char code.
            var cachedMethod = values.get(-1886657437)
            if (cachedMethod == null) {
                val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                val targetClass = ReflectionCache.loadClass(
                    964 - (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1),
                    (android.os.Process.myTid() shr 22) + 43,
                    (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 1, 0, name)
                cachedMethod = targetClass.getMethod(
                    name[0] as String,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                values.put(-1886657437, cachedMethod)
            }
            return (cachedMethod as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    private fun reflectChar(inputChar: Int, inputB: Int): Char {
        try {
            val args = arrayOf<Any?>(inputChar, inputB)
            val values = ReflectionCache.values
            // Unflagged counterpart of reflectFlaggedChar, cached under its own key with the same
            // two-int signature.
            var cachedMethod = values.get(1583391445)
            if (cachedMethod == null) {
                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val threadTime = SystemClock.currentThreadTimeMillis()
                val targetClass = ReflectionCache.loadClass(
                    2971 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
                    (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 44,
                    (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 0, 0, name)
                cachedMethod = targetClass.getMethod(
                    name[0] as String,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                values.put(1583391445, cachedMethod)
            }
            return (cachedMethod as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    private fun advanceChar(cursor: CipherState) {
        try {
            // The same cursor object fills both argument slots, so the reflected method reads and
            // updates one CipherState.
            val args = arrayOf<Any?>(cursor, cursor)
            val values = ReflectionCache.values
            var cachedMethod = values.get(-1833498568)
            if (cachedMethod == null) {
                val minVolume = AudioTrack.getMinVolume()
                cachedMethod = (ReflectionCache.loadClass(
                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 141,
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 34,
                    (android.os.Process.myPid() shr 22).toChar()
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                values.put(-1833498568, cachedMethod)
            }
            (cachedMethod as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Builds a string of sz = extra2 * 3 + 1 bytes. The first byte is extra1 + 108, and each later
     * byte is the previous value minus the next byte from sourceBytes.
     */
    private fun decodeBytes(baseLen: Short, extra1: Int, extra2: Short, result: Array<Any?>) {
        var pos = extra1 + 108
        // Every caller passes extra2 = 0, so sz is 1 and the loop returns after storing the first
        // byte, without reading sourceBytes.
        val sz = extra2 * 3 + 1
        var k = baseLen * 4 + 4
        val n = sourceBytes
        val buf = ByteArray(sz)
        var i: Int
        if (n == null) {
            var next = k
            next++
            pos = -k + sz
            i = 0
            k = next
        } else {
            i = 0
        }
        while (true) {
            val j = i + 1
            // toByte keeps only the low 8 bits of pos, so values outside -128..127 wrap.
            buf[i] = pos.toByte()
            if (j == sz) {
                // ISO-8859-1 maps each byte one-to-one to a char in 0..255.
                result[0] = String(buf, Charsets.ISO_8859_1)
                return
            }
            val b = n[k]
            k++
            i = j
            // pos is not truncated here; wrapping happens only when it is stored on the next pass.
            pos = -b + pos
        }
    }
}
