/*
 * Supplies a device-profiling session ID and a Haven HSE object through the DeviceProfiler
 * interface, using a Haven SDK matched to the environment reported by EnvironmentProvider.
 * AcessoBioListener maps the current environment to an SDK environment type and calls
 * profileSession, which returns null unless a feature flag is on. The flag key is built at runtime
 * by decode, which calls character-transform methods looked up by reflection and cached in
 * ReflectionCache. havenSDK and havenEnvironment are shared mutable state: profileSession may
 * replace the SDK, and onErrorAcessoBio then returns the replacement's HSE.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import br.com.brilerel.haven.HavenHSE
import br.com.brilerel.haven.HavenSDK
import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes
import com.privora.acessobio_android.onboarding.models.Environment
import io.unico.sdk.capture.CipherState as CharShiftState
import java.lang.reflect.Method

@Suppress("DEPRECATION")
class HavenDeviceProfiler(
    private val environmentProvider: EnvironmentProvider,
    private var havenSDK: HavenSDK
) : DeviceProfiler {

    /**
     * Resolved on first access, so the provider is not called until a session is first requested.
     */
    private val featureFlags: FeatureFlags by lazy(FeatureFlagsProvider::invoke)

    /**
     * Records which environment the current havenSDK was built for; it starts as PROD, so the
     * injected SDK is treated as a production instance until the first comparison.
     */
    private var havenEnvironment = Environment.PROD

    @SuppressLint("MissingPermission")
    private fun profileSession(envTypes: EnvTypes): String? {
        val flags = featureFlags
        val flagKey = decode(
            Color.argb(0, 0, 0, 0) + 7,
            26 - TextUtils.getOffsetAfter("", 0),
            true,
            "",
            SystemClock.uptimeMillis().compareTo(0L) + 250
        )
        // When the flag is absent the default false applies and no profiling happens.
        if (flags.getFlag(flagKey.intern(), false)) {
            // The Haven SDK is rebuilt whenever the environment changed since it was created.
            if (havenEnvironment != environmentProvider.currentEnvironment()) {
                // Example: the first call made while the environment is UAT finds PROD recorded,
                // builds a UAT SDK and records UAT, so later UAT calls reuse it.
                havenSDK = HavenSDK(envTypes);
                havenEnvironment = environmentProvider.currentEnvironment()
            }

            // initSDK runs on every enabled call, not only after a rebuild.
            return havenSDK.DeviceProfiling.initSDK(true).sessionID
        }

        return null
    }

    override fun AcessoBioListener(): String? {
        // The when is exhaustive over Environment, so a new constant must be mapped here.
        return when (environmentProvider.currentEnvironment()) {
            Environment.PROD -> profileSession(EnvTypes.PROD)
            // DEV has no SDK type of its own and shares the UAT type.
            Environment.UAT,
            Environment.DEV -> profileSession(EnvTypes.UAT)
        }
    }

    override fun onErrorAcessoBio(): HavenHSE {
        // Returns the HSE of whichever SDK instance is current, which may be one rebuilt by
        // profileSession.
        return havenSDK.HSE
    }

    private companion object {
        private const val CHAR_KEY = -678670014

        private val nameTable: ByteArray? = byteArrayOf()

        // Rebuilds an obfuscated string: shifts each char by offset, passes it through the
        // runtime cipher, rotates the result by rotation and optionally reverses it.
        private fun decode(rotation: Int, length: Int, reverse: Boolean, encoded: String, offset: Int): String {
            val source = encoded.toCharArray()
            val state = CharShiftState()
            // encoded must hold at least length characters, since every position below indexes
            // source directly.
            var result = CharArray(length)
            state.index = 0
            // Nothing in this loop increments state.index itself; the loop ends only because the
            // reflected step method advances the shared state.
            while (state.index < length) {
                val position = state.index
                state.current = source[position]
                // Each character is first offset and then replaced by the cipher method's output
                // for that code and CHAR_KEY.
                result[position] = (offset + state.current.code).toChar()
                val values = ReflectionCache.values
                try {
                    // The Method is looked up once and stored under this key, so later characters
                    // and calls skip the class load and getMethod.
                    var cipher = values[-1726857978]
                    if (cipher == null) {
                        val owner = ReflectionCache.loadClass(
                            1502 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            61 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (12645 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                        ) as Class<*>
                        cipher = owner.getMethod(decodeName(0, 0, 0), Int::class.java, Int::class.java)
                        values[-1726857978] = cipher
                    }
                    result[position] = (cipher as Method).invoke(null, result[position].code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps failures, so the underlying cause is rethrown when
                    // there is one.
                    throw e.cause ?: e
                }
                try {
                    var step = values[2137376619]
                    if (step == null) {
                        val owner = ReflectionCache.loadClass(
                            2894 - (ViewConfiguration.getScrollBarSize() shr 8),
                            39 - KeyEvent.getDeadChar(0, 0),
                            (6952 - View.getDefaultSize(0, 0)).toChar()
                        ) as Class<*>
                        step = owner.getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java)
                        values[2137376619] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation: for "abcde" with rotation 2, the tail copy puts "ab" at
            // positions 3 to 4 and "cde" at 0 to 2, giving "cdeab".
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    // Fills reversed from the end of result; this loop also relies on the cached
                    // step method to advance state.index.
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        val values = ReflectionCache.values
                        var step = values[2137376619]
                        if (step == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2894,
                                40 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                                (6953 - SystemClock.elapsedRealtime().compareTo(0L)).toChar()
                            ) as Class<*>
                            step = owner.getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java)
                            values[2137376619] = step
                        }
                        (step as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            return String(result)
        }

        // Builds a reflective member name from the name table.
        private fun decodeName(seed: Short, start: Byte, length: Byte): String {
            val table = nameTable
            // Always produces an odd count of 2 * length + 1 bytes.
            val size = length * 2 + 1
            var value = 114 - start * 2
            var position = seed * 2 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            if (table == null) {
                val previous = position
                position++
                value = previous + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // Each byte after the first is the previous value plus the next table entry, and
                // each byte maps to a char in the range 0 to 255.
                bytes[index] = value.toByte()
                if (index == last) {
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val delta = table!![position]
                index++
                position++
                value += delta
            }
        }
    }

}
