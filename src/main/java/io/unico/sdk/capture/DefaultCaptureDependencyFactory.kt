/*
 * Supplies the CaptureDependency for the service locator. invoke calls provide, which resolves the
 * registered CaptureService from ServiceLocator and wraps it in DefaultCaptureDependency. When no
 * service is registered, provide throws NotImplementedError: its message is the service's simple
 * name followed by text from decodeString. The companion fills the shared tables before it creates
 * INSTANCE. decodeString and decodeName read those tables and cache the methods they find by
 * reflection in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class DefaultCaptureDependencyFactory private constructor() : Lambda<CaptureDependency>(0), Function0<CaptureDependency> {

    /**
     * The result comes from provide. flagB becomes flagA + 19 reduced modulo 128, so it stays in
     * 0..127.
     */
    override fun invoke(): CaptureDependency {
        val i = flagA + 19
        flagB = i % 128
        val dependency: CaptureDependency
        if (i % 2 == 0) {
            dependency = provide()
            val unused = 45 / 0
        } else {
            dependency = provide()
        }
        return dependency
    }

    // Resolves the registered CaptureService and wraps it; fails when no service is registered.
    fun provide(): CaptureDependency {
        // A null result from resolve counts as no registered service. A non-null one is cast to
        // CaptureService and wrapped.
        val service = ServiceLocator.resolve(CaptureService::class)
        if (service != null) {
            return DefaultCaptureDependency(service as CaptureService)
        }
        // The message starts with CaptureService's simple name, so the missing type can be told
        // apart. decodeString's output in out[0] is appended and interned.
        val simpleName = CaptureService::class.simpleName
        val params = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        decodeString("", params, false, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    companion object {
        @JvmField
        val INSTANCE: DefaultCaptureDependencyFactory

        /**
         * Byte deltas that decodeName adds up into method names; initDecodeTables sets them.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Its low four bits give the first argument to decodeName when the first two-argument
         * helper is looked up.
         */
        private var keyMask: Int = 0
        /**
         * Chars that decodeString passes through a helper and then slices by offset and length.
         */
        private var charTable: CharArray? = null
        /**
         * Step counters rewritten modulo 128 while decoding. Nothing in the output is computed
         * from them.
         */
        private var stepA: Int = 0
        private var stepB: Int = 1
        /**
         * Counters read and rewritten by the parity tests in invoke and init.
         */
        private var flagA: Int = 0
        private var flagB: Int = 1

        /**
         * The tables are filled before INSTANCE exists, so any call that reaches decodeString or
         * decodeName through INSTANCE finds them set.
         */
        init {
            initDecodeTables()
            initCharTable()
            INSTANCE = DefaultCaptureDependencyFactory()
            val i = flagA + 37
            flagB = i % 128
            if (i % 2 == 0) {
                val unused = 78 / 0
            }
        }

        // Decodes a string from the shared char table; params holds offset, length, shift and rotation.
        @JvmStatic
        private fun decodeString(s: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            // The steps run in a fixed order: translate the table, slice it, transform each char
            // as driven by s, rotate, reverse, then subtract shift. params must hold at least four
            // ints, and offset plus length must fit in the table.
            var data: ByteArray? = null
            // s's ISO-8859-1 bytes become data, which gives one flag per output position for the
            // per-char step below.
            if (s != null) {
                stepA = (stepB + 89) % 128
                data = s.toByteArray(Charsets.ISO_8859_1)
            }
            val cursor = CipherState()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotate = params[3]
            var table = charTable
            // Each table char is passed through a one-argument static method and replaced by the
            // char it returns.
            if (table != null) {
                val size = table.size
                val translated = CharArray(size)
                var i = 0
                while (i < size) {
                    stepB = (stepA + 33) % 128
                    val c = table[i]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val values = ReflectionCache.values
                        // The method is looked up once and cached under this key; later calls
                        // reuse it.
                        var method = values[183929420]
                        if (method == null) {
                            val classId = 1048 - View.getDefaultSize(0, 0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val cls = ReflectionCache.loadClass(classId,
                                    61 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                                            + 7348).toChar()) as Class<*>
                            val b: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            // decodeName builds the method name; the class comes from
                            // ReflectionCache.loadClass.
                            decodeName(b, b, b, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values[183929420] = method
                        }
                        // Static call, so the receiver is null.
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the called method's exception, so its cause is rethrown
                        // when there is one.
                        throw e.cause ?: e
                    }
                    translated[i] = charValue
                    i++
                    stepA = (stepB + 117) % 128
                }
                table = translated
            }
            var buf = CharArray(length)
            // Only length chars from offset onward are kept; the rest of the table is dropped.
            System.arraycopy(table, offset, buf, 0, length)
            if (data != null) {
                val decoded = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (true) {
                    val pos = cursor.position
                    if (pos >= length) {
                        buf = decoded
                        break
                    }
                    // A flag of 1 picks the second two-argument helper and any other value picks
                    // the first. Both helpers get the current char and the previous output char.
                    if (data[pos].toInt() != 1) {
                        val current = buf[pos]
                        val charValue: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val values = ReflectionCache.values
                            var method = values[1583391445]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(2970 - KeyEvent.normalizeMetaState(0),
                                        43 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                        (-16777216 - Color.rgb(0, 0, 0)).toChar()) as Class<*>
                                val b = (keyMask and 0xf).toByte()
                                val b1 = (b - 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(b, b1, b1, nameOut)
                                val name = nameOut[0] as String
                                method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                values[1583391445] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[pos] = charValue
                    } else {
                        val current = buf[pos]
                        val charValue: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val values = ReflectionCache.values
                            var method = values[-1886657437]
                            if (method == null) {
                                val classId = (ViewConfiguration.getTapTimeout() shr 16) + 963
                                val classSeed = -16777173 - Color.rgb(0, 0, 0)
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ReflectionCache.loadClass(classId, classSeed,
                                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()) as Class<*>
                                val b: Byte = 1
                                val b1 = (b - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(b, b1, b1, nameOut)
                                val name = nameOut[0] as String
                                method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                values[-1886657437] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[pos] = charValue
                    }
                    // Read before the cursor moves, so this is the char written in this pass.
                    previous = decoded[cursor.position]
                    // The reflected call advances the cursor position.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val values = ReflectionCache.values
                        var method = values[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(141 - TextUtils.getCapsMode("", 0, 0),
                                    34 - View.resolveSizeAndState(0, 0, 0),
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar()) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            values[-1833498568] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotate. For "abcde" and rotate 2, split is 3: tmp's first two chars
            // go to the end, giving "cdeab".
            if (rotate > 0) {
                val tmp = CharArray(length)
                System.arraycopy(buf, 0, tmp, 0, length)
                val split = length - rotate
                System.arraycopy(tmp, 0, buf, split, rotate)
                System.arraycopy(tmp, rotate, buf, 0, split)
            }
            // Reverses the buffer; for example, "cdeab" becomes "baedc".
            if (reverse) {
                stepB = (stepA + 51) % 128
                val reversed = CharArray(length)
                cursor.position = 0
                stepA = (stepB + 111) % 128
                while (true) {
                    var pos = cursor.position
                    if (pos >= length) {
                        break
                    }
                    reversed[pos] = buf[length - pos - 1]
                    pos++
                    cursor.position = pos
                }
                buf = reversed
            }
            // Each char is lowered by shift (params[2]); with shift 3, 'd' becomes 'a'.
            if (shift > 0) {
                var i = 0
                while (true) {
                    cursor.position = i
                    i = cursor.position
                    if (i >= length) {
                        break
                    }
                    buf[i] = buf[i] - params[2]
                    i++
                }
            }
            out[0] = String(buf)
        }

        @JvmStatic
        internal fun initCharTable() {
            // decodeString translates this table on every call.
            charTable = CharArray(0)
        }

        // Builds a method name from the encoded byte table.
        @JvmStatic
        private fun decodeName(first: Byte, second: Byte, third: Byte, out: Array<Any?>) {
            // The name is second * 4 + 1 bytes long and reading starts at index 4 - third * 4. The
            // first byte is 110 - first, and each later byte adds the next table delta to the one
            // before. So a name with second 0 is one byte long and reads nothing from the table.
            var index = 4 - third * 4
            val source = encodedBytes
            val size = second * 4 + 1
            var value = 110 - first
            val result = ByteArray(size)
            val last = size - 1
            var pos: Int
            if (source == null) {
                // With no table, the start value becomes last + index instead of 110 - first.
                value = last + index
                index++
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                result[pos] = value.toByte()
                if (pos == last) {
                    // ISO-8859-1 maps each byte straight to one char.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = source!![index]
                pos++
                index++
                value += step
            }
        }

        @JvmStatic
        internal fun initDecodeTables() {
            // Sets the delta table read by decodeName and the keyMask read by decodeString.
            encodedBytes = ByteArray(0)
            keyMask = 242
        }
    }
}
