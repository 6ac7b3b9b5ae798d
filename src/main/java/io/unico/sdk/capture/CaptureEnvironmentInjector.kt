/*
 * Registers four providers in ProviderRegistry, one each for CaptureSettings, CaptureEnvironment,
 * WindowSource and WindowController. The last three resolve one another in a chain: the
 * environment wraps the settings, the window source wraps the environment, and the controller
 * wraps the window source. Each chained lookup happens when a provider is invoked, so it depends
 * on what is registered at that moment, not at inject time. When a lookup returns null, the
 * provider builds a message with its private decoder, puts the missing type's simple name in front
 * and throws NotImplementedError. Each decoder reaches its helper methods by reflection and caches
 * the Method objects in ReflectionCache.values under fixed integer keys, and each provider keeps
 * its own mod-128 step counters that pick some branches by parity.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.SymbolPermutation
import io.unico.sdk.capture.ServiceLocator as ProviderRegistry
import java.lang.reflect.Method
import kotlin.NotImplementedError

/**
 * Holds the Context only so that EnvironmentProvider can read it through the injector reference it
 * receives in inject.
 */
class CaptureEnvironmentInjector(private val context: Context) : Injectable {

    /**
     * SettingsProvider, WindowSourceProvider and WindowProvider are objects, so the same instance
     * is registered on every call, while EnvironmentProvider gets a new instance bound to this
     * injector.
     */
    override fun inject() {
        ProviderRegistry.register(CaptureSettings::class, SettingsProvider)
        ProviderRegistry.register(CaptureEnvironment::class, EnvironmentProvider(this))
        ProviderRegistry.register(WindowSource::class, WindowSourceProvider)
        ProviderRegistry.register(WindowController::class, WindowProvider)
    }

    /**
     * Builds a new CaptureSettings with the no-argument constructor on every invoke; whether one
     * instance ends up shared depends on how ProviderRegistry uses the provider.
     */
    private object SettingsProvider : () -> CaptureSettings {
        override fun invoke(): CaptureSettings = createSettings()

        fun createSettings(): CaptureSettings = CaptureSettings()
    }

    private class EnvironmentProvider(private val injector: CaptureEnvironmentInjector) : () -> CaptureEnvironment {

        /**
         * Reads the context from the injector and the settings from the registry at call time. A
         * null lookup means CaptureSettings is not registered, and the call ends in
         * NotImplementedError instead of returning a partly built environment.
         */
        fun createEnvironment(): CaptureEnvironment {
            val context = injector.context
            val settings = ProviderRegistry.resolve(CaptureSettings::class)
            if (settings != null) {
                return DefaultCaptureEnvironment(context, settings as CaptureSettings)
            }
            val simpleName = CaptureSettings::class.simpleName
            // View.MeasureSpec.makeMeasureSpec(0, 0) packs size 0 with mode UNSPECIFIED, which is
            // 0, so length is 1 here.
            val length = View.MeasureSpec.makeMeasureSpec(0, 0) + 1
            val out = arrayOfNulls<Any>(1)
            decryptXorString("", length, out)
            // The decoded text comes back through out[0] and is appended to the simple name, so
            // the message starts with the missing type.
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }

        /**
         * envInvokeState is written only by its initializer, so step is always 0 + 21 = 21 and
         * envInvokeStep becomes 21. The odd branch is therefore taken, and it returns
         * createEnvironment's result.
         */
        override fun invoke(): CaptureEnvironment {
            val step = envInvokeState + 21
            envInvokeStep = step % 128
            val environment: CaptureEnvironment
            if (step % 2 == 0) {
                environment = createEnvironment()
                val trap = 67 / 0
            } else {
                environment = createEnvironment()
            }
            return environment
        }

        /**
         * Shared by every EnvironmentProvider instance. The name table and seed feed
         * decryptXorName, the flow and invoke counters only steer branches, and envCipherKey seeds
         * SymbolPermutation.permute after an xor and is also passed unchanged to the per-character
         * helper.
         */
        companion object {
            private var envNameBytes: ByteArray? = null
            private var envNameSeed = 0
            private var envFlowState = 0
            private var envFlowStep = 1
            private var envInvokeState = 0
            private var envInvokeStep = 1
            private var envCipherKey = 8141567862944250623L

            /**
             * Runs once when the companion is first used, so envNameBytes and envNameSeed are set
             * before any decode reads them.
             */
            init {
                initNames()
            }

            private fun initNames() {
                envNameBytes = byteArrayOf()
                envNameSeed = 209
            }

            // Decodes an embedded message; the per-character helpers are resolved reflectively and cached in ReflectionCache.
            private fun decryptXorString(s: String?, length: Int, out: Array<Any?>) {
                // The % 128 keeps the flow counters in 0..127. They never feed the decoded
                // characters; they only drive the parity test below.
                val entry = envFlowStep + 7
                var step = entry % 128
                envFlowState = step
                val chars: CharArray?
                if (s == null) {
                    chars = null
                } else {
                    step += 121
                    envFlowStep = step % 128
                    if (step % 2 == 0) {
                        s.toCharArray()
                        throw NullPointerException()
                    }
                    chars = s.toCharArray()
                }
                val state = CipherState()
                // permute returns the working CharArray. Its first four characters act as a
                // repeating key for the rest and are not part of the output.
                val decoded = SymbolPermutation.permute(envCipherKey xor 0x20cfb2083ae7f17cL, chars, length)
                // Starts past the four key characters, so with a 10-character array the loop
                // rewrites positions 4 to 9.
                state.cursor = 4
                while (state.cursor < decoded.size) {
                    val cursor = state.cursor
                    val loopStep = envFlowState + 21
                    envFlowStep = loopStep % 128
                    state.offset = cursor - 4
                    val offset = cursor - 4
                    // Pairs each character with key slot cursor % 4, so cursor 6 is combined with
                    // decoded[2] and cursor 7 with decoded[3].
                    val mixed = (decoded[cursor].code xor decoded[cursor % 4].code).toLong()
                    val key = envCipherKey
                    val values = ReflectionCache.values
                    val character = try {
                        // On a miss, this loads the helper class, rebuilds the method name with
                        // decryptXorName and caches the Method under this key, so later characters
                        // and later calls skip the reflective lookup.
                        var method = values.get(-1163533244)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            // TextUtils.indexOf on an empty string finds nothing and returns -1,
                            // so the second argument works out to 35.
                            val owner = ReflectionCache.loadClass(
                                elapsedRealtime.compareTo(0L) + 1975,
                                34 - TextUtils.indexOf("", '0', 0, 0),
                                (58425 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decryptXorName(seed.toShort(), seed.toInt(), seed.toShort(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType
                            )
                            values.put(-1163533244, method)
                        }
                        (method as Method).invoke(null, mixed, offset.toLong(), key) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the helper's own exception in
                        // InvocationTargetException; rethrowing the cause lets that original
                        // exception reach the caller, and any other Throwable is rethrown as it
                        // is.
                        throw e.cause ?: e
                    }
                    decoded[cursor] = character
                    try {
                        // Nothing else in this loop moves state.cursor, so the loop can only end
                        // if this helper, given the same CipherState as both arguments, advances
                        // it.
                        var method = values.get(-831259137)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionCache.loadClass(
                                packedPosition.compareTo(0L) + 1259,
                                44 - TextUtils.getOffsetBefore("", 0),
                                ((ViewConfiguration.getEdgeSlop() shr 16) + 29063).toChar()
                            ) as Class<*>
                            // envNameSeed is set only in initNames, to 209, and 209 and 7 is 1, so
                            // seed is 1 and shift is 0 on this path.
                            val seed = (envNameSeed and 7).toByte()
                            val shift = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decryptXorName(seed.toShort(), shift.toInt(), shift.toShort(), name)
                            // The helper takes two Object parameters, matching the CipherState
                            // passed twice below.
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values.put(-831259137, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val exit = envFlowState + 79
                    envFlowStep = exit % 128
                }
                // Skips the four key characters; decoded.size - 4 is the number of characters the
                // loop rewrote.
                out[0] = String(decoded, 4, decoded.size - 4)
            }

            /**
             * Builds an ISO-8859-1 string of count * 4 + 1 bytes. The first byte is value, and
             * each later byte subtracts the next table entry from the previous one, starting at
             * table index 4 - shift * 2. Both callers pass count 0, so size is 1 and the loop
             * returns after the first byte without reading the table.
             */
            private fun decryptXorName(seed: Short, shift: Int, count: Short, out: Array<Any?>) {
                var index = 3 - shift * 2
                val size = count * 4 + 1
                val table = envNameBytes
                var value = 106 - seed * 4
                val bytes = ByteArray(size)
                val last = size - 1
                var position = 0
                // A null table changes only the starting byte, to last minus value.
                if (table == null) {
                    value = -value + last
                }
                while (true) {
                    bytes[position] = value.toByte()
                    val next = position + 1
                    if (position == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    index++
                    value = -table!![index] + value
                    position = next
                }
            }
        }
    }

    /**
     * As an object, this has key characters, name table and counters that are single shared
     * fields, set once by the init block.
     */
    private object WindowSourceProvider : () -> WindowSource {
        /**
         * teaKeyA and teaKeyC are xored with this mask and cut to 32 and then 16 bits before
         * mixing, while teaKeyB and teaKeyD go to the round helper as stored.
         */
        private const val TEA_MASK = 0x4b08930356ffed9bL

        private var sourceNameBytes: ByteArray? = null
        private var sourceNameSeed = 0
        private var teaKeyA = '\u0000'
        private var teaKeyB = '\u0000'
        private var teaKeyC = '\u0000'
        private var teaKeyD = '\u0000'
        private var sourceFlowState = 0
        private var sourceFlowStep = 1
        private var sourceInvokeState = 0
        private var sourceInvokeStep = 1

        /**
         * initNames and initKeys run before the counter update, so all four keys are set before
         * invoke can reach decryptTeaString.
         */
        init {
            initNames()
            initKeys()
            val step = sourceInvokeState + 119
            sourceInvokeStep = step % 128
        }

        private fun initNames() {
            sourceNameBytes = byteArrayOf()
            sourceNameSeed = 132
        }

        private fun initKeys() {
            teaKeyC = '\u6dbc'
            teaKeyD = '\u7eb4'
            teaKeyA = '\u2abd'
            teaKeyB = '\ucb69'
        }

        /**
         * The counter updates around createWindowSource do not change what is returned.
         */
        override fun invoke(): WindowSource {
            val entry = sourceInvokeStep + 63
            sourceInvokeState = entry % 128
            val source = createWindowSource()
            val exit = sourceInvokeState + 3
            sourceInvokeStep = exit % 128
            return source
        }

        /**
         * Looks up the environment at call time and wraps it. Without a registered
         * CaptureEnvironment, the call throws NotImplementedError whose message starts with that
         * type's simple name.
         */
        fun createWindowSource(): WindowSource {
            val environment = ProviderRegistry.resolve(CaptureEnvironment::class)
            if (environment != null) {
                return EnvironmentWindowSource(environment as CaptureEnvironment)
            }
            val simpleName = CaptureEnvironment::class.simpleName
            val length = (ViewConfiguration.getScrollBarSize() shr 8) + 28
            val out = arrayOfNulls<Any>(1)
            decryptTeaString("", length, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }

        // Decodes an embedded message in two-character blocks over 16 rounds; the round helper is resolved reflectively.
        private fun decryptTeaString(s: String?, length: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (s == null) {
                chars = null
            } else {
                val step = sourceFlowStep + 105
                sourceFlowState = step % 128
                if (step % 2 == 0) {
                    chars = s.toCharArray()
                } else {
                    chars = s.toCharArray()
                    val trap = 2 / 0
                }
                val exit = sourceFlowState + 113
                sourceFlowStep = exit % 128
            }
            val cursor = CipherState()
            val decoded = CharArray(chars!!.size)
            cursor.blockStart = 0
            val block = CharArray(2)
            // Works on pairs and reads chars[start + 1], so the input length must be even. decoded
            // has the same size, and each finished pair is written back to the same two positions.
            while (cursor.blockStart < chars.size) {
                val start = cursor.blockStart
                block[0] = chars[start]
                block[1] = chars[start + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, ending at
                // 58224 - 16 * 40503 = -589824; Int arithmetic carries the negative values
                // through.
                var sum = 58224
                for (round in 0 until 16) {
                    val step = sourceFlowStep + 73
                    sourceFlowState = step % 128
                    val right = block[1]
                    // Combines the current left value with sum and a masked key character. The
                    // helper then uses this, the left value shifted right by 5, the old right
                    // character and a raw key to produce the new right character.
                    val mixedLeft = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (teaKeyA.code.toLong() xor TEA_MASK).toInt().toChar().code)
                    val shiftedLeft = block[0].code ushr 5
                    val keyB = teaKeyB
                    val values = ReflectionCache.values
                    block[1] = try {
                        var method = values.get(-1908366260)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                3013 - TextUtils.getOffsetBefore("", 0),
                                45 - (ViewConfiguration.getTapTimeout() shr 16),
                                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decryptTeaName(seed.toInt(), seed, seed, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, keyB.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The second half-round reads the block[1] just produced, so the two
                    // assignments must stay in this order.
                    val left = block[0]
                    val mixedRight = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (teaKeyC.code.toLong() xor TEA_MASK).toInt().toChar().code)
                    val shiftedRight = block[1].code ushr 5
                    val keyD = teaKeyD
                    block[0] = try {
                        // Uses the same cache key as the first half-round, so after the first
                        // lookup both halves call the same Method.
                        var method = values.get(-1908366260)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                3013 - TextUtils.indexOf("", "", 0, 0),
                                45 - TextUtils.indexOf("", "", 0),
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decryptTeaName(seed.toInt(), seed, seed, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            values.put(-1908366260, method)
                        }
                        (method as Method).invoke(null, left.code, mixedRight, shiftedRight, keyD.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                val position = cursor.blockStart
                decoded[position] = block[0]
                decoded[position + 1] = block[1]
                // Nothing else advances cursor.blockStart, so this helper, given the CipherState
                // twice, must move it to the next pair for the loop to end.
                try {
                    val values = ReflectionCache.values
                    var method = values.get(-1606477812)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            211 - Gravity.getAbsoluteGravity(0, 0),
                            KeyEvent.keyCodeFromString("") + 45,
                            (56463 - Color.green(0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1606477812, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length characters, so length must not exceed the input size.
            out[0] = String(decoded, 0, length)
        }

        /**
         * Both callers pass count 0, giving size 1 - 0 * 2 = 1, so the result is one byte and the
         * table is not read.
         */
        private fun decryptTeaName(seed: Int, count: Byte, start: Byte, out: Array<Any?>) {
            val size = 1 - count * 2
            val table = sourceNameBytes
            var index = 3 - start * 4
            var value = seed * 3 + 103
            val bytes = ByteArray(size)
            var position = 0
            if (table == null) {
                value = size + -index
            }
            while (true) {
                index++
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == size) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -table!![index]
                position = next
            }
        }
    }

    /**
     * Holds the byte table, short table and three key seeds that decryptString uses; each seed is
     * xored with BYTE_MASK and truncated before use.
     */
    private object WindowProvider : () -> WindowController {
        private const val BYTE_MASK = -4676720169363234214L

        private var windowNameBytes: ByteArray? = null
        private var windowNameSeed = 0
        private var cipherBytes: ByteArray? = null
        private var keySeedA = 0
        private var shortTable: ShortArray? = null
        private var keySeedC = 0
        private var keySeedB = 0
        private var windowFlowState = 0
        private var windowFlowStep = 1
        private var windowInvokeState = 0
        private var windowInvokeStep = 1

        init {
            initNames()
            initKeys()
            val step = windowInvokeState + 95
            windowInvokeStep = step % 128
        }

        private fun initNames() {
            windowNameBytes = byteArrayOf()
            windowNameSeed = 170
        }

        private fun initKeys() {
            keySeedB = 984449099
            keySeedA = -952950258
            keySeedC = -476581870
            cipherBytes = byteArrayOf()
        }

        /**
         * windowInvokeState starts at 0 and is only set to an even exit % 128. So entry is odd,
         * exit = entry % 128 + 19 is even, and the controller is always returned; for example, 0 +
         * 79 = 79 and 79 + 19 = 98.
         */
        override fun invoke(): WindowController {
            val entry = windowInvokeState + 79
            windowInvokeStep = entry % 128
            val controller = decryptTarget()
            val exit = windowInvokeStep + 19
            windowInvokeState = exit % 128
            if (exit % 2 == 0) {
                return controller
            }
            throw NullPointerException()
        }

        /**
         * Resolves the window source at call time and wraps it in a new WindowController. A null
         * lookup ends in NotImplementedError with WindowSource's simple name in front.
         */
        fun decryptTarget(): WindowController {
            val value = ProviderRegistry.resolve(WindowSource::class)
            if (value != null) {
                return WindowController(value as WindowSource)
            }
            val simpleName = WindowSource::class.simpleName
            val mask = (80 - Drawable.resolveOpacity(0, 0)).toByte()
            // TextUtils.indexOf on an empty string returns -1, so addend is -1 - (-1) = 0.
            val addend = (-1 - TextUtils.indexOf("", '0')).toShort()
            val argument = -614781480 - (ViewConfiguration.getEdgeSlop() shr 16)
            val offset = 39935575 - TextUtils.getOffsetBefore("", 0)
            val maxVolume = AudioTrack.getMaxVolume()
            val lengthKey = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 86
            val out = arrayOfNulls<Any>(1)
            decryptString(mask, addend, argument, offset, lengthKey, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }

        // Decodes an embedded message backwards from a key table; helpers are resolved reflectively and cached in ReflectionCache.
        private fun decryptString(mask: Byte, addend: Short, argument: Int, offset: Int, lengthKey: Int, out: Array<Any?>) {
            val decodedResult = DeviceInfoResult()
            val stringBuilder = StringBuilder()
            val seedA = keySeedA
            val values = ReflectionCache.values
            // The first helper maps lengthKey and keySeedA to the character count. A result of -1
            // means the count is stored in the tables and is read below.
            var length = try {
                var method = values.get(210189728)
                if (method == null) {
                    val first = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 103
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionCache.loadClass(
                        first,
                        39 - elapsedRealtime.compareTo(0L),
                        packedPosition.compareTo(0L).toChar()
                    ) as Class<*>
                    method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values.put(210189728, method)
                }
                (method as Method).invoke(null, lengthKey, seedA) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val fromTable = length == -1
            if (fromTable) {
                // When cipherBytes exists, each byte goes through a one-byte helper into a new
                // array, which makes bytes non-null for the next test.
                var bytes = cipherBytes
                if (bytes != null) {
                    val entry = windowFlowStep + 41
                    windowFlowState = entry % 128
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val step = windowFlowStep + 79
                        windowFlowState = step % 128
                        val raw = bytes[index]
                        decoded[index] = try {
                            var method = values.get(-1125455567)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    View.combineMeasuredStates(0, 0) + 1819,
                                    33 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                                ) as Class<*>
                                val seed: Byte = 1
                                val start = (-seed).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decryptBytes(seed, start, (start + 1).toByte(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                values.put(-1125455567, method)
                            }
                            (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    val exit = windowFlowState + 11
                    windowFlowStep = exit % 128
                    bytes = decoded
                }
                // bytes is non-null exactly when cipherBytes is, so the byte table supplies the
                // count whenever it exists, and shortTable is used only without it.
                if (bytes != null) {
                    val raw = cipherBytes
                    val seedB = keySeedB
                    val index = try {
                        var method = values.get(210189728)
                        if (method == null) {
                            val first = Color.red(0) + 103
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(
                                first,
                                39 - elapsedRealtimeNanos.compareTo(0L),
                                Color.alpha(0).toChar()
                            ) as Class<*>
                            method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            values.put(210189728, method)
                        }
                        (method as Method).invoke(null, offset, seedB) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Both operands are xored with BYTE_MASK and cut to 32 bits, and their sum is
                    // cut to a byte again, so a count read this way lies in -128..127.
                    length = ((raw!![index].toLong() xor BYTE_MASK).toInt().toByte() +
                        (keySeedA.toLong() xor BYTE_MASK).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![offset + (keySeedB.toLong() xor BYTE_MASK).toInt()].toLong() xor BYTE_MASK)
                        .toInt().toShort() + (keySeedA.toLong() xor BYTE_MASK).toInt()).toShort().toInt()
                }
            }
            // A zero or negative count skips decoding and leaves the builder empty, so out[0]
            // becomes an empty string.
            if (length > 0) {
                // The read position starts here, and the loop below moves it down by one for each
                // character it builds.
                val position = offset + length - 2 + (keySeedB.toLong() xor BYTE_MASK).toInt()
                var adjust = 0
                // On the table path, an odd step adds one to the starting position.
                if (fromTable) {
                    val step = windowFlowState + 39
                    windowFlowStep = step % 128
                    if (step % 2 != 0) {
                        adjust = 1
                    }
                }
                decodedResult.position = position + adjust
                val seedC = keySeedC
                // This helper receives decodedResult and the builder. The returned object is cast
                // back to StringBuilder before the first character is appended from
                // decodedResult.current.
                val appended = try {
                    var method = values.get(1462324301)
                    if (method == null) {
                        val first = 2856 - Color.blue(0)
                        val second = ExpandableListView.getPackedPositionType(0L) + 38
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            first,
                            second,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 63890).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val start = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decryptBytes(seed, start, (start + 1).toByte(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        values.put(1462324301, method)
                    }
                    (method as Method).invoke(null, decodedResult, argument, seedC, stringBuilder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(decodedResult.current)
                // previous starts the chain: every later character is built from the one before
                // it.
                decodedResult.previous = decodedResult.current
                var bytes = cipherBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val step = windowFlowStep + 29
                        windowFlowState = step % 128
                        if (step % 2 != 0) {
                            decoded[index] = (bytes[index] + BYTE_MASK).toInt().toByte()
                            index = index shl 0
                            continue
                        }
                        decoded[index] = (bytes[index].toLong() xor BYTE_MASK).toInt().toByte()
                        index++
                    }
                    bytes = decoded
                }
                // hasBytes picks the table the loop reads: cipherBytes when it exists, otherwise
                // shortTable.
                val hasBytes = bytes != null
                decodedResult.index = 1
                // Starts at index 1 because the first character was already appended above, so
                // length characters are produced in all.
                while (decodedResult.index < length) {
                    if (hasBytes) {
                        val key = (cipherBytes!![decodedResult.position--].toLong() xor BYTE_MASK).toInt().toByte()
                        // Each character adds (key + addend) xor mask, cut to a byte, to the
                        // previous one. With previous 'A' (65), key 3, addend 0 and mask 0, the
                        // next is 68, 'D'.
                        decodedResult.current =
                            (decodedResult.previous.code + ((key + addend).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val key = (shortTable!![decodedResult.position--].toLong() xor BYTE_MASK).toInt().toShort()
                        decodedResult.current =
                            (decodedResult.previous.code + ((key + addend).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    stringBuilder.append(decodedResult.current)
                    decodedResult.previous = decodedResult.current
                    decodedResult.index++
                    val step = windowFlowState + 89
                    windowFlowStep = step % 128
                }
            }
            // Holds whatever the builder collected, which is empty when the count was not
            // positive.
            out[0] = stringBuilder.toString()
        }

        /**
         * Builds an ISO-8859-1 name of 1 - count * 3 bytes, reading the table from index start +
         * 5. Both callers pass count 0, so size is 1 and the loop returns after writing value
         * without reading the table.
         */
        private fun decryptBytes(seed: Byte, start: Byte, count: Byte, out: Array<Any?>) {
            var value = 69 - seed * 3
            var index = start + 4
            val size = 1 - count * 3
            val table = windowNameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (table == null) {
                value = -value + index
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value = -table!![index] + value
            }
        }
    }
}
