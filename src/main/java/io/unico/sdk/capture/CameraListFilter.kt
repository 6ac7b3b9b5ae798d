/*
 * Produces strings by passing a stored char array through a fixed chain of steps: a per-char
 * mapping through reflectively loaded static methods, a slice, an optional pairwise mixing pass
 * driven by a byte mask, a rotation, an optional reversal and a subtraction of a constant. The
 * object's fields are shared state: init fills keyBytes and encodedChars before any decode call,
 * and decode and buildString read them later. Reflected methods are kept in ReflectionCache.values
 * under fixed integer keys, so each one is looked up only once and then reused by later calls.
 * pickValue and init are the callers of decode, and pickValue picks between its results using
 * three flags.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object CameraListFilter {
    /**
     * Read only by buildString, indexed from base + 5 onward; initKeys must run before any name is
     * built.
     */
    private var keyBytes: ByteArray? = null
    private var seedValue = 0
    /**
     * The source chars for decode; while it is null the per-char mapping pass is skipped and the
     * slice reads from null.
     */
    private var encodedChars: CharArray? = null
    /**
     * stepA and stepB are updated modulo 128 on every decode pass, and their parity picks the
     * branch in the rotation and reversal steps, so the order of decode calls affects which branch
     * runs.
     */
    private var stepA = 0
    private var stepB = 0
    /**
     * branchCounter and branchStep are only written, by init and pickValue, and never feed any
     * result.
     */
    private var branchCounter = 0
    private var branchStep = 0
    @Deprecated("")
    lateinit var firstValue: String
    @Deprecated("")
    lateinit var secondValue: String
    @Deprecated("")
    lateinit var thirdValue: String

    /**
     * initKeys and initChars must run before the decode calls below, because decode reads
     * encodedChars and buildString reads keyBytes.
     */
    init {
        initKeys()
        stepA = 0
        stepB = 1
        branchCounter = 0
        branchStep = 1
        initChars()

        val value = decode(target = "", ints = intArrayOf(), flag = true).intern()
        firstValue = value
        val value1 = decode(target = "", ints = intArrayOf(), flag = false).intern()
        secondValue = value1
        val value2 = decode(target = "", ints = intArrayOf(), flag = true).intern()
        thirdValue = value2
        val next = branchStep + 123
        branchCounter = next % 128
        val i = next % 2
    }

    private fun initChars() {
        encodedChars = CharArray(0)
    }

    private fun initKeys() {
        keyBytes = ByteArray(0)
        seedValue = 82
    }

    // Rebuilds a member name from the key bytes; the result is placed in out[0].
    private fun buildString(
        seedOffsetScaled: Byte,
        base: Byte,
        index: Short,
        out: Array<Any?>
    ) {
        // The output size is seedOffsetScaled * 3 + 1, so every call in decode, which passes 0,
        // builds a one-char name, and the loop returns on its first pass without reading source.
        var offset = index + 108
        var base1 = base + 4
        val size = seedOffsetScaled * 3 + 1
        val source = keyBytes
        val output = ByteArray(size)
        val outPut = size - 1
        var i: Int
        if (source == null) {
            i = 0
            offset = outPut + -offset
        } else {
            i = 0
        }
        while (true) {
            base1++
            output[i] = offset.toByte()
            val tmp = i + 1
            if (i == outPut) {
                // This String constructor takes the given value as the high byte of each char, so
                // with 0 every byte b becomes the char b & 0xff, in the range 0 to 255.
                out[0] = java.lang.String(output, 0).toString()
                return
            }
            val code = source!![base1]
            i = tmp
            // Each later byte is found by subtracting the next key byte from the running offset,
            // so the bytes are produced in order from one starting value.
            offset += -code
        }
    }

    // Reflective failures surface with their underlying cause when there is one.
    private fun rethrowCause(e: Throwable): Nothing {
        val cause = e.cause
        if (cause != null) {
            throw cause
        }
        throw e
    }

    private fun decode(
        target: String?,
        ints: IntArray,
        flag: Boolean,
    ): String {
        // Both branches here only advance the step counters; when target is present its bytes
        // become the mask that steers the mixing pass.
        var counter = stepA
        val step = counter + 109
        stepB = step % 128
        val parity = step % 2
        var i1: ByteArray? = null
        if (target != null) {
            counter += 109
            stepB = counter % 128
            val parity1 = counter % 2
            // A mask byte equal to 1 selects the first mixing method for that position, and any
            // other value selects the second.
            i1 = (target as java.lang.String).getBytes("")
        }
        val stateful = CipherState()
        // ints is read by position as start, length, shift and rotation, so it needs at least four
        // elements.
        val start = ints[0]
        val length = ints[1]
        val shift = ints[2]
        val rotation = ints[3]

        var data = encodedChars
        if (data != null) {
            val size = data.size
            val output = CharArray(size)
            val value = stepB + 7
            stepA = value % 128
            val parity2 = value % 2
            var j = 0
            while (j < size) {
                val c = data[j]
                val mapped = try {
                    val args = arrayOf<Any?>(c.code)
                    val values = ReflectionCache.values
                    // The cache key is a constant, so the method loaded the first time is reused
                    // by every later decode call.
                    var method = values[183929420]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            1048 - (android.os.Process.myPid() shr 22),
                            60 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (TextUtils.indexOf("", "", 0, 0) + 7349).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildString(b, b1, (b1 + 3).toByte().toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        values[183929420] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    rethrowCause(e)
                }
                output[j] = mapped
                j++
                val next = stepB + 77
                stepA = next % 128
                val parity3 = next % 2
            }
            data = output
        }

        // Copies length chars from start, so with start 2 and length 3 on ten chars it takes
        // indices 2 to 4.
        var result1 = CharArray(length)
        System.arraycopy(data, start, result1, 0, length)

        if (i1 != null) {
            val mixed = CharArray(length)
            stateful.position = 0
            var previous = '\u0000'
            while (true) {
                val pos = stateful.position
                if (pos >= length) {
                    result1 = mixed
                    break
                }
                if (i1[pos].toInt() == 1) {
                    val current = result1[pos]
                    val mapped = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val values = ReflectionCache.values
                        var method = values[-1886657437]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                963 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                -16777173 - Color.rgb(0, 0, 0),
                                TextUtils.getTrimmedLength("").toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(b, b1, (-b1).toByte().toShort(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values[-1886657437] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    mixed[pos] = mapped
                } else {
                    val current = result1[pos]
                    val mapped = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val values = ReflectionCache.values
                        var method = values[1583391445]
                        if (method == null) {
                            val first = 2970 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val second = 43 - View.MeasureSpec.getMode(0)
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                first,
                                second,
                                ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(b, b1, (b1 + 1).toByte().toShort(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values[1583391445] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    mixed[pos] = mapped
                }
                // previous is read from mixed at the current position before the reflected call
                // below moves position forward.
                previous = mixed[stateful.position]
                // Only this reflected call can change stateful.position inside the loop, so the
                // loop ends only once that call has moved it to length or beyond.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = stateful
                    args[0] = stateful
                    val values = ReflectionCache.values
                    var method = values[-1833498568]
                    if (method == null) {
                        val first = 141 - View.getDefaultSize(0, 0)
                        val second = 34 - KeyEvent.getDeadChar(0, 0)
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ReflectionCache.loadClass(
                            first,
                            second,
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[-1833498568] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    rethrowCause(e)
                }
            }
        }

        // The rotation runs only when rotation is positive, and the parity of stepB + 125 picks
        // the branch.
        if ((if (rotation > 0) 1 else 2) == 1) {
            val tmp = stepB + 125
            stepA = tmp % 128
            if (tmp % 2 != 0) {
                val copy = CharArray(length)
                System.arraycopy(result1, 0, copy, 1, length)
                System.arraycopy(copy, 1, result1, length * rotation, rotation)
                System.arraycopy(copy, rotation, result1, 1, length ushr rotation)
            } else {
                // A left rotation by rotation: with length 5 and rotation 2, "abcde" gives split
                // 3, then "ab" goes to indices 3 and 4 and "cde" to indices 0 to 2, giving
                // "cdeab".
                val copy = CharArray(length)
                System.arraycopy(result1, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result1, split, rotation)
                System.arraycopy(copy, rotation, result1, 0, split)
            }
        }

        // When flag is set the parity of stepA + 51 picks the branch on each pass; the odd branch
        // fills position pos from length - pos - 1, so with length 4 the order becomes indices 3,
        // 2, 1, 0.
        if (flag) {
            val reversed = CharArray(length)
            stateful.position = 0
            while (true) {
                var pos = stateful.position
                if (pos >= length) {
                    break
                }
                val t = stepA + 51
                stepB = t % 128
                if (t % 2 == 0) {
                    reversed[pos] = result1[length + pos ushr 1]
                    pos += 0
                } else {
                    reversed[pos] = result1[length - pos - 1]
                    pos++
                }
                stateful.position = pos
            }
            result1 = reversed
        }

        // The shift step runs only when shift is positive.
        if ((if (shift > 0) 0 else 1) != 1) {
            var k = 0
            while (true) {
                stateful.position = k
                k = stateful.position
                if ((if (k < length) 1 else 0) != 1) {
                    break
                }
                // Subtracts the shift from each char code, so 'e' (101) with a shift of 3 becomes
                // 'b' (98).
                result1[k] -= ints[2]
                k++
            }
        }

        // The step counters are advanced once more here, so the next call starts from a different
        // parity.
        val decoded = String(result1)
        val last = stepB + 81
        stepA = last % 128
        val parity4 = last % 2
        return decoded
    }

    @JvmStatic
    fun pickValue(
        favorite: Boolean,
        maionline: Boolean,
        galleryAdapter: Boolean
    ): String {
        // This first result is kept only when maionline and favorite are both false and
        // galleryAdapter is false.
        var result = decode(
            target = "",
            ints = intArrayOf(),
            flag = true
        ).intern()
        if (!maionline) {
            var counter = branchCounter
            val next = counter + 39
            branchStep = next % 128
            val parity = next % 2
            if (!favorite) {
                // When maionline and favorite are false and galleryAdapter is true, the default is
                // replaced by a second decode with flag true.
                if (galleryAdapter) {
                    counter += 17
                    branchStep = counter % 128
                    val parity1 = counter % 2
                    result = decode(
                        target = "",
                        ints = intArrayOf(),
                        flag = true
                    ).intern()
                }
                return result
            }
        }
        // Reached whenever maionline or favorite is true, and then the result comes from a decode
        // with flag false.
        result = decode(
            target = "",
            ints = intArrayOf(),
            flag = false
        ).intern()
        return result
    }
}
