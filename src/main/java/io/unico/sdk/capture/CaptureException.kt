/*
 * Defines an exception whose message text can be replaced after construction, with equality and
 * hashing that follow that message and a toString made of a decoded prefix, the message and a
 * closing parenthesis. Each instance member updates callCounter or callStep, which live in the
 * companion and are shared by all instances, and most of them test the parity of those counters to
 * choose between returning and throwing NullPointerException. The companion also holds the encoded
 * tables and keys read by decodeString and decodeName, which fetch helper methods through
 * ReflectionCache under fixed integer keys. dispatch forwards two arguments to one such reflected
 * static method.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The message property is overridden to read text, so once updateMessage replaces text, equals,
 * hashCode and toString all follow the new value.
 */
class CaptureException(private var text: String) : Exception(text) {

    /**
     * For an identical reference with callCounter at 0, callStep becomes 73 and callCounter
     * becomes (73 + 103) % 128 = 48. Each call to message on either side also moves the shared
     * counters before the mismatch branch reads callStep.
     */
    override fun equals(other: Any?): Boolean {
        val sum = callCounter + 73
        var next = sum % 128
        callStep = next
        if (this !== other) {
            if (other !is CaptureException) return false
            if (message != other.message) {
                val step = callStep + 51
                callCounter = step % 128
                return false
            }
            return true
        }
        next += 103
        callCounter = next % 128
        return true
    }

    /**
     * With callCounter even, next is odd, so the message hash is returned. For example, 0 + 123 =
     * 123. With callCounter odd, for example 1 + 123 = 124, the hash is computed and
     * NullPointerException follows.
     */
    override fun hashCode(): Int {
        val next = callCounter + 123
        callStep = next % 128
        if (next % 2 != 0) {
            return message.hashCode()
        }
        message.hashCode()
        throw NullPointerException()
    }

    /**
     * text is assigned on both branches, so the new value is already stored when the odd branch
     * throws.
     */
    private fun setMessageInternal(value: String) {
        val next = callStep + 75
        callCounter = next % 128
        if (next % 2 == 0) {
            text = value
            val step = callCounter + 21
            callStep = step % 128
            return
        }
        text = value
        throw NullPointerException()
    }

    /**
     * The five arguments to decodeString come from platform calls with zero arguments plus
     * constants. The decoded text is interned before concatenation. Because message leaves
     * callCounter even whenever it returns, callCounter + 121 is odd here, and the result is
     * returned.
     */
    override fun toString(): String {
        val key = KeyEvent.getDeadChar(0, 0).toByte()
        val shift = (((Process.getThreadPriority(0) + 20) shr 6) - 16).toShort()
        val seed = View.MeasureSpec.makeMeasureSpec(0, 0) - 1893014090
        val offset = Drawable.resolveOpacity(0, 0) + 1985121930
        val lengthSeed = (Process.myPid() shr 22) + 28
        val out = arrayOfNulls<Any>(1)
        decodeString(key, shift, seed, offset, lengthSeed, out)
        val value = (out[0] as String).intern() + message + ")"
        val next = callCounter + 121
        callStep = next % 128
        if (next % 2 != 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * With callStep at 1, next is 60, which is even, so callCounter becomes 60. setMessageInternal
     * then computes 1 + 75 = 76, also even, stores the value, and sets callStep to (76 + 21) % 128
     * = 97.
     */
    fun updateMessage(value: String) {
        val next = callStep + 59
        callCounter = next % 128
        if (next % 2 == 0) {
            setMessageInternal(value)
            return
        }
        setMessageInternal(value)
        throw NullPointerException()
    }

    /**
     * text is returned only when callCounter is even on entry. In that case sum is odd, and sum %
     * 128 + 93 is odd plus odd, which is even. For example, 0 gives sum 73 and next 166, so text
     * is returned and callCounter becomes 38, which is still even.
     */
    override val message: String
        get() {
            val sum = callCounter + 73
            var next = sum % 128
            callStep = next
            if (sum % 2 != 0) {
                val value = text
                next += 93
                callCounter = next % 128
                if (next % 2 == 0) {
                    return value
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

    companion object {
        // XOR mask applied to the encoded tables and keys
        private const val KEY_MASK = -0x40e70c3738ccdda6L

        private var nameTable: ByteArray? = null

        private var nameTableSeed = 0

        /**
         * This block sits between property declarations, so it runs after nameTable and
         * nameTableSeed get their defaults and before the fields below are set. Anything
         * initTables assigned among those later fields would be overwritten by their initializers.
         */
        init {
            initTables()
        }

        /**
         * This table is read only on the branches where encodedBytes is seen as null.
         */
        private var encodedShorts: ShortArray? = null

        // Counters driving the control-flow checks
        private var decodeCounter = 0

        private var decodeStep = 1

        /**
         * callCounter and callStep are shared by every CaptureException instance, so calls on one
         * object change which parity branch another takes.
         */
        private var callCounter = 0

        private var callStep = 1

        /**
         * All three keys are passed to reflected helpers as they stand, and they are XORed with
         * KEY_MASK wherever they enter arithmetic directly.
         */
        private var offsetKey = 1318998828

        private var lengthKey = -952950180

        private var builderKey = -1209648955

        /**
         * encodedBytes starts as an empty array rather than null, so the byte-table branches are
         * the ones taken at first.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()

        /** Decodes an obfuscated string from the encoded tables and stores it in out[0]. */
        private fun decodeString(
            key: Byte,
            shift: Short,
            builderSeed: Int,
            offset: Int,
            lengthSeed: Int,
            out: Array<Any?>
        ) {
            // result carries index, previous, current and count between the reflected builder call
            // and the loop below. builder collects the output characters.
            val result = DeviceInfoResult()
            val builder = StringBuilder()
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKey
                args[0] = lengthSeed
                // The helper is looked up in ReflectionCache.values under a fixed key. When it is
                // absent, it is resolved and put back under the same key.
                val values = ReflectionCache.values
                var method = values.get(210189728)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        103 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        38 - Color.green(0),
                        TextUtils.getOffsetAfter("", 0).toChar()
                    ) as Class<*>
                    method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values.put(210189728, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception in InvocationTargetException, so
                // rethrowing the cause gives the caller the original exception.
                throw e.cause ?: e
            }
            // A reflected length of -1 marks the length as unavailable. missing then becomes 1,
            // and the length is recomputed from the tables below.
            val found = if (length == -1) 0 else 1
            val missing: Int
            if (found != 1) {
                val next = decodeStep + 33
                decodeCounter = next % 128
                missing = 1
            } else {
                missing = 0
            }
            if (missing != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val mapped = ByteArray(size)
                    // Each table byte is passed through a second reflected helper whose method
                    // name comes from decodeName.
                    for (index in 0 until size) {
                        val value = bytes[index]
                        mapped[index] = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val values = ReflectionCache.values
                            var method = values.get(-1125455567)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    1867 - AndroidCharacter.getMirror('0').code,
                                    33 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                                ) as Class<*>
                                val first = 0.toByte()
                                val second = first
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second.toShort(), (second - 1).toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                values.put(-1125455567, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    bytes = mapped
                }
                if (bytes != null) {
                    val source = encodedBytes
                    // This call uses the same cache key, 210189728, as the length lookup above.
                    val position = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetKey
                        args[0] = offset
                        val values = ReflectionCache.values
                        var method = values.get(210189728)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 103,
                                38 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (TextUtils.indexOf("", '0') + 1).toChar()
                            ) as Class<*>
                            method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            values.put(210189728, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // After unmasking, the length is one table entry plus lengthKey, narrowed to a
                    // byte, so the result lies between -128 and 127.
                    length = ((source!![position].toLong() xor KEY_MASK).toInt().toByte() +
                            (lengthKey.toLong() xor KEY_MASK).toInt()).toByte().toInt()
                } else {
                    length = ((encodedShorts!![offset + (offsetKey.toLong() xor KEY_MASK).toInt()].toLong()
                            xor KEY_MASK).toInt().toShort() +
                            (lengthKey.toLong() xor KEY_MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or below skips decoding entirely, and out[0] receives the empty
            // builder's text.
            if (length > 0) {
                // Two is subtracted because the reflected builder call produces the first
                // character and the loop reads entries moving downward. The extra 1 applies only
                // when the length was recomputed from the tables.
                result.index = offset + length - 2 + (offsetKey.toLong() xor KEY_MASK).toInt() +
                        (if (missing != 0) 1 else 0)
                val target = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = builderKey
                    args[1] = builderSeed
                    args[0] = result
                    val values = ReflectionCache.values
                    var method = values.get(1462324301)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2855 - MotionEvent.axisFromString(""),
                            37 - MotionEvent.axisFromString(""),
                            (KeyEvent.getModifierMetaStateMask().toByte() + 63892).toChar()
                        ) as Class<*>
                        val first = 0.toByte()
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toShort(), (-second).toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        values.put(1462324301, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(result.current)
                result.previous = result.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val mapped = ByteArray(size)
                    for (index in 0 until size) {
                        val next = decodeCounter + 95
                        decodeStep = next % 128
                        mapped[index] = (bytes[index].toLong() xor KEY_MASK).toInt().toByte()
                    }
                    bytes = mapped
                }
                // hasBytes is fixed once before the loop, so every character comes from the same
                // table.
                val hasBytes = if (bytes != null) 1 else 0
                result.count = 1
                while (result.count < length) {
                    var step = decodeStep
                    val next = step + 123
                    decodeCounter = next % 128
                    if (hasBytes != 0) {
                        step += 31
                        decodeCounter = step % 128
                        val decoded: Int
                        // Both branches derive the new character from the previous one combined
                        // with a masked table entry, shift and key. Each character therefore
                        // depends on all the characters before it.
                        if (step % 2 != 0) {
                            val source = encodedBytes
                            val position = result.index
                            result.index = position + 0
                            val value = (source!![position] + KEY_MASK).toInt().toByte()
                            decoded = result.previous.code /
                                    ((value.toInt() ushr shift.toInt()).toByte().toInt() xor key.toInt())
                        } else {
                            val value = (encodedBytes!![result.index--].toLong() xor KEY_MASK).toInt().toByte()
                            decoded = result.previous.code + ((value + shift).toByte().toInt() xor key.toInt())
                        }
                        result.current = decoded.toChar()
                    } else {
                        // On this path the index moves down by one after each read, walking the
                        // short table backward.
                        val value = (encodedShorts!![result.index--].toLong() xor KEY_MASK).toInt().toShort()
                        result.current =
                            (result.previous.code + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(result.current)
                    result.previous = result.current
                    result.count++
                }
            }
            // The caller reads the result from out[0] and casts it to String.
            out[0] = builder.toString()
        }

        /** Decodes a reflected method name from the name table and stores it in out[0]. */
        private fun decodeName(length: Int, start: Short, offset: Short, out: Array<Any?>) {
            // size is 1 - 2 * length, so a length of 0 yields one byte, and a length of -2 yields
            // five bytes.
            var position = offset + 4
            val size = 1 - length * 2
            var value = start * 3 + 66
            val table = nameTable
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            // The first byte is start * 3 + 66 when a table exists. Each later byte subtracts the
            // next table entry from the previous byte, reading forward from offset + 5.
            if (table == null) {
                index = 0
                value = -last + position
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // Each byte is widened with a 0xff mask, so values from 128 to 255 become the
                    // chars U+0080 to U+00FF rather than negative codes.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                val delta = table!![position]
                index = next
                value = -delta + value
            }
        }

        @JvmStatic
        fun dispatch(first: Any?, second: Any?) {
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = second
                args[0] = first
                val values = ReflectionCache.values
                var method = values.get(-1606477812)
                if (method == null) {
                    val classKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 211
                    val classOffset = 45 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    val maxVolume = AudioTrack.getMaxVolume()
                    method = (ReflectionCache.loadClass(
                        classKey,
                        classOffset,
                        (56464 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    values.put(-1606477812, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // As elsewhere, the target's own exception is rethrown instead of the reflection
                // wrapper.
                throw e.cause ?: e
            }
        }

        /**
         * initTables is internal, so it can be called again to reset nameTable to an empty array
         * and nameTableSeed to 184.
         */
        internal fun initTables() {
            nameTable = byteArrayOf()
            nameTableSeed = 184
        }
    }
}
