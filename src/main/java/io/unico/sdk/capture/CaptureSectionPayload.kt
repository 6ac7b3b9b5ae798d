/*
 * Maps an optional primary and secondary section to a two-entry map, and gives the pair value
 * equality, a hash and a text form. The map keys and text labels come from decodeString, which
 * passes each pair of chars through 16 rounds of a round function that it finds by reflection and
 * caches in ReflectionCache.values. The name of that method comes from decodeName over byteTable.
 * The counters live in the companion, so every instance and every call reads and rewrites the same
 * values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Either section may be null, and every member below that reads them handles a null one.
 */
class CaptureSectionPayload(private val primary: PrimarySection?, private val secondary: SecondarySection?) {

    fun toMap(): Map<String, Any?> {
        val entry = fuseCounterB + 103
        fuseCounterA = entry % 128
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The key length follows the sign of the thread CPU time: a positive time gives 5 - 1 = 4,
        // and zero gives 5.
        val firstKey = decodeString(
            "",
            5 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
        ).intern()
        val primary = this.primary
        // A null section keeps its key in the map with a null value; the entry is not dropped.
        val firstMap = if (primary != null) {
            val map = primary.toMap()
            fuseCounterB = (fuseCounterA + 107) % 128
            map
        } else {
            null
        }
        val first = firstKey to firstMap
        // MeasureSpec.getSize(0) is 0, so this key's length is 6.
        val secondKey = decodeString("", View.MeasureSpec.getSize(0) + 6).intern()
        val secondary = this.secondary
        val secondMap = if (secondary != null) {
            fuseCounterA = (fuseCounterB + 7) % 128
            secondary.toMap()
        } else {
            null
        }
        // mapOf keeps insertion order, so the primary entry comes first when the map is iterated;
        // if both keys decode to the same text, the secondary entry replaces it.
        val result = mapOf(first, secondKey to secondMap)
        val exit = fuseCounterB + 73
        fuseCounterA = exit % 128
        if (exit % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureSectionPayload) {
            val step = fuseCounterB + 125
            fuseCounterA = step % 128
            return step % 2 != 0
        }

        // != calls equals on the sections and counts two nulls as equal, so two payloads compare
        // by their sections' own equality.
        if (primary != other.primary) {
            fuseCounterA = (fuseCounterB + 21) % 128
            return false
        }
        if (secondary != other.secondary) {
            val step = fuseCounterB + 55
            fuseCounterA = step % 128
            return step % 2 != 0
        }

        return true
    }

    override fun hashCode(): Int {
        val step = fuseCounterA + 119
        fuseCounterB = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        // Combines like a data class, 31 times the primary hash plus the secondary hash, with 0
        // for a null section; for example, hashes 2 and 5 give 67.
        var result = primary?.hashCode() ?: 0
        result *= 31
        val secondary = this.secondary
        val secondHash = if (secondary == null) {
            fuseCounterB = (fuseCounterA + 83) % 128
            0
        } else {
            secondary.hashCode()
        }
        return result + secondHash
    }

    override fun toString(): String {
        // The label lengths come from shifted platform values: a touch slop below 256 shifts to 0
        // and gives 15, and a default scroll delay below 65536 gives 9. Null sections print as
        // "null".
        val text = decodeString(
            "",
            15 - (ViewConfiguration.getTouchSlop() shr 8),
        ).intern() + primary.toString() + decodeString(
            "",
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 9,
        ).intern() + secondary + ""
        val step = fuseCounterB + 43
        fuseCounterA = step % 128
        if (step % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    // Decodes an obfuscated string two characters at a time over 16 rounds; the round function is resolved reflectively.
    private fun decodeString(str: String?, length: Int): String {
        // A null str throws here; result has as many chars as the input, and the returned string
        // is cut to length.
        val chars = str!!.toCharArray()
        val cursor = CipherState()
        val result = CharArray(chars.size)
        cursor.position = 0
        val block = CharArray(2)
        // Only the reflective call that is handed the cursor at the end of each pass can change
        // position, so the loop relies on that call to reach the return.
        while (true) {
            val position = cursor.position
            if (position >= chars.size) {
                return String(result, 0, length)
            }
            val step = fuseCounter + 87
            fuseCounterNext = step % 128
            // The parity of the shared counter decides whether one char or both chars of the block
            // are loaded; with one, block[1] keeps its value from the previous pass.
            if (step % 2 == 0) {
                block[0] = chars[position]
            } else {
                block[0] = chars[position]
                block[1] = chars[position + 1]
            }
            // sum starts at 58224 for each block and falls by 40503 each round, so after 16 rounds
            // it stands at 58224 - 16 * 40503 = -589824.
            var sum = 58224
            for (round in 0 until 16) {
                val right = block[1]
                // Each round mixes one half with the other half shifted left by 4 and right by 5,
                // the running sum and a key char. The new half then feeds the second step, so the
                // two updates must stay in this order.
                val mixedLeft = (block[0].code + sum) xor
                    ((block[0].code shl 4) + (keyC.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shiftedLeft = block[0].code ushr 5
                val cache = ReflectionCache.values
                block[1] = try {
                    // The lookup under this fixed key runs only when the cache has no entry yet;
                    // both halves share the key, so whichever runs first fills it.
                    var method = cache[-1908366260]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        // A child's packed position is negative, elapsed time is positive and this
                        // fraction is zero, so the arguments come to 3013, 45 and char 0. The
                        // second lookup computes the same values when the drawing cache size is
                        // below 2^24.
                        val owner = ReflectionCache.loadClass(
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 3014,
                            (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1) + 44,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                        ) as Class<*>
                        method = owner.getMethod(
                            decodeName(0, (-1).toByte(), 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[-1908366260] = method
                    }
                    (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, keyD.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps whatever the invoked method throws; rethrowing the cause
                    // hands the caller the original exception.
                    throw e.cause ?: e
                }
                val left = block[0]
                val mixedRight = (block[1].code + sum) xor
                    ((block[1].code shl 4) + (keyA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                val shiftedRight = block[1].code ushr 5
                block[0] = try {
                    var method = cache[-1908366260]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 3013,
                            Color.blue(0) + 45,
                            (-1 - MotionEvent.axisFromString("")).toChar(),
                        ) as Class<*>
                        method = owner.getMethod(
                            decodeName(0, (-1).toByte(), 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[-1908366260] = method
                    }
                    (method as Method).invoke(null, left.code, mixedRight, shiftedRight, keyB.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sum -= 40503
                fuseCounter = (fuseCounterNext + 29) % 128
            }
            val index = cursor.position
            // The two finished halves are written at the block's starting position before the
            // cursor is handed on.
            result[index] = block[0]
            result[index + 1] = block[1]
            try {
                val cache = ReflectionCache.values
                var method = cache[-1606477812]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 211,
                        (ViewConfiguration.getEdgeSlop() shr 16) + 45,
                        (56463 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[-1606477812] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    companion object {
        private val byteTable: ByteArray? = byteArrayOf()
        /**
         * These counters are shared by every instance and every call; the % 128 in each update
         * keeps them in 0..127.
         */
        private var fuseCounter = 0
        private var fuseCounterNext = 1
        private var fuseCounterA = 0
        private var fuseCounterB = 1
        /**
         * keyC and keyA go through the xor with the long constant before use; keyB and keyD are
         * passed as they are to the reflected method.
         */
        private var keyA: Char = '\u75e1'
        private var keyB: Char = '\u11c6'
        private var keyC: Char = '\u647d'
        private var keyD: Char = '\uc38b'

        private fun decodeName(seed: Int, offset: Byte, count: Int): String {
            // With the arguments used here, (0, -1, 0), the value starts at 103, the length is 1
            // and the index is 3, so the loop writes one byte and returns before it reads the
            // table.
            var value = 103 - seed * 4
            val length = 1 - count * 2
            var index = offset + 4
            val table = byteTable
            val out = ByteArray(length)
            // A null table only changes the start value, to index + length.
            if (table == null) {
                value = index + length
            }
            var pos = 0
            while (true) {
                val nextPos = pos + 1
                out[pos] = value.toByte()
                index++
                if (nextPos == length) {
                    // Masking with 0xff maps each byte to a char code in 0..255 instead of a
                    // negative one.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                pos = nextPos
                value += table!![index]
            }
        }
    }
}
