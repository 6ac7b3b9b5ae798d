/*
 * Holds three lists of nullable getPackageResourcePath values and provides value-style getters,
 * equality, hashing and a labelled text form built from strings decoded at run time. Every public
 * method also reads and writes the companion counters listenerCounter and activityCounter. Several
 * methods return only when a counter sum has the right parity and throw NullPointerException
 * otherwise. Text labels come from decodeStrings, which runs int pairs through keyed rounds whose
 * keys are mapped by methods found through ReflectionCache; decodeMethodName supplies the names of
 * those methods.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The three lists are stored as given; equals and hashCode below depend on all three, and toString
 * prints them in constructor order.
 */
class deleteFile(
    private var first: List<getPackageResourcePath?>,
    private var second: List<getPackageResourcePath?>,
    private var third: List<getPackageResourcePath?>,
) {

    /**
     * Stores (listenerCounter + 87) % 128 in activityCounter and returns third only when
     * listenerCounter + 87 is odd; for example, listenerCounter 0 gives 87, which returns third,
     * while listenerCounter 1 gives 88, which throws.
     */
    fun AcessoBioListener(): List<getPackageResourcePath?> {
        val next = listenerCounter + 87
        activityCounter = next % 128
        if (next % 2 != 0) {
            return third
        }
        throw NullPointerException()
    }

    /**
     * Returns first when listenerCounter + 57 is odd, that is, when listenerCounter is even;
     * activityCounter ends as (listenerCounter + 97) % 128, so it is 97 when listenerCounter is 0,
     * and listenerCounter itself is left unchanged.
     */
    fun onSystemChangedTypeCameraTimeoutFaceInference(): List<getPackageResourcePath?> {
        var counter = listenerCounter
        val next = counter + 57
        activityCounter = next % 128
        if (next % 2 != 0) {
            val result = first
            counter += 97
            activityCounter = counter % 128
            // Because 57 and 97 are both odd, this parity always matches the check above, so it
            // passes whenever that one did.
            if (counter % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Always returns second. The second write replaces the first, so listenerCounter ends as
     * (activityCounter + 39) % 128; with activityCounter 1 that is 40.
     */
    fun onSystemClosedCameraTimeoutSession(): List<getPackageResourcePath?> {
        val counter = activityCounter
        listenerCounter = (counter + 117) % 128
        val result = second
        listenerCounter = (counter + 39) % 128
        return result
    }

    /**
     * Identity short-circuits to true. Otherwise the lists are compared with !=, which means List
     * equality (same elements in the same order), not reference identity. Only some false branches
     * touch the counters.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is deleteFile) {
                val next = listenerCounter + 85
                activityCounter = next % 128
                return false
            }
            if (first != other.first) {
                return false
            }
            if (second != other.second) {
                return false
            }
            if (third != other.third) {
                val next = activityCounter + 109
                listenerCounter = next % 128
                return false
            }
        }
        return true
    }

    /**
     * Uses the usual 31-multiplier combination; list hashes 1, 2 and 3 give (1 * 31 + 2) * 31 + 3
     * = 1026. The result is returned only when activityCounter + 71 is even, so with the initial
     * activityCounter of 1 the sum 72 returns.
     */
    override fun hashCode(): Int {
        listenerCounter = (activityCounter + 23) % 128
        val result = (first.hashCode() * 31 + second.hashCode()) * 31 + third.hashCode()
        val next = activityCounter + 71
        listenerCounter = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        // combineMeasuredStates(0, 0) is 0, so the requested label length is 13.
        decodeStrings(intArrayOf(), 13 - View.combineMeasuredStates(0, 0), prefix)
        val firstLabel = (prefix[0] as String).intern()
        val firstText = first.toString()

        val secondPrefix = arrayOfNulls<Any>(1)
        // getFadingEdgeLength() shr 16 is 0 for any length below 65536, which gives a length of 4.
        decodeStrings(
            intArrayOf(-1834137484, -572377359),
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 4,
            secondPrefix
        )
        val secondLabel = (secondPrefix[0] as String).intern()
        val secondText = second.toString()

        val thirdPrefix = arrayOfNulls<Any>(1)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // elapsedRealtime is positive once the clock has run, so sign is 1 and the requested
        // length is 5 - 1 = 4.
        val sign = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
        decodeStrings(intArrayOf(671176384, -255924776), 5 - sign, thirdPrefix)

        val text = firstLabel +
                firstText +
                secondLabel +
                secondText +
                (thirdPrefix[0] as String).intern() +
                third.toString() +
                ")"

        // Returns only when activityCounter + 93 is even, that is, when activityCounter is odd.
        val next = activityCounter + 93
        listenerCounter = next % 128
        if (next % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {

        /**
         * Decodes [encoded] block by block with the round keys derived from [sessionKeys]
         * and stores the first [length] characters in `out[0]`.
         */
        private fun decodeStrings(
            encoded: IntArray,
            length: Int,
            out: Array<Any?>,
        ) {
            // state carries the block position in onSystemClosedCameraTimeoutSession and the two
            // 32-bit halves in onUserClosedCameraManually and AcessoBioListener.
            val state = UnicoSecuritySDK12()
            val block = CharArray(4)
            // Each int yields two 16-bit chars, so a two-int block fills four slots.
            val decoded = CharArray(encoded.size * 2)

            // Each session key is passed through a static int-taking method. That method is looked
            // up only on first use, from a class loaded by ReflectionCache.loadClass and a name
            // from decodeMethodName, and is then cached under a fixed key in
            // ReflectionCache.values.
            var keys = sessionKeys
            if (keys != null) {
                val keyCount = keys.size
                val mapped = IntArray(keyCount)
                for (i in 0 until keyCount) {
                    val key = keys[i]
                    val value = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 2211,
                                35 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (6493 - ExpandableListView.getPackedPositionType(0L)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0x39, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(-414434691, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target; rethrowing the cause
                        // lets callers see the original exception, or the wrapper itself when it
                        // has no cause.
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                keys = mapped
            }

            // If sessionKeys is null, keys is still null here and !! throws. keyCount comes from
            // the first pass, but the values copied into roundKeys come from the second pass
            // below.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            var source = sessionKeys
            if (source != null) {
                val sourceCount = source.size
                val mapped = IntArray(sourceCount)
                for (i in 0 until sourceCount) {
                    // parityCounter is not changed inside this loop, so every iteration writes the
                    // same indexCounter value.
                    indexCounter = (parityCounter + 37) % 128
                    val key = source[i]
                    val value = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 2211,
                                TextUtils.indexOf("", "", 0) + 35,
                                (KeyEvent.getDeadChar(0, 0) + 6493).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0x39, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(-414434691, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                indexCounter = (parityCounter + 1) % 128
                source = mapped
            }
            // roundKeys must end up with at least 18 entries, because indices 0 to 15 are used in
            // the rounds and 16 and 17 afterwards; fewer entries throw
            // ArrayIndexOutOfBoundsException.
            System.arraycopy(source, 0, roundKeys, 0, keyCount)

            // The loop stops once the position reaches encoded.size. The position only moves
            // through the reflected call at the bottom; the local position++ does not move it.
            state.onSystemClosedCameraTimeoutSession = 0
            while (true) {
                var position = state.onSystemClosedCameraTimeoutSession
                if (position >= encoded.size) {
                    break
                }
                // Each int is split into its upper and lower 16 bits; for example, 0x00010002
                // gives the chars 1 and 2.
                block[0] = (encoded[position] shr 16).toChar()
                block[1] = encoded[position].toChar()
                block[2] = (encoded[position + 1] shr 16).toChar()
                position++
                block[3] = encoded[position].toChar()
                // Rebuilding from the chars restores encoded[position] and encoded[position + 1]
                // exactly. An odd-length array would read past its end here.
                state.onUserClosedCameraManually = (block[0].code shl 16) + block[1].code
                state.AcessoBioListener = (block[2].code shl 16) + block[3].code
                // The same array is handed to this helper both before the rounds and after the
                // block is written out.
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(roundKeys)

                // 16 Feistel rounds on the two halves of the block
                for (round in 0 until 16) {
                    // In each round the left half is XORed with its round key and mixed, then the
                    // reflected call combines it with state. The halves then trade places: the old
                    // right half becomes the left, and the call's result becomes the right.
                    state.onUserClosedCameraManually = state.onUserClosedCameraManually xor roundKeys[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(state.onUserClosedCameraManually)
                    val next = try {
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 2337,
                                37 - TextUtils.indexOf("", '0', 0, 0),
                                (Color.red(0) + 45425).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values.put(-264183923, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.onUserClosedCameraManually = state.AcessoBioListener
                    state.AcessoBioListener = next
                }

                // The final exchange undoes the swap from the last round, and the halves are then
                // XORed with roundKeys[16] and roundKeys[17].
                val left = state.onUserClosedCameraManually
                val right = state.AcessoBioListener
                state.onUserClosedCameraManually = right
                state.AcessoBioListener = left
                val low = left xor roundKeys[16]
                state.AcessoBioListener = low
                val high = right xor roundKeys[17]
                state.onUserClosedCameraManually = high
                // The high word goes out first, so the output chars keep the same order as the
                // input chars.
                block[0] = (high ushr 16).toChar()
                block[1] = high.toChar()
                block[2] = (low ushr 16).toChar()
                block[3] = low.toChar()
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(roundKeys)

                // The write index is twice the position, so position 0 fills slots 0 to 3 and
                // position 2 fills slots 4 to 7.
                val offset = state.onSystemClosedCameraTimeoutSession
                decoded[offset * 2] = block[0]
                decoded[offset * 2 + 1] = block[1]
                decoded[offset * 2 + 2] = block[2]
                decoded[offset * 2 + 3] = block[3]

                // advances the block position
                try {
                    val values = ReflectionCache.values
                    var method = values[-1207453755]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            2754 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            TextUtils.getOffsetAfter("", 0) + 45,
                            TextUtils.getOffsetAfter("", 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0x37, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-1207453755, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // If length is larger than decoded.size, this throws instead of padding.
            out[0] = String(decoded, 0, length)
        }

        /**
         * The output length is 1 - lengthBase * 4, which is 1 for every call shown. The first byte
         * is 122 - offset, and each later byte subtracts the next sourceBytes value from the
         * previous byte. With size 1 and a non-null encodedBytes, sourceBytes is never indexed.
         */
        private fun decodeMethodName(seed: Byte, lengthBase: Int, offset: Short, out: Array<Any?>) {
            val size = 1 - lengthBase * 4
            val sourceBytes = encodedBytes
            val start = 122 - offset
            var current = seed * 2 + 4
            val targetBytes = ByteArray(size)

            run decode@{
                var step: Int
                var written: Int
                var readIndex: Int
                // If encodedBytes is null, the first byte instead comes from seed * 2 + 4 minus
                // size.
                if (sourceBytes == null) {
                    step = size
                    written = 0
                    readIndex = current
                } else {
                    written = 1
                    targetBytes[0] = start.toByte()
                    if (written == size) {
                        return@decode
                    }
                    step = sourceBytes[current].toInt()
                    readIndex = current
                    current = start
                }
                while (true) {
                    readIndex++
                    current += -step
                    targetBytes[written++] = current.toByte()
                    if (written == size) {
                        break
                    }
                    step = sourceBytes!![readIndex].toInt()
                }
            }

            // Masking with 255 maps negative bytes to 128 to 255 before converting them to chars.
            out[0] = targetBytes.joinToString("") { keys ->
                keys.toInt().and(255).toChar().toString()
            }
        }

        private val encodedSeed = 43
        private val encodedBytes: ByteArray? = byteArrayOf()
        /**
         * These counters belong to the companion object, so all instances share them, and their
         * parity decides which branches above return.
         */
        private var activityCounter = 1
        private var parityCounter = 1
        private var indexCounter = 0

        private var listenerCounter = 0
        /**
         * decodeStrings requires this to be non-null and to have at least 18 entries once mapped.
         */
        private var sessionKeys: IntArray? = intArrayOf()
    }
}
