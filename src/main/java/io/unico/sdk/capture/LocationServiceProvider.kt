package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.location.Geocoder
import android.location.LocationManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.Locale

/**
 * Registers the location stack with ServiceLocator: a LocationManager obtained from the context's
 * system services, a Geocoder for the default locale, and the factory objects for the data source,
 * repository and use case. GeocoderHolderFactory resolves the LocationManager and Geocoder entries
 * when it is invoked, so those two must be registered for it to succeed. The system service name
 * is produced by decodeString. That function sends each character through a reflectively resolved
 * transform keyed by DECODE_KEY, then optionally rotates and reverses the result.
 */
class LocationServiceProvider(private val context: Context) : InjectionModule {
    override fun inject() {
        // A lambda is registered instead of an instance, so locationManager() runs whenever the
        // locator invokes it.
        ServiceLocator.register(LocationManager::class) { locationManager() }
        // The Geocoder uses the default locale at the moment the lambda runs, not at the moment
        // inject is called.
        ServiceLocator.register(Geocoder::class) { Geocoder(context, Locale.getDefault()) }
        ServiceLocator.register(LocationDataSource::class, GeocoderHolderFactory)
        ServiceLocator.register(LocationRepository::class, LocationRepositoryFactory)
        ServiceLocator.register(LocationUseCase::class, LocationUseCaseFactory)
    }

    private fun locationManager(): LocationManager {
        // decodeString produces the service name; intern() returns the pooled copy of that string.
        val serviceName = decodeString(
            TextUtils.indexOf("", '0', 0, 0) + 4,
            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 7,
            true,
            "",
            (KeyEvent.getMaxKeyCode() shr 16) + 189
        )
        // A null or non-LocationManager result fails this non-null cast with an exception.
        return context.getSystemService(serviceName.intern()) as LocationManager
    }

    private companion object {
        /**
         * Passed as the second argument to the per-character transform in decodeString.
         */
        private const val DECODE_KEY = -678669946
        private val nameData: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string; the per-character transform and the index step
        // are methods resolved at runtime through ReflectionCache
        private fun decodeString(shift: Int, length: Int, reverse: Boolean, encoded: String?, offset: Int): String {
            // encoded must hold at least length characters; if it is null, chars!! throws on the
            // first iteration.
            val chars = encoded?.toCharArray()
            val state = CipherState()
            var out = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val i = state.index
                state.current = chars!![i]
                // offset is added to the raw code before the reflective transform combines that
                // value with DECODE_KEY.
                out[i] = (offset + state.current.code).toChar()
                val c = out[i]
                val values = ReflectionCache.values
                out[i] = try {
                    var method = values[-1726857978]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            Color.alpha(0) + 1502,
                            61 - TextUtils.getTrimmedLength(""),
                            (12646 - ViewConfiguration.getScrollFriction().compareTo(0.0f)).toChar()
                        ) as Class<*>
                        method = cls.getMethod(
                            methodName(0, -1, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values[-1726857978] = method
                    }
                    (method as Method).invoke(null, c.code, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // the resolved method advances state.index
                try {
                    var method = values[2137376619]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 2895,
                            38 - MotionEvent.axisFromString(""),
                            (6952 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                        ) as Class<*>
                        method = cls.getMethod(methodName(0, -1, 1), Any::class.java, Any::class.java)
                        values[2137376619] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift: for length 5 and shift 2, "abcde" becomes "cdeab".
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                // The copy is needed because the source and destination ranges overlap within out.
                System.arraycopy(out, 0, copy, 0, length)
                System.arraycopy(copy, 0, out, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, out, 0, length - state.shift)
            }
            // Reversal mirrors positions, and the index again advances through the same cached
            // reflective method used in the first loop.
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
                                2894 - Color.alpha(0),
                                39 - View.resolveSizeAndState(0, 0, 0),
                                (6952 - PointF.length(0.0f, 0.0f).compareTo(0.0f)).toChar()
                            ) as Class<*>
                            method = cls.getMethod(methodName(0, -1, 1), Any::class.java, Any::class.java)
                            values[2137376619] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // out now refers to the reversed array, so the returned string reads in the
                // opposite order.
                out = reversed
            }
            return String(out)
        }

        // Builds a reflective method name from nameData
        private fun methodName(size: Int, offset: Int, seed: Int): String {
            // The result is 1 - size * 4 bytes long, starting from 114 - seed * 2, with each later
            // byte adding the next nameData entry.
            val data = nameData
            val length = 1 - size * 4
            var value = 114 - seed * 2
            var pos = offset + 4
            val out = ByteArray(length)
            val last = length - 1
            if (data == null) {
                // With null nameData, the starting value becomes last + pos instead of the
                // seed-derived value.
                value = last + pos
            }
            var i = 0
            while (true) {
                out[i] = value.toByte()
                if (i == last) {
                    return java.lang.String(out, 0).toString()
                }
                // pos starts at offset + 4 and is incremented before each read, so the first entry
                // read is at offset + 5.
                pos++
                value += data!![pos]
                i++
            }
        }
    }
}
