/*
 * Supplies a ProvidedComponent on demand by asking ServiceLocator for an instance registered under
 * that class. If none is registered, it throws NotImplementedError whose message is the class's
 * simple name plus a string produced by decryptString. decryptString permutes its input with a key
 * derived from cipherKey, then rewrites every character after the first four through two methods
 * that are found by reflection and cached. decodeBytes builds those method names. The init block
 * must set encodedBytes, keyOffset and cipherKey before any of this runs, and the counter fields
 * are updated modulo 128 on every call.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

internal object PressedProvider : () -> ProvidedComponent {
    /**
     * Source for the running sum in decodeBytes; initTables sets it to an empty array.
     */
    private var encodedBytes: ByteArray? = null
    private var keyOffset: Int = 0
    private var stateIndex = 0
    private var stateCounter = 1
    private var stateFlagA = 0
    private var stateFlagB = 1
    private var cipherKey = 0L

    /**
     * Tables and key are set before the counters are reset, so every field read by the decoders is
     * ready before invoke can run.
     */
    init {
        initTables()
        stateIndex = 0
        stateCounter = 1
        stateFlagA = 0
        stateFlagB = 1
        initKey()
        // Counter update; an even sum triggers a division by zero.
        val check = stateFlagA + 67
        // With stateFlagA at 0, check is 67, which is odd, so construction completes.
        stateFlagB = check % 128
        if (check % 2 == 0) {
            val trap = 52 / 0
        }
    }

    private fun initTables() {
        encodedBytes = byteArrayOf()
        keyOffset = 41
    }

    private fun initKey() {
        cipherKey = 9183371163358806243L
    }

    /**
     * The cast at 51 assumes ServiceLocator returned an instance of ProvidedComponent.
     */
    fun resolvePressed(): ProvidedComponent {
        val first = stateFlagA + 19
        stateFlagB = first % 128
        val locator = ServiceLocator
        val r: Any? = locator.resolve(ProvidedComponent::class)
        if (r != null) {
            val pressed = r as ProvidedComponent
            // On a first call, stateFlagB is 19, so second is 100, which is even, and the
            // component is returned.
            val second = stateFlagB + 81
            stateFlagA = second % 128
            if (second % 2 != 0) {
                val trap = 3 / 0
            }
            return pressed
        }
        // Reached only when ServiceLocator returns null. View.MeasureSpec.getSize(0) is 0, so
        // bufferSize is 1.
        val simpleName = ProvidedComponent::class.simpleName
        val message = arrayOfNulls<Any>(1)
        decryptString("", View.MeasureSpec.getSize(0) + 1, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Both branches fetch the component the same way; only the counter arithmetic differs between
     * them.
     */
    override fun invoke(): ProvidedComponent {
        val first = stateFlagA + 11
        stateFlagB = first % 128
        val pressed: ProvidedComponent
        if (first % 2 != 0) {
            pressed = resolvePressed()
        } else {
            pressed = resolvePressed()
            val trap = 23 / 0
        }
        val second = stateFlagA + 19
        stateFlagB = second % 128
        return pressed
    }

    // Builds a short method name from the seed arguments.
    private fun decodeBytes(a: Int, b: Int, c: Int, out: Array<Any?>) {
        var value = 106 - a * 4
        val length = 1 - b * 2
        val bytes = encodedBytes
        var position = 3 - c * 3
        val result = ByteArray(length)
        if (bytes == null) {
            value += position
        }
        var idx = 0
        while (true) {
            val next = idx + 1
            result[idx] = value.toByte()
            // For a call such as decodeBytes(0, 0, 0), length is 1, so the method returns after
            // storing one byte and never reads encodedBytes.
            if (next == length) {
                // Each byte maps to the char of the same low eight bits.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            position++
            value += bytes!![position]
            idx = next
        }
    }

    // Decodes an encoded string; each character step runs through methods
    // resolved by reflection and cached in ReflectionCache.values.
    private fun decryptString(input: String, bufferSize: Int, out: Array<Any?>) {
        val first = stateIndex + 9
        stateCounter = first % 128

        val inputChars = input.toCharArray()
        val buffer = CipherState()
        // The first four characters of the permuted array act as a header. Decoding starts at
        // index 4, and the output at 172 drops them.
        val result = SymbolPermutation.permute(cipherKey xor 0x20CF_B208_3AE7_F17CL, inputChars, bufferSize)
        buffer.index = 4
        val second = stateCounter + 31
        stateIndex = second % 128

        while (buffer.index < result.size) {
            val step = stateIndex + 5
            stateCounter = step % 128
            val position = buffer.index
            val offset = position - 4
            buffer.offset = offset
            // Each character is combined with the header character at position % 4 before
            // decoding.
            val mixed = (result[position].code xor result[position % 4].code).toLong()
            val values = ReflectionCache.values
            val decoded: Char
            try {
                // The method is looked up once and then reused from the cache on later characters
                // and calls.
                var method: Any? = values[-1163533244]
                if (method == null) {
                    val classIndex = 1976 - (Process.myPid() shr 22)
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val type = ReflectionCache.loadClass(
                        classIndex,
                        elapsedCpuTime.compareTo(0L) + 34,
                        (58426 - threadTime.compareTo(-1L)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    method = type.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    values.put(-1163533244, method)
                }
                // Called statically with the mixed value, the offset past the header and
                // cipherKey; the returned Char overwrites the character at that position.
                decoded = (method as Method).invoke(null, mixed, offset.toLong(), cipherKey) as Char
            } catch (e: Throwable) {
                // Throws the cause of a wrapped reflection exception, so callers see the
                // underlying error.
                throw (e.cause ?: e)
            }
            result[position] = decoded
            try {
                var method: Any? = values[-831259137]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        1259 - TextUtils.getCapsMode("", 0, 0),
                        View.resolveSizeAndState(0, 0, 0) + 44,
                        (29062 - ImageFormat.getBitsPerPixel(0)).toChar()
                    ) as Class<*>
                    // keyOffset is 41, so seed is 1 and the call becomes decodeBytes(1, 0, 0),
                    // which yields one byte starting from 102.
                    val seed = keyOffset and 7
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(seed, seed - 1, seed - 1, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values.put(-831259137, method)
                }
                (method as Method).invoke(null, buffer, buffer)
            } catch (e: Throwable) {
                throw (e.cause ?: e)
            }
        }
        out[0] = String(result, 4, result.size - 4)
    }
}
