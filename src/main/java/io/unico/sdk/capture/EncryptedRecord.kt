/*
 * Holds a label with optional insets and dispatcher references as an immutable record whose
 * equality, hashing and text form are written by hand. Accessors and overrides also advance two
 * shared counters, accessPhase and accessMode, which stay within 0..127, and several of them
 * branch on the parity of the updated value. The text form is built from fragments made by
 * decrypt, which maps input codes through a character table, subtracts a key obtained from a
 * reflectively resolved method, and writes the result into a one-element output array. Each
 * reflective method is looked up once per id through cachedMethod and reused afterwards.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * The constructor is private, so instances can only be built from inside this class; insets and
 * dispatcher default to null.
 */
class EncryptedRecord private constructor(
    private val label: String,
    private val insets: InsetsHolder? = null,
    private val dispatcher: DispatcherRef? = null
) {

    /**
     * Returns label when the second counter sum is odd and throws otherwise; from the starting
     * state, accessMode becomes 57 and then 23, which is odd, so the label is returned.
     */
    fun label(): String {
        val base = accessPhase
        val first = base + 57
        accessMode = first % 128
        val value = this.label
        val second = base + 23
        accessMode = second % 128
        if (second % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Always returns dispatcher; the only side effect is on the counters, e.g. with accessMode 1,
     * accessPhase becomes 22 and accessMode becomes 147 mod 128 = 19.
     */
    fun dispatcher(): DispatcherRef? {
        val first = accessMode + 21
        accessPhase = first % 128
        val phaseNow = accessPhase
        val value = this.dispatcher
        val second = phaseNow + 125
        accessMode = second % 128
        return value
    }

    /**
     * Returns insets only when accessPhase + 13 is odd, that is, when accessPhase is even, as it
     * is at its starting value 0.
     */
    fun insets(): InsetsHolder? {
        val step = accessPhase + 13
        accessMode = step % 128
        if (step % 2 != 0) {
            return insets
        }
        throw NullPointerException()
    }

    override fun equals(other: Any?): Boolean {
        // For the same instance the result follows the parity of accessMode + 57; with accessMode
        // 23 the step is 80, so true is returned.
        if (this === other) {
            val step = accessMode + 57
            accessPhase = step % 128
            return step % 2 == 0
        }
        if (other is EncryptedRecord) {
            if (label != other.label) {
                val step = accessPhase + 1
                accessMode = step % 128
                return false
            }
            // insets is compared by reference, while label and dispatcher use equals, so two
            // records holding distinct but equal insets objects are not equal.
            if (insets !== other.insets) {
                return false
            }
            if (dispatcher != other.dispatcher) {
                val step = accessPhase + 27
                accessMode = step % 128
                return false
            }
            return true
        }
        return false
    }

    /**
     * Follows the usual 31-multiplier pattern; with both references null and accessPhase 0, the
     * insets term is 0 because 3 is odd, and the result is 961 times the label hash.
     */
    override fun hashCode(): Int {
        val labelHash = label.hashCode() * 31
        val insets = this.insets
        var dispatcherHash = 0
        val insetsHash: Int
        if (insets != null) {
            insetsHash = insets.hashCode()
        } else {
            // A null insets contributes 0 when accessPhase + 3 is odd and 1 when it is even, so
            // this term depends on the shared counter rather than on the record.
            val step = accessPhase + 3
            accessMode = step % 128
            insetsHash = if (step % 2 == 0) 1 else 0
        }
        val combined = (labelHash + insetsHash) * 31
        val dispatcher = this.dispatcher
        if (dispatcher == null) {
            val step = accessMode + 29
            accessPhase = step % 128
        } else {
            dispatcherHash = dispatcher.hashCode()
        }
        return combined + dispatcherHash
    }

    /**
     * Joins three decrypted fragments with label, insets and dispatcher in that order; each
     * fragment arrives in a fresh one-element array and is interned, and a null insets or
     * dispatcher shows up as the text null.
     */
    override fun toString(): String {
        // Here size is 128 plus the sign (-1, 0 or 1) of a platform-computed value, while the
        // other two calls use 127 plus a platform-computed value.
        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
        val prefixOut = arrayOfNulls<Any>(1)
        decrypt((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 128, null, null, "", prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val label = this.label
        val insetsOut = arrayOfNulls<Any>(1)
        decrypt(KeyEvent.keyCodeFromString("") + 127, null, null, "", insetsOut)
        val insetsPrefix = (insetsOut[0] as String).intern()
        val insetsText = insets.toString()
        val dispatcherOut = arrayOfNulls<Any>(1)
        decrypt((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 127, null, null, "", dispatcherOut)
        val text = prefix + label + insetsPrefix + insetsText + (dispatcherOut[0] as String).intern() +
            dispatcher + ""
        // The text is returned only when accessMode + 89 is even, that is, when accessMode is odd.
        val step = accessMode + 89
        accessPhase = step % 128
        if (step % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    /**
     * This state is shared by all instances: phase and mode drive the branches in decrypt,
     * accessPhase and accessMode drive those in the accessors, and the remaining fields feed
     * decode and decrypt.
     */
    companion object {
        private var seedBytes: ByteArray? = ByteArray(0)
        private var cursor: Int = 0xC5
        private var phase: Int = 0
        private var mode: Int = 1
        private var accessPhase: Int = 0
        private var accessMode: Int = 1
        private var stage: CharArray? = CharArray(0)
        private var keySeed: Int = 91495550
        private var preferChars = true
        private var usePadding = true

        // Unwraps the cause of a failed reflective call before rethrowing it.
        private inline fun <T> reflect(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        /**
         * Stores the resolved Method under its id in ReflectionCache.values, so later calls with
         * that id skip resolve. The three calls in decrypt share id 1172771494, so whichever
         * resolve runs first supplies the method for all of them.
         */
        private inline fun cachedMethod(id: Int, resolve: () -> Method): Method {
            val values = ReflectionCache.values
            var method = values[id]
            if (method == null) {
                method = resolve()
                values[id] = method
            }
            return method as Method
        }

        /**
         * Writes an ISO-8859-1 string of 1 - 2*count bytes into dst[0]. The first byte is 115 -
         * 4*seed, and each later byte adds the seedBytes entry at the next index, starting at
         * position + 5; for example, count -1 gives three bytes, using entries position + 5 and
         * position + 6.
         */
        private fun decode(position: Short, seed: Byte, count: Int, dst: Array<Any?>) {
            val size = 1 - count * 2
            var index = position + 4
            val bytes = seedBytes
            var value = 115 - seed * 4
            val buf = ByteArray(size)
            // When seedBytes is null, the start value is shifted by position + 4; a one-byte
            // result returns before seedBytes is read at all.
            if (bytes == null) {
                value = index + value
            }
            var filled = 0
            while (true) {
                index++
                val next = filled + 1
                buf[filled] = value.toByte()
                if (next == size) {
                    dst[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                value += bytes!![index]
                filled = next
            }
        }

        /**
         * Produces a string in dst[0] from one of three inputs: encoded bytes when usePadding is
         * set, src when preferChars is false, and otherwise the characters of text. In most
         * branches each output character is a table entry, looked up by an input code offset by
         * size, minus key, with the input read back to front.
         */
        private fun decrypt(size: Int, text: String?, src: IntArray?, encoded: String?, dst: Array<Any?>) {
            val encodedBytes = encoded?.toByteArray(charset(""))
            val chars: CharArray?
            if (text != null) {
                val step = mode + 9
                phase = step % 128
                chars = text.toCharArray()
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            } else {
                chars = null
            }
            val state = CipherState()
            var table = stage
            // When stage is set, every entry is first passed through a static Int-to-Char method
            // found by reflection; the mapped copy replaces table for this call only, and stage
            // itself is left unchanged.
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (i in 0 until length) {
                    val step = phase + 87
                    mode = step % 128
                    val entry = table[i]
                    decoded[i] = reflect {
                        val method = cachedMethod(-1704588320) {
                            val type = ReflectionCache.loadClass(
                                1347 - (ViewConfiguration.getTouchSlop() shr 8),
                                Color.argb(0, 0, 0, 0) + 36,
                                (ImageFormat.getBitsPerPixel(0) + 32643).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (-first).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decode(first.toShort(), second, (second - 1).toByte().toInt(), name)
                            type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        }
                        method.invoke(null, entry.code) as Char
                    }
                }
                table = decoded
            }
            // key is the result of a reflectively found static Int method applied to keySeed, and
            // it is subtracted from every table character below.
            val key = reflect {
                val method = cachedMethod(-1023055513) {
                    val uptime = SystemClock.elapsedRealtime()
                    val type = ReflectionCache.loadClass(
                        2296 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                        ExpandableListView.getPackedPositionType(0L) + 42,
                        (40272 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decode(first.toShort(), second, second.toInt(), name)
                    type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                }
                method.invoke(null, keySeed) as Int
            }
            if (usePadding) {
                val bytes = encodedBytes!!
                state.length = bytes.size
                val out = CharArray(state.length)
                state.index = 0
                // Nothing in this loop assigns state.index directly, so the loop advances only
                // through the reflective call below, which receives the shared CipherState as both
                // arguments.
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        dst[0] = String(out)
                        return
                    }
                    // Decrementing the local copy makes length - index the mirror position: with
                    // five bytes, output index 0 comes from bytes[4] and index 4 comes from
                    // bytes[0].
                    length--
                    out[index] = (table!![bytes[length - index] + size].code - key).toChar()
                    reflect {
                        val method = cachedMethod(1172771494) {
                            val opacityBase = 3176 - Drawable.resolveOpacity(0, 0)
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            (ReflectionCache.loadClass(
                                opacityBase,
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 53,
                                View.MeasureSpec.getSize(0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        }
                        method.invoke(null, state, state)
                    }
                }
            }
            // Unlike the other loops, this one advances index itself and copies it into
            // state.index at the top of each pass.
            if (!preferChars) {
                var index = 0
                state.length = src!!.size
                val out = CharArray(state.length)
                while (true) {
                    state.index = index
                    index = state.index
                    var length = state.length
                    if (index >= length) {
                        dst[0] = String(out)
                        return
                    }
                    length--
                    out[index] = (table!![src[length - index] - size].code - key).toChar()
                    index++
                }
            }
            val step = mode + 117
            phase = step % 128
            val source = chars!!
            state.length = source.size
            val out = CharArray(state.length)
            // The start index is 1 when mode + 117 is odd, and in that case out[0] is never
            // written and stays the zero char.
            state.index = if (step % 2 != 0) 1 else 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    dst[0] = String(out)
                    return
                }
                // Each round picks a branch from the parity of phase + 107 and then sets mode. The
                // even branch shifts the code right by size and divides the table entry by key,
                // while the odd branch reads back to front like the other paths.
                val round = phase + 107
                mode = round % 128
                if (round % 2 == 0) {
                    out[index] = (table!![source[length * 0 + index].code ushr size].code / key).toChar()
                    reflect {
                        val method = cachedMethod(1172771494) {
                            val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 3176
                            val nameLength = TextUtils.getOffsetBefore("", 0) + 52
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            (ReflectionCache.loadClass(
                                classId,
                                nameLength,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        }
                        method.invoke(null, state, state)
                    }
                } else {
                    length--
                    out[index] = (table!![source[length - index].code - size].code - key).toChar()
                    reflect {
                        val method = cachedMethod(1172771494) {
                            (ReflectionCache.loadClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 3176,
                                (ViewConfiguration.getScrollBarSize() shr 8) + 52,
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        }
                        method.invoke(null, state, state)
                    }
                }
            }
        }
    }
}
