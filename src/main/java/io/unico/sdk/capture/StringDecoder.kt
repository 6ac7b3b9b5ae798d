/*
 * Builds three interned strings when the companion is first loaded, using a shared decoder that
 * turns a payload into characters through a lookup table. The init block resets the counters and
 * calls initEncodedBytes and initTable before any decode call, because decode reads table, key,
 * useBytes and useCharArray, and buildName reads encodedBytes. For each character, decode indexes
 * the mapped table with an input element plus or minus an offset and subtracts a mask. The
 * per-entry table mapping, the mask and the index step come from static methods that are looked up
 * by reflection once and cached in ReflectionCache.values under fixed int keys. The names of those
 * methods are built by buildName from encodedBytes.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

class StringDecoder(private val source: SourceHolder, private val text: String, private val keys: KeyProvider, private val hooks: ValueProvider, private val sink: Sink): DecoderContract {

    companion object {
        /**
         * Delta table read by buildName: each entry is added to the running byte value to form the
         * next byte of a method name.
         */
        private var encodedBytes: ByteArray? = null
        private var seed = 0
        /**
         * Selects the byte-payload branch of decode; it is checked before useCharArray, so when it
         * is true the other two branches are never reached.
         */
        private var useBytes = false
        /**
         * When false, decode reads the int path; when true, it reads the chars argument.
         */
        private var useCharArray = false
        /**
         * Argument passed to the reflected mask method; its result is subtracted from every
         * decoded character.
         */
        private var key = 0
        /**
         * Source table whose entries are each passed through a reflected mapping before decode
         * uses them as output characters.
         */
        private var table: CharArray? = null
        /**
         * Overwritten as (cursorSeed + constant) % 128, so it stays in 0..127 while cursorSeed is
         * non-negative.
         */
        private var cursor = 0
        private var cursorSeed = 1
        private var stateA = 0
        private var stateB = 1

        /**
         * Set exactly once by the companion init block, so any read after the class has loaded
         * sees the decoded value.
         */
        @Deprecated("")
        lateinit var primaryText: String
        @Deprecated("")
        lateinit var secondaryText: String
        @Deprecated("")
        lateinit var tertiaryText: String

        init {
            // Must run before decode and buildName, which dereference encodedBytes with !!.
            initEncodedBytes()
            cursor = 0
            cursorSeed = 1
            stateA = 0
            stateB = 1
            initTable()
            // The offset is 127 minus the high bits of the fade duration, shifted down by 16.
            val firstOffset = 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val firstOut = arrayOfNulls<Any>(1)
            decode(firstOffset, null, null, "", firstOut)
            // Interning makes equal decoded strings share one instance across the process.
            primaryText = (firstOut[0] as String).intern()
            val secondOffset = KeyEvent.keyCodeFromString("") + 127
            val secondOut = arrayOfNulls<Any>(1)
            decode(secondOffset, null, null, "", secondOut)
            secondaryText = (secondOut[0] as String).intern()
            val thirdOffset = 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val thirdOut = arrayOfNulls<Any>(1)
            decode(thirdOffset, null, null, "", thirdOut)
            tertiaryText = (thirdOut[0] as String).intern()
            val counter = stateA + 45
            stateB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Enables both flags, so decode takes the byte-payload branch.
         */
        internal fun initTable() {
            table = charArrayOf()
            key = 91495652
            useCharArray = true
            useBytes = true
        }

        internal fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            seed = 194
        }

        // Decodes an obfuscated string from bytes, an int path or chars into out[0].
        private fun decode(offset: Int, chars: String?, path: IntArray?, payload: String?, out: Array<Any?>) {
            var bytes: ByteArray? = null
            if (payload != null) {
                val counter = cursorSeed + 39
                cursor = counter % 128
                if (counter % 2 != 0) {
                    payload.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                bytes = payload.toByteArray(Charsets.ISO_8859_1)
            }
            var definition: CharArray? = null
            if (chars != null) {
                val counter = cursorSeed + 77
                cursor = counter % 128
                if (counter % 2 != 0) {
                    chars.toCharArray()
                    throw NullPointerException()
                }
                definition = chars.toCharArray()
            }
            val state = CipherState()
            var keyTable = table
            // The copy is built only when a table is present; otherwise keyTable stays null and
            // the later keyTable!! reads throw.
            if (keyTable != null) {
                val counter = cursorSeed + 101
                cursor = counter % 128
                val length = keyTable.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val token = keyTable[index]
                    val charValue = try {
                        val values = ReflectionCache.values
                        // Looks the method up on first use only and caches it under its int key,
                        // so later calls skip loadClass and getMethod.
                        var method = values.get(-1704588320)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(1347 - (ViewConfiguration.getTouchSlop() shr 8), TextUtils.getOffsetAfter("", 0) + 36, (32642 - View.MeasureSpec.getSize(0)).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(-1704588320, method)
                        }
                        (method as Method).invoke(null, token.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException, so rethrowing the cause surfaces the original
                        // exception.
                        throw e.cause ?: e
                    }
                    mapped[index] = charValue
                }
                keyTable = mapped
            }
            val mask = try {
                val values = ReflectionCache.values
                var method = values.get(-1023055513)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(2295 - (ViewConfiguration.getScrollDefaultDelay() shr 16), 41 - TextUtils.indexOf("", '0'), (ExpandableListView.getPackedPositionChild(0L) + 40274).toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(0, 1, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    values.put(-1023055513, method)
                }
                (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useBytes) {
                // This branch needs a non-null payload; a null payload makes bytes!! throw.
                state.length = bytes!!.size
                val buffer = CharArray(state.length)
                state.index = 0
                while (true) {
                    // The loop never increments state.index itself, so it ends only if the
                    // reflected call advances it.
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(buffer)
                        return
                    }
                    val counter = cursorSeed + 41
                    cursor = counter % 128
                    // With length now size - 1, the expression length - index walks the input
                    // backwards. For size 3, index 0 reads element 2 and index 2 reads element 0,
                    // so the output string is the reversed input mapped through the table.
                    length--
                    buffer[index] = (keyTable!![bytes[length - index] + offset].code - mask).toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(1172771494)
                        if (method == null) {
                            // When the cache is empty, the class is loaded from arguments derived
                            // from view and thread values, and the method name passed to getMethod
                            // is the empty string.
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = (ReflectionCache.loadClass(3177 - globalActionKeyTimeout.sign, TextUtils.lastIndexOf("", '0') + 53, ((Process.getThreadPriority(0) + 20) shr 6).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            values.put(1172771494, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (!useCharArray) {
                // The int-path branch needs a non-null path.
                state.length = path!!.size
                val buffer = CharArray(state.length)
                var position = 0
                while (true) {
                    state.index = position
                    // Reads the value back through state, so the loop bound and the index both
                    // come from the same object.
                    position = state.index
                    var length = state.length
                    if (position >= length) {
                        break
                    }
                    length--
                    buffer[position] = (keyTable!![path[length - position] - offset].code - mask).toChar()
                    position++
                }
                out[0] = String(buffer)
                return
            }
            // The char branch runs when useBytes is true but the byte branch has not returned, or
            // when useCharArray is true; it needs non-null chars.
            state.length = definition!!.size
            val buffer = CharArray(state.length)
            state.index = 0
            val counter = cursorSeed + 95
            cursor = counter % 128
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(buffer)
                    return
                }
                length--
                buffer[index] = (keyTable!![definition[length - index].code - offset].code - mask).toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values.get(1172771494)
                    if (method == null) {
                        val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 3176
                        val second = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 52
                        val uptimeMillis = SystemClock.uptimeMillis()
                        method = (ReflectionCache.loadClass(first, second, (uptimeMillis.sign - 1).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        values.put(1172771494, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a method name from the encoded byte table into out[0].
        private fun buildName(first: Byte, second: Byte, third: Short, out: Array<Any?>) {
            // The starting byte value is second * 4 + 111; each later byte is the previous one
            // plus the next delta.
            var value = second * 4 + 111
            // For first = 0, size is 1 and last is 0, so the loop writes only the starting value
            // and returns without reading encodedBytes.
            val size = first * 3 + 1
            // For third = 0, reading starts at delta index 4.
            var position = 4 - third * 4
            val bytes = encodedBytes
            val result = ByteArray(size)
            val last = size - 1
            var index: Int
            // Without a table, position moves up by one and the step is added to the starting
            // value; the loop's bytes!! read throws only if a second byte is needed.
            if (bytes == null) {
                val step = position
                index = 0
                position++
                value += step
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // size.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                val next = bytes!![position]
                position++
                value += next
            }
        }
    }
}
