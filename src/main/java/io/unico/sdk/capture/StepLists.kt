/*
 * Holds three mutable Step lists and exposes them through primaryList, secondaryList and
 * tertiaryList, with value equality, hashing and a text form built over all three. Several members
 * also step two shared companion counters, counter and index, modulo 128, and their parity picks
 * between returning and throwing. Because those counters live in the companion, the outcome of a
 * call on one instance depends on calls made before it on any instance. toString gets its three
 * labels from decrypt, which rebuilds a string from pairs of ints through a sixteen-round Feistel
 * loop. The keys and round combiners for that loop come from methods found by reflection and
 * cached in ReflectionCache, and decodeString supplies the name for one of those lookups.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * The three lists are held as the references passed in, and the getters hand those same references
 * out, so changes made through a returned list show in equals, hashCode and toString.
 */
class StepLists(private var primary: MutableList<Step>, private var secondary: MutableList<Step>, private var tertiary: MutableList<Step>) {
    /**
     * Returns primary when counter + 21 is odd and throws NullPointerException otherwise. counter
     * is only read here, while index is written twice. With counter at 0, next is 21, primary is
     * returned and index ends at 117.
     */
    fun primaryList(): MutableList<Step> {
        var current = StepLists.counter
        val next = current + 21
        StepLists.index = next % 128
        if (next % 2 != 0) {
            val result = primary
            current += 117
            StepLists.index = current % 128
            return result
        }
        throw NullPointerException()
    }

    /**
     * Checks identity first, then type, then the three lists in order with their own equals. Each
     * mismatch branch writes index before returning, and both sides of each parity test give the
     * same answer.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StepLists) {
            StepLists.index = (StepLists.counter + 93) % 128
            if (StepLists.index % 2 == 0) return false
            else return false
        }

        val otherLists: StepLists = other
        // List equality is element by element in order, so two instances whose lists hold equal
        // Steps in the same order are equal even when the lists are different objects.
        if (primary != otherLists.primary) {
            StepLists.index = (StepLists.counter + 55) % 128
            if (StepLists.index % 2 == 0) return false
            else return false
        }

        if (secondary != otherLists.secondary) {
            StepLists.index = (StepLists.counter + 9) % 128
            if (StepLists.index % 2 != 0) return false
            else return false
        }

        if (tertiary != otherLists.tertiary) {
            StepLists.index = (StepLists.counter + 103) % 128
            return if (StepLists.index % 2 == 0) false else false
        }

        return true
    }

    /**
     * Unlike primaryList, this writes counter as well. With counter at 0, index becomes 19,
     * following is 138, counter becomes 10 and, since 138 is even, tertiary is returned.
     */
    fun tertiaryList(): MutableList<Step> {
        val next = StepLists.counter + 19
        StepLists.index = next % 128
        val result = tertiary
        val following = StepLists.index + 119
        StepLists.counter = following % 128
        if (following % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * With counter at 0, next is 29 and odd, so the usual 31-multiplier combination is used. For
     * three empty lists, each hashing to 1, that gives 961 + 31 + 1 = 993.
     */
    override fun hashCode(): Int {
        val next = StepLists.counter + 29
        StepLists.index = next % 128
        // In the even branch, shl 45 on an Int shifts by 45 mod 32 = 13, and shr takes only the
        // low five bits of secondary's hash as its count.
        return if (next % 2 == 0) ((primary.hashCode() shl 45) shr secondary.hashCode()) - 105 - tertiary.hashCode()
        else (primary.hashCode() * 31 + secondary.hashCode()) * 31 + tertiary.hashCode()
    }

    /**
     * Throws ArithmeticException when counter + 55 is even; otherwise counter becomes index + 83
     * modulo 128. With counter at 0, index is 55, counter then becomes 10 and secondary is
     * returned.
     */
    fun secondaryList(): MutableList<Step> {
        val next = StepLists.counter + 55
        var current = next % 128
        StepLists.index = current
        val result = secondary
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        current += 83
        StepLists.counter = current % 128
        return result
    }

    /**
     * Joins the opening label, primary, the second label, secondary, the third label, tertiary and
     * a closing parenthesis. The labels come from decrypt and are interned.
     */
    override fun toString(): String {
        val openOut = arrayOfNulls<Any>(1)
        // The shift by 16 leaves 0 for any value below 65536, so the count here is 13 less only
        // the value's bits above the low sixteen.
        decrypt(intArrayOf(), 13 - (ViewConfiguration.getEdgeSlop() shr 16), openOut)
        val opening = (openOut[0] as String).intern()
        val primaryText = primary.toString()
        val secondOut = arrayOfNulls<Any>(1)
        // resolveSizeAndState(0, 0, 0) is 0 because the spec mode is unspecified and the size is
        // 0, so four chars are kept.
        decrypt(intArrayOf(-1580560290, 877087087), View.resolveSizeAndState(0, 0, 0) + 4, secondOut)
        val secondLabel = (secondOut[0] as String).intern()
        val secondaryText = secondary.toString()
        val thirdOut = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(1042811623, -168780797), 4 - (ViewConfiguration.getLongPressTimeout() shr 16), thirdOut)
        val text = "${opening}${primaryText}${secondLabel}${secondaryText}${(thirdOut[0] as String).intern()}${tertiary}${")"}"
        // The parity of counter + 117 decides between returning the text and throwing. With
        // counter at 0 the sum is 117, which is odd, so the text is returned.
        val next = StepLists.counter + 117
        StepLists.index = next % 128
        if (next % 2 != 0) {
            return text
        }
        throw ArithmeticException("/ by zero")
    }

    companion object {
        /**
         * decodeString adds this array into its running value byte by byte. It is read only when
         * more than one byte is asked for.
         */
        @JvmStatic
        private var encodedData: ByteArray? = byteArrayOf()
        @JvmStatic
        private var encodedSeed: Int = 80
        // Counters that only steer opaque branches
        @JvmStatic
        private var stateA: Int = 0
        @JvmStatic
        private var stateB: Int = 1
        @JvmStatic
        private var counter: Int = 0
        @JvmStatic
        private var index: Int = 1
        /**
         * decrypt maps these raw key ints through a reflected method. Their count sets the number
         * of round keys, and the rounds read indices 0 to 17 of the result.
         */
        @JvmStatic
        private var keys: IntArray? = IntArray(0)

        // Decodes a string stored as pairs of 32-bit halves into out[0]
        @JvmStatic
        private fun decrypt(values: IntArray, count: Int, out: Array<Any?>) {
            // state carries the two block halves and the read position round. It is handed to the
            // reflected methods, which read it and update it.
            val state = CipherState()
            val block = CharArray(4)
            // Each input int yields two output chars, so each pair of ints yields four.
            val cArr = CharArray(values.size * 2)

            // First mapping pass: each key goes through the reflected int-to-Int method. Only the
            // size of this mapped copy is used further on.
            var sourceKeys = keys
            if (sourceKeys != null) {
                val mapped = IntArray(sourceKeys.size)
                for (i in sourceKeys.indices) {
                    mapped[i] = try {
                        // The Method is cached under this key in ReflectionCache.values, so the
                        // class load and name lookup happen only once. All three mapping lookups
                        // share the key, so whichever runs first fills it.
                        var method = ReflectionCache.values[463284906]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = ReflectionCache.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 39,
                                Color.blue(0).toChar(),
                                1445 - TextUtils.indexOf("", "", 0)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 1, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values[463284906] = method
                        }
                        (method as Method).invoke(null, sourceKeys[i]) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps the called method's exception, so rethrowing the cause
                        // lets callers see that exception itself.
                        throw e.cause ?: e
                    }
                }
                sourceKeys = mapped
            }
            // Both passes map the same keys array, so this length also matches the second pass and
            // the arraycopy below.
            val length = sourceKeys!!.size
            val roundKeys = IntArray(length)

            // Second mapping pass: the values mapped here are the ones copied into roundKeys.
            var tableKeys = keys
            if (tableKeys != null) {
                val size = tableKeys.size
                val copied = IntArray(size)
                var i = 0
                while (i < size) {
                    // noise depends only on stateB, which this loop does not write, so one branch
                    // runs for every key. With stateB at its starting 1, noise is 44 and the
                    // branch that advances i is taken.
                    val noise = stateB + 43
                    stateA = noise % 128
                    if (noise % 2 == 0) {
                        copied[i] = try {
                            var method = ReflectionCache.values[463284906]
                            if (method == null) {
                                val length2 = PointF.length(0.0f, 0.0f)
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                                val owner = ReflectionCache.loadClass(
                                    39 - (if (length2 > 0.0f) 1 else if (length2 == 0.0f) 0 else -1),
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                                    (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1445
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(0, 0, 1, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.values[463284906] = method
                            }
                            (method as Method).invoke(null, tableKeys[i]) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        i++
                    } else {
                        copied[i] = try {
                            var method = ReflectionCache.values[463284906]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    TextUtils.getOffsetAfter("", 0) + 39,
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                    Color.argb(0, 0, 0, 0) + 1445
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(0, 0, 1, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.values[463284906] = method
                            }
                            (method as Method).invoke(null, tableKeys[i]) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        i *= 0
                    }
                }
                // The rounds below read stateA, and it is set here from stateB. With stateB at 1,
                // stateA becomes 4.
                stateA = (stateB + 3) % 128
                tableKeys = copied
            }
            System.arraycopy(tableKeys, 0, roundKeys, 0, length)
            state.round = 0

            // This loop has no increment of its own. The reflected call at the end of each pass,
            // given state, is what must move round on for the loop to end.
            while (state.round < values.size) {
                var position = state.round
                // Each int is cut into a high and a low 16-bit char and joined again, so left
                // equals values[round]. For 0x00010002 the chars are 1 and 2, and left is 65538.
                block[0] = (values[position] shr 16).toChar()
                block[1] = values[position].toChar()
                block[2] = (values[position + 1] shr 16).toChar()
                position++
                block[3] = values[position].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // reverse is applied to roundKeys before the rounds and again after the final xor
                // step, around every block.
                BlowfishMath.reverse(roundKeys)

                var i = 0
                while (i < 16) {
                    // stateA is not written in this loop, so every round takes the same branch.
                    // With stateA at 4, noise is 79, which is odd, so i counts from 0 to 15
                    // through the first branch.
                    val noise = stateA + 75
                    stateB = noise % 128
                    if (noise % 2 != 0) {
                        // Each round xors the left half with key i and runs it through
                        // roundFunction. The reflected method then combines that result with
                        // state, right moves to left, and the result becomes right.
                        state.left = state.left xor roundKeys[i]
                        val mixed = BlowfishMath.roundFunction(state.left)
                        val result = try {
                            var method = ReflectionCache.values[-238553917]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    40 - TextUtils.indexOf("", '0', 0),
                                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                    340 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                ) as Class<*>
                                // The round combiner is looked up once under this cache key, and
                                // the other branch's lookup uses the same key.
                                method = owner.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                ReflectionCache.values[-238553917] = method
                            }
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = result
                        i++
                        continue
                    }
                    state.left = state.left xor roundKeys[i]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val result = try {
                        var method = ReflectionCache.values[-238553917]
                        if (method == null) {
                            val first = 41 - Color.green(0)
                            val second = TextUtils.getOffsetAfter("", 0).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ReflectionCache.loadClass(
                                first,
                                second,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 340
                            ) as Class<*>
                            method = owner.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            ReflectionCache.values[-238553917] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                    i += 51
                }

                // This undoes the last round's swap, then xors the halves with keys 16 and 17, the
                // two keys the rounds do not use.
                val step52 = state.left
                val step53 = state.right
                state.left = step53
                state.right = step52

                val newRight = step52 xor roundKeys[16]
                state.right = newRight
                val newLeft = step53 xor roundKeys[17]
                state.left = newLeft

                // Splits the halves back into four chars, high part first and left before right.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlowfishMath.reverse(roundKeys)
                // The block lands at cArr[round*2] through cArr[round*2+3], four chars for each
                // pair of ints.
                val offset = state.round
                cArr[offset * 2] = block[0]
                cArr[offset * 2 + 1] = block[1]
                cArr[offset * 2 + 2] = block[2]
                cArr[offset * 2 + 3] = block[3]

                try {
                    // This reflected call takes state twice and its return value is not used. Its
                    // method name comes from decodeString.
                    var method = ReflectionCache.values[-1865584949]
                    if (method == null) {
                        val first = Process.getGidForName("") + 28
                        val second = (11631 - View.resolveSize(0, 0)).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(
                            first,
                            second,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1886
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.values[-1865584949] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first count chars are kept, and a count above cArr.size makes this
            // constructor throw.
            val text = String(cArr, 0, count)
            stateB = (stateA + 51) % 128
            out[0] = text
        }

        @JvmStatic
        private fun decodeString(decrypted: Int, lengthSeed: Short, targetValue: Byte, out: Array<Any?>) {
            // Builds lengthSeed*4 + 1 bytes. The first is 108 - targetValue*5, and each later one
            // is the previous plus the next byte of encodedData, read from index 4 - decrypted*4
            // onward. With (0, 0, 1) the size is 1, so a single byte of 103 is written and
            // encodedData is never read.
            var source = 4 - decrypted * 4
            val size = lengthSeed * 4 + 1
            val data = encodedData
            var value = 108 - targetValue * 5
            val encoded = ByteArray(size)
            val last = size - 1
            var position: Int
            // With no table, the start value is raised by last and reading would begin one byte
            // later.
            if (data == null) {
                source++
                position = 0
                value = last + value
            } else {
                position = 0
            }
            while (true) {
                encoded[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes the char with the same low eight bits
                    out[0] = String(encoded, Charsets.ISO_8859_1)
                    return
                }
                // value stays an Int, and toByte keeps its low eight bits at each write.
                val next = data!![source]
                position++
                source++
                value = next + value
            }
        }

        /**
         * The property initializers have already set these same values; this block runs
         * initEncoded and then sets them again.
         */
        init {
            initEncoded()
            stateA = 0
            stateB = 1
            counter = 0
            index = 1
            keys = IntArray(0)
        }

        private fun initEncoded() {
            encodedData = byteArrayOf()
            encodedSeed = 80
        }
    }
}
