/*
 * Supplies a ResourceMap as a function value. It takes the source from ServiceLocator and
 * otherwise fails with a NotImplementedError whose message text is built at run time. decodeString
 * and decodeLiteral build that text from the state fields. Helper methods are found by reflection
 * and each Method is cached in ReflectionCache.values under an integer key, so each lookup runs
 * only once. The init block must run initBytes and initState first, since they make encodedBytes
 * and charTable non-null and set the flags that choose which branch decodeString takes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ResourceMapProvider : () -> Any? {
    /**
     * Rolling counters kept within 0..127; their parity decides whether invoke returns the map.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    /**
     * Passed to a reflected int method whose result is subtracted from every output char.
     */
    private var mask: Int = 0
    /**
     * Set to an empty array only in initState, so the remapping step in decodeString runs on every
     * call.
     */
    private var charTable: CharArray? = null
    private var encodedBytes: ByteArray? = null
    private var stateA: Int = 0
    private var stateB: Int = 0
    /**
     * Both flags are set true only in initState. decodeString checks isBytePass first and returns
     * from that pass, so the char and indices passes run only while that flag is false.
     */
    private var isCharPass: Boolean = false
    private var isBytePass: Boolean = false
    private var keyOffset: Int = 0

    // Decodes an obfuscated string into result[0]; helper methods are looked up by reflection and cached.
    private fun decodeString(
        offset: Int,
        source: String?,
        indices: IntArray?,
        keyString: String?,
        result: Array<Any?>
    ) {
        // Each char of keyString becomes one byte in ISO-8859-1. A null key leaves bs null, which
        // the byte pass dereferences with bs!!.
        val bs = if (keyString != null) {
            val i1 = stateB + 125
            stateA = i1 % 128
            keyString.toByteArray(charset("ISO-8859-1"))
        } else null
        val cs = source?.toCharArray()
        val st = CipherState()
        var tbl = charTable
        if (tbl != null) {
            val i1 = stateB + 87
            stateA = i1 % 128
            val length = tbl.size
            val cs2 = CharArray(length)
            // The start index follows the parity of stateB + 87: an even sum starts at 0, while an
            // odd one starts at 1 and leaves cs2[0] as the zero char.
            var iii = if (i1 % 2 == 0) 0 else 1
            while (iii < length) {
                val c = tbl[iii]
                val charValue = try {
                    val values = ReflectionCache.values
                    // On a cache miss the class is loaded, decodeLiteral produces the method name,
                    // and the resolved Method is stored so later chars reuse it.
                    var method = values[-1704588320]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0f, 0f)
                        val cls = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 1348,
                            (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1) + 36,
                            (Color.green(0) + 32642).toChar(),
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With a zero byte argument, decodeLiteral builds a name of exactly one
                        // char.
                        decodeLiteral(b, b1.toShort(), -b1, name)
                        method = cls.getMethod(name[0] as String, Integer.TYPE)
                        values[-1704588320] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap failures, so the cause, when present, is rethrown to
                    // surface the invoked method's own exception.
                    throw e.cause ?: e
                }
                cs2[iii] = charValue
                iii++
            }
            tbl = cs2
        }
        // Computed once per call from mask and subtracted from each output char in whichever pass
        // runs.
        val intValue = try {
            val values = ReflectionCache.values
            var method = values[-1023055513]
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                    2295 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    View.getDefaultSize(0, 0) + 42,
                    (TextUtils.getTrimmedLength("") + 40273).toChar(),
                ) as Class<*>
                val b: Byte = 0
                val b1 = (b - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeLiteral(b, b1.toShort(), b1 + 1, name)
                method = cls.getMethod(name[0] as String, Integer.TYPE)
                values[-1023055513] = method
            }
            (method as Method).invoke(null, mask) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (isBytePass) {
            val i1 = stateA + 81
            stateB = i1 % 128
            st.length = bs!!.size
            val arrayOfChar = CharArray(st.length)
            st.position = 0
            // Output is filled in reverse: with length 3, position 0 reads bs[2] and position 2
            // reads bs[0], and each byte plus offset indexes tbl. The loop ends only when
            // st.position reaches st.length, and inside the body st is touched only by the
            // reflected call.
            while (true) {
                val pos = st.position
                var len = st.length
                if (pos >= len) {
                    result[0] = String(arrayOfChar)
                    return
                }
                val i3 = stateB + 83
                stateA = i3 % 128
                len--
                arrayOfChar[pos] = (tbl!![bs[len - pos] + offset].code - intValue).toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 3176,
                            52 - (KeyEvent.getMaxKeyCode() shr 16),
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar(),
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Any::class.java,
                        )
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, st, st)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Same reverse walk as the byte pass, but over source chars, with offset subtracted from
        // the char code instead of added. It needs source non-null, and the parity of stateA + 99
        // picks a start of 0 or 1.
        if (isCharPass) {
            val i1 = stateA + 99
            stateB = i1 % 128
            st.length = cs!!.size
            val carray = CharArray(st.length)
            st.position = if (i1 % 2 == 0) 1 else 0
            while (true) {
                val pos = st.position
                var len = st.length
                if (pos >= len) {
                    result[0] = String(carray)
                    return
                }
                len--
                carray[pos] = (tbl!![cs[len - pos].code - offset].code - intValue).toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        method = (ReflectionCache.loadClass(
                            3176 - KeyEvent.getDeadChar(0, 0),
                            52 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (1 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)).toChar(),
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Any::class.java,
                        )
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, st, st)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Fallback pass over indices, which must be non-null. Unlike the other passes, it advances
        // the position itself with i2++ and writes it back into st before each check.
        val iii = indices!!
        st.length = iii.size
        val carray2 = CharArray(st.length)
        var i2 = 0
        while (true) {
            st.position = i2
            i2 = st.position
            var len = st.length
            if (i2 >= len) {
                break
            }
            len--
            carray2[i2] = (tbl!![iii[len - i2] - offset].code - intValue).toChar()
            i2++
        }
        result[0] = String(carray2)
        return

    }
    /**
     * Sets the fields decodeString reads; the mask and the two true flags fix which pass runs.
     */
    private fun initState() {
        charTable = CharArray(0)
        mask = 91495771
        isCharPass= true
        isBytePass= true
    }
    /**
     * Prefers a registered ResourceMapSource, and the cast assumes ServiceLocator returns that
     * type for this key.
     */
    fun resourceMap(): ResourceMap {
        val invoke = ServiceLocator.resolve(ResourceMapSource::class)
        if (invoke != null) {
            return ResourceMap(invoke as ResourceMapSource)
        }
        val iii = 127 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val result = arrayOfNulls<Any>(1)
        // The decoded text becomes the suffix of the error message, after the class's simple name.
        decodeString(
            iii,
            null,
            null,
            "",
            result,
        )
        throw NotImplementedError(ResourceMapSource::class.simpleName + (result[0] as String).intern())
    }
    override fun invoke(): Any? {
        // Trace: after init counterB is 107, so counterA becomes 230 % 128 = 102. Then i2 = 173 is
        // odd, the map is returned, and counterB is left at 45. While counterB is odd, counterB +
        // 123 is even, counterA is even and i2 is odd.
        val i = counterB + 123
        counterA = i % 128
        val map = resourceMap()
        val i2 = counterA + 71
        counterB = i2 % 128
        if (i2 % 2 != 0) {
            return map
        }
        throw NullPointerException()
    }
    /**
     * Builds a string of 1 - 3 * byte bytes, read as ISO-8859-1. The first byte comes from key and
     * offset, and each later byte subtracts the next element of encodedBytes from the running
     * value.
     */
    private fun decodeLiteral(byte: Byte, key: Short, offset: Int, result: Array<Any?>) {
        var k2 = key.toInt() + 4
        val enc = encodedBytes
        var k = 115 - 4 * offset
        val size = 1 - 3 * byte
        val bytes = ByteArray(size)
        var i = 0
        // encodedBytes is non-null once initBytes has run, so this branch is skipped and k stays
        // 115 - 4 * offset.
        if (enc == null) {
            k = -size + k2
        }
        while (true) {
            val next = i + 1
            bytes[i] = k.toByte()
            // With size 1, the loop returns here on its first pass, before encodedBytes is
            // indexed.
            if (next == size) {
                // Each byte maps to a char with a zero high byte
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            k2++
            val b1 = enc!![k2]
            i = next
            k = -b1 + k
        }

    }
    private fun initBytes() {
        encodedBytes = ByteArray(0)
        keyOffset = 162
    }
    /**
     * Seeds the counters before invoke can run. The last step replaces counterB with (0 + 107) %
     * 128 = 107, the odd value the invoke trace starts from.
     */
    init{
        initBytes()
        stateA = 0
        stateB = 1
        counterA = 0
        counterB = 1
        initState()
        counterB = (counterA + 107) % 128
    }

}
