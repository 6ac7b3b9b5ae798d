/*
 * Produces the CaptureProvider for the service locator. invoke calls createProvider, which
 * resolves ClientIdProvider, StartTimeProvider, AttemptHistory and RetryPolicy from ServiceLocator
 * and builds DefaultCaptureProvider from them and the factory's device id. A missing dependency
 * ends in NotImplementedError: its message is the type's simple name followed by text from
 * decryptText. decryptText runs a 16-round Feistel decryption whose key schedule and round mixing
 * go through static methods found by reflection and cached in ReflectionCache.values. decodeName
 * builds those method names from the payload bytes that the companion's init sets.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import io.unico.internal.BlowfishMath

// Builds a CaptureProvider from the dependencies held by ServiceLocator and the device id it is given.
internal class DefaultCaptureProviderFactory(private val deviceId: String) : Lambda<Any>(0), () -> Any {
    private companion object {
        /**
         * Counters rewritten modulo 128, so each stays in 0..127. stateA and stateB are computed
         * only from each other.
         */
        @JvmStatic private var stateA = 0
        @JvmStatic private var stateB = 1
        @JvmStatic private var indexA = 0
        @JvmStatic private var indexB = 1
        /**
         * initPayload sets payloadKey; payloadBytes holds the deltas that decodeName adds up.
         */
        @JvmStatic private var payloadKey = 0
        @JvmStatic private var payloadBytes: ByteArray? = null
        /**
         * Words that decryptText turns into its key schedule.
         */
        @JvmStatic private var keyWords: IntArray? = null

        /**
         * initPayload runs first, so the payload is in place before decodeName can run.
         */
        init {
            initPayload()
            stateA = 0
            stateB = 1
            indexA = 0
            indexB = 1
            keyWords = intArrayOf()
        }

        @JvmStatic
        fun initPayload() {
            payloadBytes = ByteArray(0)
            payloadKey = 240
        }

        // Decodes packed 32-bit words into text with a 16-round Feistel network; the key words
        // and round results pass through reflectively looked-up helpers.
        @JvmStatic
        fun decryptText(ints: IntArray, textLength: Int, out: Array<Any?>) {
            // state carries the two halves and the block position between this loop and the
            // reflective helpers, which receive it as an argument.
            val state = CipherState()
            val source = CharArray(4)
            val decoded = CharArray(ints.size * 2)
            // Each key word goes through a one-argument helper. The converted array's size sets
            // the schedule length.
            var keys = keyWords
            if (keys != null) {
                val converted = IntArray(keys.size)
                var index = 0
                while (index < keys.size) {
                    val word = keys[index]
                    converted[index] = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                KeyEvent.keyCodeFromString("") + 2211,
                                35 - Color.blue(0),
                                ((ViewConfiguration.getTouchSlop() shr 8) + 6493).toChar()
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeName(0, 0, 0x39),
                                Int::class.javaPrimitiveType
                            )
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, word) as Int
                    } catch (exception: Throwable) {
                        // Reflection wraps the called method's exception, so its cause is rethrown
                        // when there is one.
                        throw exception.cause ?: exception
                    }
                    index++
                    stateB = (stateA + 15) % 128
                }
                keys = converted
            }
            val length = keys!!.size
            val schedule = IntArray(length)
            // The words are converted again by the same cached method and copied into schedule.
            // The rounds read schedule[0..15] and the output steps read schedule[16] and
            // schedule[17], so at least 18 words are needed.
            var words = keyWords
            if (words != null) {
                val converted = IntArray(words.size)
                for (index in words.indices) {
                    val word = words[index]
                    converted[index] = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 2211,
                                35 - Color.argb(0, 0, 0, 0),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 6494).toChar()
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeName(0, 0, 0x39),
                                Int::class.javaPrimitiveType
                            )
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, word) as Int
                    } catch (exception: Throwable) {
                        throw exception.cause ?: exception
                    }
                }
                words = converted
            }
            System.arraycopy(words, 0, schedule, 0, length)
            state.position = 0
            // Each block reads the ints at position and position + 1, so every block needs both of
            // its ints present.
            while (state.position < ints.size) {
                stateA = (stateB + 11) % 128
                // Each int is split into its high and low 16-bit chars and rejoined, giving the
                // 32-bit left and right halves.
                source[0] = (ints[state.position] shr 16).toChar()
                source[1] = ints[state.position].toChar()
                source[2] = (ints[state.position + 1] shr 16).toChar()
                source[3] = ints[state.position + 1].toChar()
                state.left = (source[0].code shl 16) + source[1].code
                state.right = (source[2].code shl 16) + source[3].code
                // Reversing the schedule makes the rounds use the subkeys last-first. The second
                // reverse after the block restores the order for the next block.
                BlowfishMath.reverse(schedule)
                // Each round XORs left with the next subkey and runs the round function on it. The
                // helper then combines that result with state into the new right half, and the old
                // right half moves to left.
                repeat(16) { round ->
                    state.left = state.left xor schedule[round]
                    val rotate = BlowfishMath.roundFunction(state.left)
                    val mixed = try {
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                2337 - ExpandableListView.getPackedPositionType(0L),
                                37 - android.os.Process.getGidForName(""),
                                (45425 - Color.green(0)).toChar()
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeName(0, 0, 0),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values[-264183923] = method
                        }
                        (method as Method).invoke(null, state, rotate, state, state) as Int
                    } catch (exception: Throwable) {
                        throw exception.cause ?: exception
                    }
                    state.left = state.right
                    state.right = mixed
                }
                // Undoes the last round's swap and XORs the halves with schedule[16] and
                // schedule[17]. The result is split back into four 16-bit chars.
                val prevOne = state.left
                state.left = state.right
                val prevZero = state.left
                state.right = prevOne
                val swappedOne = prevOne xor schedule[16]
                state.right = swappedOne
                val swappedZero = prevZero xor schedule[17]
                state.left = swappedZero
                source[0] = (swappedZero ushr 16).toChar()
                source[1] = swappedZero.toChar()
                source[2] = (swappedOne ushr 16).toChar()
                source[3] = swappedOne.toChar()
                BlowfishMath.reverse(schedule)
                // decoded holds two chars per input int, so the block at int position p fills
                // indices 2p through 2p + 3.
                decoded[state.position * 2] = source[0]
                decoded[state.position * 2 + 1] = source[1]
                decoded[state.position * 2 + 2] = source[2]
                decoded[state.position * 2 + 3] = source[3]
                // Nothing else in the loop changes state.position, so this helper call is what
                // moves on to the next block.
                try {
                    val values = ReflectionCache.values
                    var method = values[-1207453755]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            2754 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            45 - Drawable.resolveOpacity(0, 0),
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        ) as Class<*>
                        method = owner.getMethod(
                            decodeName(0, 0, 0x37),
                            Any::class.java,
                            Any::class.java
                        )
                        values[-1207453755] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (exception: Throwable) {
                    throw exception.cause ?: exception
                }
            }
            // Only the first textLength chars are returned, and the rest of decoded is dropped.
            // textLength must not exceed decoded's size.
            out[0] = String(decoded, 0, textLength)
        }

        // Builds a member name by accumulating byte deltas from the payload.
        @JvmStatic
        fun decodeName(count: Short, start: Int, step: Byte): String {
            // The first byte is 122 - step, reading starts at 4 - start * 4, and the name is 1 -
            // count * 3 bytes long. So count 0 gives a one-byte name that never reads
            // payloadBytes. Each later byte adds the next payload delta to the one before.
            var nameValue = 122 - step
            var keyOffset = 4 - start * 4
            val length = 1 - count * 3
            val bytes = payloadBytes
            val name = ByteArray(length)
            val last = length - 1
            var position = 0
            // With no payload, the offset moves on by one and the start value grows by last.
            if (bytes == null) {
                keyOffset++
                nameValue = last + nameValue
            }
            while (true) {
                name[position] = nameValue.toByte()
                if (position == last) {
                    // each byte becomes one char with a zero high byte
                    return String(CharArray(name.size) { (name[it].toInt() and 0xFF).toChar() })
                }
                position++
                val delta = bytes!![keyOffset]
                keyOffset++
                nameValue += delta
            }
        }
    }

    /**
     * The provider comes from createProvider. indexB and indexA are rewritten modulo 128 around
     * that call.
     */
    override fun invoke(): Any {
        val first = indexA + 81
        indexB = first % 128
        val provider: CaptureProvider
        if (first % 2 == 0) {
            provider = createProvider()
            // always throws ArithmeticException
            81 / 0
        } else {
            provider = createProvider()
        }
        val second = indexB + 93
        indexA = second % 128
        if (second % 2 == 0) {
            return provider
        }
        throw NullPointerException()
    }

    fun createProvider(): CaptureProvider {
        // Touching the companion loads DefaultCaptureProvider's class before the dependencies are
        // resolved.
        DefaultCaptureProvider.Companion
        // Dependencies are resolved in turn, and the first one missing stops the build. Its simple
        // name plus the decrypted text becomes the NotImplementedError message, and the
        // dependencies after it are not looked up.
        val clientId = ServiceLocator.resolve(ClientIdProvider::class) as ClientIdProvider? ?: run {
            val simpleName = ClientIdProvider::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decryptText(intArrayOf(), 28 - (android.os.Process.myTid() shr 22), out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val startTime = ServiceLocator.resolve(StartTimeProvider::class) as StartTimeProvider? ?: run {
            val simpleName = StartTimeProvider::class.simpleName
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val out = arrayOfNulls<Any>(1)
            decryptText(
                intArrayOf(),
                29 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                out
            )
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val attemptHistory = ServiceLocator.resolve(AttemptHistory::class) as AttemptHistory? ?: run {
            val simpleName = AttemptHistory::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decryptText(intArrayOf(), (ViewConfiguration.getPressedStateDuration() shr 16) + 28, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val retryPolicy = ServiceLocator.resolve(RetryPolicy::class) as RetryPolicy? ?: run {
            val simpleName = RetryPolicy::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decryptText(intArrayOf(), (ViewConfiguration.getTapTimeout() shr 16) + 28, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        // The device id comes from the factory's constructor, not from ServiceLocator.
        return DefaultCaptureProvider(clientId, deviceId, startTime, attemptHistory, retryPolicy)
    }

}
