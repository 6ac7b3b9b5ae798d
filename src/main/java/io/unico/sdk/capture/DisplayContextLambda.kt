/*
 * Supplies a DisplayContext as a zero-argument function: invoke asks ServiceLocator for a
 * registered instance and returns it, and getDisplayContext throws NotImplementedError when none
 * is registered, with a message suffix built at run time by decryptString. decryptString maps the
 * lookupChars table and fallbackChar through a static method found by reflection and cached in
 * ReflectionCache.values. It then turns the input into characters two at a time with grid row and
 * column arithmetic, and reflected helpers fill a shared Geolocation object. decodeBytes builds
 * the reflected method's name from encodedBytes. Counters flagA/flagB and stateIndex/stateNext
 * persist across calls, and their parity picks the guarded divisions and one branch, so the order
 * of their updates matters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * The Lambda arity of 0 matches Function0, so the object can be passed wherever a no-argument
 * function returning Any is expected.
 */
internal object DisplayContextLambda : Lambda<Any>(0), Function0<Any> {
    /**
     * Counter pair updated only by invoke, getDisplayContext and init; values stay in 0..127
     * because each update is taken modulo 128.
     */
    private var flagA = 0
    private var flagB = 1

    /**
     * Counter pair updated only by decryptString and init; stateNext is always set to stateIndex
     * plus an odd constant, which fixes the parity seen by later checks.
     */
    private var stateIndex = 0
    private var stateNext = 1

    override fun invoke(): Any {
        // Trace after init leaves flagA 98 and flagB 1: flagA becomes 8, getDisplayContext sets
        // flagB to 13 on success, then flagB becomes 41. That is odd, so the division below is
        // skipped; flagB moves by 40 per call and keeps its parity.
        flagA = (flagB + 7) % 128
        val displayContext = getDisplayContext()
        flagB = (flagA + 33) % 128
        // Tamper trap: throws ArithmeticException when the counter parity is off.
        if (flagB % 2 == 0) {
            35 / 0
        }
        return displayContext
    }

    fun getDisplayContext(): DisplayContext {
        // A non-null result is cast and returned directly; only the null case reaches the error
        // path.
        val resolved = ServiceLocator.resolve(DisplayContext::class)
        if (resolved != null) {
            flagB = (flagA + 47) % 128
            flagB = (flagA + 5) % 128
            return resolved as DisplayContext
        }
        // The error message is the class's simple name followed by the text decryptString writes
        // into message[0].
        val simpleName = DisplayContext::class.simpleName
        val message = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.getTrimmedLength("") + 28,
            "",
            (84 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte(),
            message,
        )
        // The decoded text is interned before concatenation; the thrown error carries no cause.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * encodedBytes and encodedKey are set by initEncoded, while lookupChars and fallbackChar are
     * set by initLookup; decodeBytes and decryptString read these fields and never write them.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedKey = 0
    private var lookupChars: CharArray? = null
    private var fallbackChar = '\u8abf'

    /**
     * initEncoded runs before the counters are reset and initLookup runs after, so every field has
     * its value before any call to invoke.
     */
    init {
        initEncoded()
        stateIndex = 0
        stateNext = 1
        flagA = 0
        flagB = 1
        initLookup()
        flagA = (flagB + 97) % 128
    }

    private fun initLookup() {
        lookupChars = CharArray(0)
        fallbackChar = '\u8abf'
    }

    private fun initEncoded() {
        encodedBytes = ByteArray(0)
        encodedKey = 25
    }

    // Builds a reflective method name from encodedBytes into result[0].
    @JvmStatic
    private fun decodeBytes(
        offset: Byte,
        count: Short,
        seed: Byte,
        result: Array<Any?>,
    ) {
        // Output starts at sum = 100 - 3*seed. Each later byte adds the next encodedBytes entry,
        // starting at offset + 5, to the running sum, with truncation to a byte on each write.
        var index = offset + 4
        var sum = 100 - seed * 3
        val bytes = encodedBytes
        // len is 1 - 2*count, so count must be zero or negative for a non-empty buffer; for
        // example, count -2 gives 5 output bytes.
        val len = 1 - count * 2
        val out = ByteArray(len)
        var i = 0
        if (bytes == null) {
            sum = index + sum
        }
        while (true) {
            out[i] = sum.toByte()
            if (++i == len) {
                // The high-byte String constructor with hibyte 0 turns each byte into the char
                // with code byte & 0xFF.
                result[0] = java.lang.String(out, 0).toString()
                return
            }
            index++
            sum = bytes!![index] + sum
        }
    }

    // Decodes an obfuscated string through a character table into result[0].
    @JvmStatic
    private fun decryptString(
        length: Int,
        input: String?,
        shift: Byte,
        result: Array<Any?>,
    ) {
        // Starting from stateNext 1 this gives 6, which is even, so no exception. stateNext ends
        // every call odd, which keeps stateIndex even on the next call.
        stateIndex = (stateNext + 5) % 128
        // Tamper trap: throws ArithmeticException when the counter parity is off.
        if (stateIndex % 2 != 0) {
            6 / 0
        }
        val inputChars = input?.toCharArray()
        val locals = Geolocation()
        var lookup = lookupChars
        // When lookupChars is present, each entry is replaced by the reflected method's result for
        // its code, and the mapped copy is used as the grid below.
        if (lookup != null) {
            val buffer = CharArray(lookup.size)
            var j = 0
            while (j < buffer.size) {
                stateNext = (stateIndex + 65) % 128
                val ch = lookup[j]
                val mapped = try {
                    val values = ReflectionCache.values
                    var method = values[461659303]
                    // The Method is looked up once and stored under a fixed key. The width lookup
                    // below uses the same key, so whichever runs first fills the cache for both.
                    if (method == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(
                            2011 - ExpandableListView.getPackedPositionType(0L),
                            42 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                            (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1).toChar(),
                        ) as Class<*>
                        val bytes = encodedBytes
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes((bytes!![3] - 1).toByte(), bytes[3].toShort(), bytes[3], name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[461659303] = method
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap callee exceptions in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception to the caller.
                    throw e.cause ?: e
                }
                buffer[j] = mapped
                j++
                stateNext = (stateIndex + 83) % 128
            }
            lookup = buffer
        }
        val fallback = fallbackChar
        // fallbackChar is mapped through the same reflected method, and its code is used as the
        // grid width for every row and column calculation.
        val width = try {
            val values = ReflectionCache.values
            var method = values[461659303]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    Color.green(0) + 2011,
                    43 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    Color.red(0).toChar(),
                ) as Class<*>
                val bytes = encodedBytes
                val name = arrayOfNulls<Any>(1)
                decodeBytes((bytes!![3] - 1).toByte(), bytes[3].toShort(), bytes[3], name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                values[461659303] = method
            }
            (method as Method).invoke(null, fallback.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // When length is odd, the last input character cannot form a pair, so it is only shifted
        // down by shift and the pair loop stops before it.
        val decoded = CharArray(length)
        var i = length
        if (length % 2 != 0) {
            i = length - 1
            decoded[i] = (inputChars!![i].code - shift).toChar()
        }
        // Pairs start at even positions below i; for length 28, i stays 28 and positions 0, 2,
        // ..., 26 are handled.
        if (i > 1) {
            var pos = 0
            while (true) {
                locals.position = pos
                if (!(locals.position < i)) {
                    break
                }
                stateNext = (stateIndex + 7) % 128
                // stateIndex is even here, so stateNext = stateIndex + 7 is odd and next is false;
                // the second character is therefore taken from position + 1.
                val next = stateNext % 2 == 0
                locals.firstChar = inputChars!![locals.position]
                locals.secondChar = if (next) {
                    inputChars[locals.position shl 1]
                } else {
                    inputChars[locals.position + 1]
                }
                // Unequal pairs are resolved through grid coordinates that the reflected helpers
                // store in locals; equal pairs only get the shift.
                if (locals.firstChar != locals.secondChar) {
                    val values = ReflectionCache.values
                    val dispatch = try {
                        var method = values[-597457912]
                        if (method == null) {
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionCache.loadClass(
                                View.getDefaultSize(0, 0),
                                31 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                                Drawable.resolveOpacity(0, 0).toChar(),
                            ) as Class<*>
                            method = owner.getMethod(
                                "",
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                            )
                            values[-597457912] = method
                        }
                        (method as Method).invoke(
                            null,
                            locals,
                            locals,
                            width.code,
                            locals,
                            locals,
                            width.code,
                            locals,
                            locals,
                            width.code,
                            locals,
                            locals,
                            width.code,
                            locals,
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // secondColumn is read after the dispatch call, so it reflects whatever that
                    // call wrote into locals.
                    val secondColumn = locals.secondColumn
                    if (dispatch == secondColumn) {
                        stateNext = (stateIndex + 25) % 128
                        val encodeResult = try {
                            var method = values[-1904893869]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    View.MeasureSpec.getMode(0) + 175,
                                    36 - Drawable.resolveOpacity(0, 0),
                                    (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                ) as Class<*>
                                method = owner.getMethod(
                                    "",
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                )
                                values[-1904893869] = method
                            }
                            (method as Method).invoke(
                                null,
                                locals,
                                locals,
                                width.code,
                                width.code,
                                locals,
                                locals,
                                width.code,
                                width.code,
                                locals,
                                width.code,
                                locals,
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Row-major index: with width 5, row 2 and column 3 give 3 + 2*5 = 13.
                        val combine = locals.secondColumn +
                                locals.secondRow * width.code
                        val target = locals.position
                        decoded[target] = lookup!![encodeResult]
                        decoded[target + 1] = lookup[combine]
                    } else if (locals.firstRow ==
                        locals.secondRow
                    ) {
                        // Same-row pairs move one column left with wraparound; adding width - 1
                        // before the modulo keeps the value non-negative, so column 0 with width 5
                        // becomes 4.
                        locals.firstColumn =
                            (locals.firstColumn + width.code - 1) %
                                    width.code
                        locals.secondColumn = (secondColumn + width.code - 1) %
                                width.code
                        val target = locals.position
                        decoded[target] = lookup!![
                            locals.firstRow * width.code + locals.firstColumn
                        ]
                        decoded[target + 1] = lookup[
                            width.code * locals.secondRow + locals.secondColumn
                        ]
                    } else {
                        // Different rows and columns swap columns: the first output uses the first
                        // row with the second column, and the second output uses the second row
                        // with the first column.
                        val low = locals.firstColumn +
                                locals.secondRow * width.code
                        val target = locals.position
                        decoded[target] = lookup!![
                            secondColumn +
                                    locals.firstRow * width.code
                        ]
                        decoded[target + 1] = lookup[low]
                    }
                } else {
                    // Writes at pos, which equals locals.position because locals.position was just
                    // set from pos at the top of this iteration.
                    decoded[pos] = (locals.firstChar.code - shift).toChar()
                    decoded[pos + 1] = (locals.secondChar.code - shift).toChar()
                }
                // The next pair start is read back from locals.position rather than from pos, so a
                // helper that changes position also changes the step.
                pos = locals.position + 2
            }
        }
        // Every decoded character, including the shifted odd tail, is XORed with the same 16-bit
        // constant as the last step.
        var k = 0
        while (k < length) {
            stateNext = (stateIndex + 105) % 128
            decoded[k] = (decoded[k].code xor 0x359A).toChar()
            k++
        }
        // The result is returned through the one-element array, just as decodeBytes returns its
        // output.
        result[0] = String(decoded)
    }
}
