/*
 * Registers two factories with ServiceLocator and defines them as singleton objects that each act
 * as a no-argument function. Sdk4 builds a SelfieXComponent around a resolved SelfieXContract, and
 * Sdk3 builds a SelfieXActivity around a resolved SelfieXInput. When the dependency resolves to
 * null, each factory builds a message suffix with its private decryptText and throws
 * NotImplementedError. Both decoders fetch helper methods by reflection, store them in
 * ReflectionCache.values under fixed int keys, and pass a CipherState whose index the helpers step
 * forward. decryptLiteral produces the method names that the decoders look up.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

object UnicoCheckLoaderloadSdkInjections18 : SdkInjection {

    /**
     * Each object is passed as the factory value, so resolving either key later runs that object's
     * invoke.
     */
    override fun inject() {
        ServiceLocator.register(SelfieXComponent::class, Sdk4)
        ServiceLocator.register(SelfieXContract::class, Sdk3)
    }

    /**
     * Factory for SelfieXContract whose invoke simply delegates to createContract.
     */
    internal object Sdk3 : (() -> SelfieXContract) {
        /**
         * XORed with a constant at each step of decryptText to mask the helper's result; being a
         * var, any change alters every later decode.
         */
        private var keyMaterial: kotlin.Long = -22293972408953542L
        /**
         * Byte table that decryptLiteral reads as a running sum of deltas.
         */
        private var encodedBytes: kotlin.ByteArray? = kotlin.ByteArray(0)

        // Decodes an obfuscated message char by char through dynamically loaded helper methods.
        private fun decryptText(text: String?, key: Int, result: Array<Any?>) {
            // A null text makes the !! on the length line throw NullPointerException.
            val chars: CharArray? = text?.toCharArray()
            // Shared with the reflected helpers, which read key and must advance index, since
            // nothing else in either loop changes it and the loops end only when index reaches the
            // length.
            val state = CipherState()
            state.key = key
            val length = chars!!.size
            val decoded = LongArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    break
                }
                val c = chars[index]
                val value = try {
                    val cache = ReflectionCache.values
                    // The Method is looked up once and cached, so later characters and later calls
                    // skip reflection.
                    var method = cache.get(-811286927)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            3114 - TextUtils.indexOf("", '0', 0),
                            61 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (Color.alpha(0) + 33776).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache.put(-811286927, method)
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper exception so callers see the helper's own
                    // exception.
                    throw e.cause ?: e
                }
                // Each decoded value is the helper's Long XOR (keyMaterial XOR constant), kept as
                // a Long until the second pass.
                decoded[index] = value xor (keyMaterial xor 0x77e3debc8dcd6632L)
                try {
                    val cache = ReflectionCache.values
                    var method = cache.get(2103397338)
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(
                            (android.os.Process.myTid() shr 22) + 2246,
                            (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 48,
                            Color.red(0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // With count 0, decryptLiteral makes a one-character name from its
                        // starting value alone, without reading encodedBytes.
                        decryptLiteral(-1, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(2103397338, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Second pass narrows each Long to Int and then to Char, keeping only the low 16 bits.
            val output = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    // The result goes back through the one-slot array, because the method returns
                    // Unit.
                    result[0] = String(output)
                    return
                }
                output[index] = decoded[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.values
                    // This shares key 2103397338 with the first pass, so whichever pass loads the
                    // stepping method first, the other reuses it.
                    var method = cache.get(2103397338)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 2246,
                            49 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                            (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptLiteral(-1, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(2103397338, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a method name from the encoded byte table.
        private fun decryptLiteral(seed: Int, step: Short, count: Int, result: Array<Any?>) {
            // count must stay at or below 0: count 1 gives size -1 and ByteArray throws; count -1
            // gives size 3.
            var value = step * 2 + 121
            val size = 1 - count * 2
            val bytes = encodedBytes
            var position = seed + 4
            val output = ByteArray(size)
            var index = 0
            // A null table shifts the starting value by position instead of leaving it as computed
            // from step.
            if (bytes == null) {
                value = position + value
            }
            // Writes the current value, then adds the next table byte; with size 3 the output is
            // v, v+b[seed+5], v+b[seed+5]+b[seed+6].
            while (true) {
                val next = index + 1
                position++
                output[index] = value.toByte()
                if (next == size) {
                    // Each byte is masked to 0..255 before becoming a char, so negative sums map
                    // to high Latin-1 codes rather than negative chars.
                    result[0] = String(CharArray(size) { (output[it].toInt() and 0xff).toChar() })
                    return
                }
                val b = bytes!![position]
                index = next
                value += b
            }
        }

        override fun invoke(): SelfieXContract = createContract()

        /**
         * A non-null resolve of SelfieXInput is cast and wrapped in SelfieXActivity; an object of
         * another type makes the cast throw ClassCastException.
         */
        fun createContract(): SelfieXContract {
            val role = ServiceLocator.resolve(SelfieXInput::class)
            if (role != null) {
                return SelfieXActivity(role as SelfieXInput)
            }

            val simpleName = SelfieXInput::class.simpleName
            val key = TextUtils.indexOf("", "", 0, 0) + 13513
            val message = arrayOfNulls<Any>(1)
            decryptText("", key, message)
            // The decoded suffix is interned and appended to the class simple name, which may be
            // null and would then print as "null".
            val receiver = simpleName + (message[0] as String).intern()
            throw NotImplementedError(receiver)
        }
    }

    /**
     * Factory for SelfieXComponent whose invoke delegates to createComponent.
     */
    internal object Sdk4 : (() -> SelfieXComponent) {
        private var encodedBytes: kotlin.ByteArray? = kotlin.ByteArray(0)
        /**
         * Source characters for decryptText; each call maps them into a local copy and leaves this
         * field unchanged.
         */
        private var charTable: CharArray? = CharArray(0)

        // Decodes an obfuscated message from the char table: substitution, rotation, reversal and shift.
        private fun decryptText(text: String?, keys: IntArray, reverse: Boolean, result: Array<Any?>) {
            // keys must hold at least four ints: offset, length, shift and rotation into the
            // mapped table; fewer throws ArrayIndexOutOfBoundsException.
            val bytes: ByteArray? = text?.toByteArray(Charsets.ISO_8859_1)
            val state = CipherState()
            val offset = keys[0]
            val length = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            var table = charTable
            // Every table char is passed through a one-int reflected helper; a null table skips
            // this and then fails at the arraycopy.
            if (table != null) {
                val tableSize = table.size
                val decodedTable = CharArray(tableSize)
                for (index in 0 until tableSize) {
                    val c = table[index]
                    decodedTable[index] = try {
                        val cache = ReflectionCache.values
                        var method = cache.get(183929420)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1047 - TextUtils.indexOf("", '0'),
                                60 - View.MeasureSpec.getMode(0),
                                (7349 - (android.os.Process.myTid() shr 22)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decryptLiteral(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(183929420, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = decodedTable
            }
            var chars = CharArray(length)
            // Takes length chars starting at offset; offset+length beyond the table throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            // The text's ISO-8859-1 bytes act as per-position flags (byte 1 picks one helper, any
            // other value the other), so the text needs at least length bytes.
            if (bytes != null) {
                val mixed = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        chars = mixed
                        break
                    }
                    val current = chars[index]
                    if (bytes[index].toInt() != 1) {
                        mixed[index] = try {
                            val cache = ReflectionCache.values
                            var method = cache.get(1583391445)
                            if (method == null) {
                                val complex = TypedValue.complexToFloat(0)
                                val owner = ReflectionCache.loadClass(
                                    2970 - Color.red(0),
                                    43 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1),
                                    ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decryptLiteral(0, 2, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(1583391445, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        mixed[index] = try {
                            val cache = ReflectionCache.values
                            var method = cache.get(-1886657437)
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = ReflectionCache.loadClass(
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 962,
                                    43 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    ((if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) - 1).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decryptLiteral(0, 1, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(-1886657437, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous takes the freshly produced char, not the input char, so an early
                    // change carries into every later position.
                    previous = mixed[state.index]
                    try {
                        val cache = ReflectionCache.values
                        var method = cache.get(-1833498568)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                android.os.Process.getGidForName("") + 142,
                                34 - TextUtils.indexOf("", "", 0),
                                TextUtils.getCapsMode("", 0, 0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(-1833498568, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation: length 5, rotation 2 turns "abcde" into "cdeab"; rotation
            // above length gives a negative split and arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    // The index round-trips through state, so state.index ends equal to length
                    // after the loop.
                    state.index = index
                    index = state.index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                chars = reversed
            }
            if (shift > 0) {
                var index = 0
                while (true) {
                    state.index = index
                    index = state.index
                    if (index >= length) {
                        break
                    }
                    // Subtracts keys[2], the same value as shift, from each char code: 'd' with
                    // shift 3 becomes 'a'.
                    chars[index] = chars[index] - keys[2]
                    index++
                }
            }
            result[0] = String(chars)
        }

        // Builds a method name from the encoded byte table.
        private fun decryptLiteral(seed: Int, step: Int, count: Int, result: Array<Any?>) {
            // count 0 gives size 1, so only the starting value is written and the table is never
            // read; positive count makes the size negative and ByteArray throws.
            val size = 1 - count * 4
            var value = 110 - step
            val bytes = encodedBytes
            var position = 3 - seed * 4
            val output = ByteArray(size)
            var index = 0
            if (bytes == null) {
                // With a null table the starting value becomes position + size instead of 110 -
                // step.
                value = position + size
            }
            while (true) {
                position++
                output[index] = value.toByte()
                // The pre-increment compares the count of bytes written with size, then the next
                // table byte is added to value.
                if (++index == size) {
                    result[0] = String(CharArray(size) { (output[it].toInt() and 0xff).toChar() })
                    return
                }
                value = bytes!![position] + value
            }
        }

        override fun invoke(): SelfieXComponent = createComponent()

        /**
         * A non-null resolve of SelfieXContract is cast and wrapped in SelfieXComponent; otherwise
         * a message suffix is decoded and NotImplementedError is thrown.
         */
        fun createComponent(): SelfieXComponent {
            val role = ServiceLocator.resolve(SelfieXContract::class)
            if (role != null) {
                return SelfieXComponent(role as SelfieXContract)
            }

            val simpleName = SelfieXContract::class.simpleName
            val keys = intArrayOf()
            val message = arrayOfNulls<Any>(1)
            decryptText("", keys, true, message)
            val receiver = simpleName + (message[0] as String).intern()
            throw NotImplementedError(receiver)
        }
    }
}
