/*
 * Holds a package name that Gson reads and writes under the JSON key packageName, with equality
 * and hashing based only on that name. toString prefixes the name with a label built by
 * decodeChars. decodeChars processes chars two at a time through 16 mixing rounds, calling round
 * functions that are found by reflection and cached in ReflectionCache.values, and
 * decodeMethodName builds those methods' names from tableBytes. The companion's counters are
 * stepped modulo 128 as the methods run.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class PackageInfo(@field:SerializedName("packageName")
                  private val packageName: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Null and objects of other types fall through here and compare unequal.
        if (other !is PackageInfo) {
            val i = turnA + 89
            turnB = i % 128
            return false
        }
        // Kotlin != on Strings calls equals, so two instances with equal but distinct name strings
        // count as equal.
        if (packageName != other.packageName) {
            val i = turnA
            turnB = (i + 103) % 128
            turnB = (i + 115) % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val i = turnA + 85
        turnB = i % 128
        // Only packageName feeds the hash, which keeps hashCode consistent with equals.
        val hash = packageName.hashCode()
        val j = turnB + 45
        turnA = j % 128
        return hash
    }

    override fun toString(): String {
        // '0' has no mirrored form, so getMirror returns it unchanged (code 48) and the label
        // length is 81 - 48 = 33.
        val length = 81 - AndroidCharacter.getMirror('0').code
        val objArr = arrayOfNulls<Any>(1)
        decodeChars("", length, objArr)
        // The interned label is joined directly to the name, with an empty suffix.
        val text = (objArr[0] as String).intern() + packageName + ""
        val i = turnB + 11
        turnA = i % 128
        return text
    }

    companion object {
        /**
         * decodeMethodName reads this table; a null table takes a separate start path there.
         */
        private var tableBytes: ByteArray? = null
        private var tableSeed = 0

        init {
            initKeyTable()
        }

        private var stepA = 0
        private var stepB = 1
        private var turnA = 0
        private var turnB = 1
        /**
         * keyPartC and keyPartA are masked into the left and right mixing terms, while keyPartD
         * and keyPartB go to the reflected round function.
         */
        private var keyPartA = '\u37e4'
        private var keyPartB = '\u47e8'
        private var keyPartC = '\uc0a1'
        private var keyPartD = '\u84dc'

        private fun initKeyTable() {
            tableBytes = byteArrayOf()
            tableSeed = 150
        }

        // Decodes the string two chars at a time through reflectively resolved round functions.
        private fun decodeChars(encoded: String?, length: Int, result: Array<Any?>) {
            val entry = stepB + 9
            stepA = entry % 128
            if (entry % 2 == 0) {
                val chars: CharArray?
                if (encoded != null) {
                    chars = encoded.toCharArray()
                    val next = stepB + 31
                    stepA = next % 128
                } else {
                    chars = null
                }
                val cursor = CipherState()
                val decoded = CharArray(chars!!.size)
                cursor.pos = 0
                // One two-char block is mixed at a time, and both chars are written back before
                // the cursor moves.
                val block = CharArray(2)
                while (cursor.pos < chars.size) {
                    var index = cursor.pos
                    val branch = stepA + 11
                    stepB = branch % 128
                    var delta = 58224
                    var round: Int
                    if (branch % 2 == 0) {
                        block[1] = chars[index]
                        block[1] = chars[index shr 0]
                        round = 1
                    } else {
                        block[0] = chars[index]
                        index++
                        block[1] = chars[index]
                        round = 0
                    }
                    // delta starts at 58224 and drops by 40503 per round: 17721 after one round,
                    // and 58224 - 16 * 40503 = -589824 after all 16, well within Int range.
                    while (round < 16) {
                        val right = block[1]
                        val mixedLeft = (block[0].code + delta) xor
                                ((block[0].code shl 4) + ((keyPartC.code.toLong() xor 0x4b08930356ffed9bL).toInt() and 0xFFFF))
                        // Char codes are non-negative, so ushr 5 gives the same result as shr 5.
                        val shiftedLeft = block[0].code ushr 5
                        val values = ReflectionCache.values
                        val newRight = try {
                            // Both halves share one cache key, so a single resolution serves every
                            // round.
                            var method = values[-1908366260]
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val cls = ReflectionCache.loadClass(
                                    3013 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                    45 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    (android.os.Process.getGidForName("") + 1).toChar()
                                ) as Class<*>
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0.toByte(), 0.toShort(), nameHolder)
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(nameHolder[0] as String, intType, intType, intType, intType)
                                values[-1908366260] = method
                            }
                            (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, keyPartD.code) as Char
                        } catch (e: Throwable) {
                            // The cause of the InvocationTargetException is thrown so that callers
                            // see the callee's own exception.
                            throw e.cause ?: e
                        }
                        // The left half is computed from this new block[1], so swapping the two
                        // steps would change the output.
                        block[1] = newRight
                        val left = block[0]
                        val mixedRight = (block[1].code + delta) xor
                                ((block[1].code shl 4) + ((keyPartA.code.toLong() xor 0x4b08930356ffed9bL).toInt() and 0xFFFF))
                        val shiftedRight = block[1].code ushr 5
                        val newLeft = try {
                            var method = values[-1908366260]
                            if (method == null) {
                                // With a repeat delay below 65536 ms and a positive uptime, this
                                // resolves with 3013 and 45, the same values the first path gets
                                // from complexToFraction(0, ...) = 0 and a scroll bar size below
                                // 256.
                                val classId = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 3013
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val cls = ReflectionCache.loadClass(
                                    classId,
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 44,
                                    TextUtils.getOffsetBefore("", 0).toChar()
                                ) as Class<*>
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0.toByte(), 0.toShort(), nameHolder)
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(nameHolder[0] as String, intType, intType, intType, intType)
                                values[-1908366260] = method
                            }
                            (method as Method).invoke(null, left.code, mixedRight, shiftedRight, keyPartB.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[0] = newLeft
                        delta -= 40503
                        round++
                    }
                    // Each block fills positions pos and pos + 1, so the input is expected to have
                    // an even number of chars.
                    val at = cursor.pos
                    decoded[at] = block[0]
                    decoded[at + 1] = block[1]
                    try {
                        val values = ReflectionCache.values
                        var method = values[-1606477812]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                211 - (ViewConfiguration.getScrollBarSize() shr 8),
                                45 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (View.MeasureSpec.getMode(0) + 56463).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[-1606477812] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only the first length chars are kept, so length cannot exceed the input size.
                result[0] = String(decoded, 0, length)
                return
            }
            throw NullPointerException()
        }

        // Builds a method name from the byte table, one byte at a time.
        private fun decodeMethodName(i: Int, b: Byte, s: Short, out: Array<Any?>) {
            val table = tableBytes
            // The first byte is 103 - s * 3, the output length is 1 - i * 3, and table reads start
            // at index b * 3 + 4.
            var current = 103 - s * 3
            val size = 1 - i * 3
            var index = b * 3 + 4
            val bytes = ByteArray(size)
            var step: Int
            var written: Int
            if (table == null) {
                step = index
                written = 0
                current = size
            } else {
                written = 1
                bytes[0] = current.toByte()
                // A one-byte name returns here without reading the table.
                if (written == size) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                step = table[index].toInt()
            }
            while (true) {
                index++
                current -= step
                // Each later byte is the previous value minus the current table byte, cut to 8
                // bits.
                bytes[written++] = current.toByte()
                if (written == size) {
                    break
                }
                step = table!![index].toInt()
            }
            out[0] = String(bytes, Charsets.ISO_8859_1)
        }
    }
}
