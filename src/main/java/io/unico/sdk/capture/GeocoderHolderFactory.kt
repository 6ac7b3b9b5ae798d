package io.unico.sdk.capture

import android.graphics.Color
import android.location.Geocoder
import android.location.LocationManager
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

/**
 * Builds a LocationDataSource by resolving a LocationManager and a Geocoder from ServiceLocator
 * and wrapping both in a new DefaultLocationDataSource on each call. Because it is a zero-argument
 * function object, it can be registered directly as a factory. If either dependency cannot be
 * resolved, it throws NotImplementedError; the message is the missing class's simple name followed
 * by text from decryptString. decryptString first passes every charTable entry and tableKey
 * through static methods found by reflection and cached in ReflectionCache.values. It then reads
 * its input back to front and subtracts the derived key from each table lookup. methodName
 * produces the reflective method names from nameData.
 */
internal object GeocoderHolderFactory : () -> LocationDataSource {
    private val nameData: ByteArray? = byteArrayOf()
    private val charTable: CharArray? = charArrayOf()
    private val tableKey = 91495599
    private val charInput = true
    private val byteInput = true

    /**
     * Delegating here lets the object satisfy the () -> LocationDataSource type that
     * LocationServiceProvider passes to ServiceLocator.register.
     */
    override fun invoke() = geocoderHolder()

    /**
     * LocationManager is resolved before Geocoder, so when both are missing, the error names
     * LocationManager.
     */
    fun geocoderHolder(): LocationDataSource = DefaultLocationDataSource(
        (ServiceLocator.resolve(LocationManager::class) as LocationManager?) ?: throw NotImplementedError(
            LocationManager::class.simpleName + decryptString(
                127 - ((Process.getThreadPriority(0) + 20) shr 6),
                null,
                null,
                ""
            ).intern()
        ), (ServiceLocator.resolve(Geocoder::class) as Geocoder?)
            ?: throw NotImplementedError(
                Geocoder::class.simpleName + decryptString(
                    View.MeasureSpec.getMode(0) + 127,
                    null,
                    null,
                    ""
                ).intern()
            )

    )

    // Decodes an obfuscated string through a lookup table whose entries and key are
    // transformed by methods resolved at runtime through ReflectionCache
    private fun decryptString(offset: Int, chars: String?, codes: IntArray?, bytes: String?): String {
        // Only the input form selected by byteInput and charInput is read later, so the other
        // inputs may stay null.
        val encodedBytes = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
        val encodedChars = chars?.toCharArray()
        val state = CipherState()
        // If charTable is null, table stays null and the later table!! lookups throw.
        var table = charTable
        if (table != null) {
            val size = table.size
            val decodedTable = CharArray(size)
            for (i in 0 until size) {
                val c = table[i]
                // Each table entry is replaced by the result of a static Int-taking method; once
                // found, the Method is stored under a fixed key, so later entries and calls reuse
                // it.
                decodedTable[i] = try {
                    val values = ReflectionCache.values
                    var method = values[-1704588320]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            1347 - TextUtils.indexOf("", "", 0),
                            35 - ExpandableListView.getPackedPositionChild(0L),
                            (ExpandableListView.getPackedPositionChild(0L) + 32643).toChar()
                        ) as Class<*>
                        method = cls.getMethod(methodName(-1, 1, 0), Int::class.javaPrimitiveType)
                        values[-1704588320] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // surfaces the exception raised inside the invoked method.
                    throw e.cause ?: e
                }
            }
            // Only the local reference changes; charTable itself is not modified, so each call
            // decodes the table again.
            table = decodedTable
        }
        // The key subtracted from every looked-up character comes from tableKey through a second
        // reflective Int method, cached under its own key.
        val key = try {
            val values = ReflectionCache.values
            var method = values[-1023055513]
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                    2295 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f),
                    42 - TextUtils.getTrimmedLength(""),
                    (40274 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar()
                ) as Class<*>
                method = cls.getMethod(methodName(-1, 0, 0), Int::class.javaPrimitiveType)
                values[-1023055513] = method
            }
            (method as Method).invoke(null, tableKey) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // byteInput picks the byte input; otherwise charInput chooses between chars and codes.
        if (!byteInput) {
            if (charInput) {
                // The output has the same length as the input, and each position reads its mirror
                // in the input.
                state.length = encodedChars!!.size
                val out = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var remaining = state.length
                    if (index >= remaining) {
                        // The loop ends only once the reflective call has moved state.index up to
                        // state.length.
                        return String(out)
                    }
                    // After the decrement, remaining is the last valid index, so remaining - index
                    // mirrors index: for length 3, index 0 reads element 2 and index 2 reads
                    // element 0.
                    remaining--
                    out[index] = (table!![encodedChars[remaining - index].code - offset].code - key).toChar()
                    // the resolved method advances state.index
                    try {
                        val values = ReflectionCache.values
                        var method = values[1172771494]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                Process.getGidForName("") + 3177,
                                -16777164 - Color.rgb(0, 0, 0),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[1172771494] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // This path subtracts offset from each int code before the table lookup, just as the
            // char path does with char codes.
            state.length = codes!!.size
            val out = CharArray(state.length)
            state.index = 0
            while (true) {
                var index = state.index
                var remaining = state.length
                if (index >= remaining) {
                    break
                }
                remaining--
                out[index] = (table!![codes[remaining - index] - offset].code - key).toChar()
                // Here the index advances in place rather than through the reflective call used by
                // the other two paths.
                index++
                state.index = index
            }
            return String(out)
        }
        // The byte path adds offset to the signed byte rather than subtracting it: a byte of -5
        // with offset 127 selects table entry 122.
        state.length = encodedBytes!!.size
        val out = CharArray(state.length)
        state.index = 0
        while (true) {
            val index = state.index
            var remaining = state.length
            if (index >= remaining) {
                return String(out)
            }
            remaining--
            out[index] = (table!![encodedBytes[remaining - index] + offset].code - key).toChar()
            // the resolved method advances state.index
            try {
                val values = ReflectionCache.values
                var method = values[1172771494]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3176,
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 52,
                        ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    values[1172771494] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds a reflective method name from nameData
    private fun methodName(offset: Int, seed: Int, size: Int): String {
        // The result is 1 - size * 4 bytes long; each byte after the first is the previous value
        // minus the next nameData entry.
        val data = nameData
        // With size 0 the result is one byte long, so only this seed-derived value is written and
        // nameData is never read.
        var value = 115 - seed * 4
        val length = 1 - size * 4
        var pos = offset + 4
        val out = ByteArray(length)
        var i = -1
        val last = length - 1
        if (data == null) {
            // With null nameData, the starting value comes from pos and last instead of seed.
            value = -pos + last
            i = -1
        }
        while (true) {
            i++
            pos++
            out[i] = value.toByte()
            if (i == last) {
                // The java.lang.String(byte[], hibyte) constructor turns each byte into a char
                // whose high byte is zero.
                return java.lang.String(out, 0).toString()
            }
            // pos is incremented before each read, so the first entry read is at offset + 5.
            value = -data!![pos] + value
        }
    }
}
