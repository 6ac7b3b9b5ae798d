/*
 * Builds the location module's LocationRepository on demand: createRepository() resolves a
 * LocationDataSource from ServiceLocator and wraps it in DefaultLocationRepository, or throws
 * NotImplementedError that starts with the missing type's name. The rest of that message comes
 * from decryptString, which maps characters one at a time through methods found by reflection and
 * cached in ReflectionCache.values, and may then rotate and reverse them.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

internal object LocationRepositoryFactory : () -> LocationRepository {
    /**
     * Passed unchanged as the second int argument of every per-character reflective call in
     * decryptString.
     */
    private const val DECODE_KEY = -678669964
    private val nameData: ByteArray? = byteArrayOf()
    /**
     * Read only as nameSeed and 5, which is 1, so methodName receives (1, 0, -1).
     */
    private val nameSeed = 75

    override fun invoke() = createRepository()

    fun createRepository(): LocationRepository {
        // The lookup runs on every call and a new repository is returned each time; a missing
        // source throws instead of returning null.
        val dataSource =
            ServiceLocator.resolve<LocationDataSource>()
                ?: throw NotImplementedError(
                    LocationDataSource::class.simpleName + decryptString(
                        ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 28,
                        false,
                        "",
                        SystemClock.elapsedRealtime().compareTo(0L) + 250
                    ).intern()
                )
        return DefaultLocationRepository(dataSource)
    }

    // Decodes an obfuscated string; the per-character transform and the index step
    // are methods resolved at runtime through ReflectionCache
    private fun decryptString(shift: Int, length: Int, reverse: Boolean, encoded: String?, offset: Int): String {
        val chars = encoded?.toCharArray()
        // state.index is the only loop counter: the loop never increments it and relies on the
        // reflective step call to move it forward.
        val state = CipherState()
        var out = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val i = state.index
            state.current = chars!![i]
            out[i] = (offset + state.current.code).toChar()
            val c = out[i]
            val values = ReflectionCache.values
            out[i] = try {
                // Resolved on first use and cached under a fixed key, so later characters and
                // later calls skip loadClass and getMethod.
                var method = values[-1726857978]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1503 - SystemClock.uptimeMillis().compareTo(0L),
                        60 - TextUtils.indexOf("", '0', 0),
                        (ExpandableListView.getPackedPositionGroup(0L) + 12645).toChar()
                    ) as Class<*>
                    method = cls.getMethod(
                        methodName(0, 0, -1),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    values[-1726857978] = method
                }
                (method as Method).invoke(null, c.code, DECODE_KEY) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps thrown exceptions in InvocationTargetException, so the cause
                // is rethrown to surface the real failure; an error without a cause is rethrown as
                // is.
                throw e.cause ?: e
            }
            // the resolved method advances state.index
            try {
                var method = values[2137376619]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        2894 - TextUtils.getOffsetBefore("", 0),
                        39 - View.combineMeasuredStates(0, 0),
                        (6952 - TypedValue.complexToFloat(0).compareTo(0.0f)).toChar()
                    ) as Class<*>
                    val first = nameSeed and 5
                    method = cls.getMethod(methodName(first, first - 1, first - 2), Any::class.java, Any::class.java)
                    // The reversal loop uses this same cache key, so whichever loop resolves the
                    // step method first serves both.
                    values[2137376619] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift: with length 5 and shift 2, abcde becomes cdeab. shift must not
        // exceed length, or the copy offsets go negative.
        if (shift > 0) {
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(out, 0, copy, 0, length)
            System.arraycopy(copy, 0, out, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, out, 0, length - state.shift)
        }
        // Writes out back to front, so abc becomes cba. This loop also relies on the step call to
        // advance state.index.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val i = state.index
                reversed[i] = out[length - i - 1]
                try {
                    val values = ReflectionCache.values
                    var method = values[2137376619]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            Process.getElapsedCpuTime().compareTo(0L) + 2893,
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 38,
                            (6952 - Drawable.resolveOpacity(0, 0)).toChar()
                        ) as Class<*>
                        val first = nameSeed and 5
                        method = cls.getMethod(methodName(first, first - 1, first - 2), Any::class.java, Any::class.java)
                        values[2137376619] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out = reversed
        }
        return String(out)
    }

    // Builds a reflective method name from nameData
    private fun methodName(seed: Int, size: Int, offset: Int): String {
        // Every caller passes size 0, so the length is 1 and the single byte is 114 - 2 * seed
        // (plus offset + 4 when nameData is null), returned before nameData is read. Longer names
        // add nameData[offset + 5] onward to the running value.
        var pos = offset + 4
        val length = 1 - size * 2
        val data = nameData
        var value = 114 - seed * 2
        val out = ByteArray(length)
        val last = length - 1
        if (data == null) {
            value += pos
        }
        var i = 0
        while (true) {
            out[i] = value.toByte()
            if (i == last) {
                // The String constructor with hibyte 0 turns each byte into the char of the same
                // value from 0 to 255.
                return java.lang.String(out, 0).toString()
            }
            pos++
            i++
            value = data!![pos] + value
        }
    }
}
