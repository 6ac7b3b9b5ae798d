/*
 * Decides whether a Throwable matches any of three marker strings, looking in the class names of
 * its own stack frames, then its message, then the class names of its direct cause's stack frames.
 * The markers are built once, in the companion's init block, by three decryptString calls.
 * decryptString maps a character table through a reflectively found static method, then decodes
 * its input two characters at a time against a grid of width key, and finally XORs every output
 * character. Looked-up Method objects are cached in ReflectionCache.values, and decodeName
 * supplies member names from keyBytes. initKeys and initChars must run before the first
 * decryptString call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class ThrowableClassifier {

    /**
     * All state lives in this companion, and its init block runs once, before isCameraClosedError
     * first reads markers.
     */
    companion object Marker {

        /**
         * Source bytes for decodeName; initKeys sets this field, and decodeName reads it from
         * index offset * 3 + 4 onward.
         */
        private var keyBytes = byteArrayOf()
        private var keySeed = 0
        /**
         * Character grid read row by row; decryptString maps each entry before using it, and a
         * cell sits at row * key + column.
         */
        private var charTable = charArrayOf()
        /**
         * Passed through the same char-mapping method as the table to produce key, the grid width.
         */
        private var charKey = '\u0000'

        /**
         * Three interned strings, each matched as a substring rather than an exact class name or
         * message.
         */
        private val markers: List<String>

        init {
            // Order matters: decryptString reads charTable and charKey, and decodeName reads
            // keyBytes, so both init calls must come first.
            initKeys()
            initChars()
            // Each decryptString call writes its result into slot 0 of a one-element array.
            val first = arrayOfNulls<Any>(1)
            decryptString(
                8 - View.MeasureSpec.makeMeasureSpec(0, 0),
                "",
                (84 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte(),
                first
            )
            val second = arrayOfNulls<Any>(1)
            decryptString(
                Gravity.getAbsoluteGravity(0, 0) + 28,
                "",
                (Color.alpha(0) + 116).toByte(),
                second
            )
            val third = arrayOfNulls<Any>(1)
            // For any pid below 4194304 the shift gives 0, so thirdLength is 19.
            val thirdLength = 19 - (android.os.Process.myPid() shr 22)
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            decryptString(
                thirdLength,
                "",
                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 100).toByte(),
                third
            )
            // The casts assume each decryptString call filled slot 0.
            markers = listOf(
                (first[0] as String).intern(),
                (second[0] as String).intern(),
                (third[0] as String).intern()
            )
        }

        /**
         * Looks only one level down; a cause's own cause is never inspected.
         */
        private fun hasMarkerInCause(t: Throwable): Boolean {

            val cause = t.cause
            // A null cause returns false at once through the elvis operator.
            val causeStack = cause?.stackTrace ?: return false

            for (element in causeStack) {
                for (marker in markers) {
                    if (element.className.contains(marker)) {
                        return true
                    }
                }
            }
            return false
        }

        private fun initChars() {
            charTable = charArrayOf()
            charKey = '\u8abc'
        }

        // Decodes a string with a digraph table cipher; the char mapping and cell lookups are resolved reflectively
        private fun decryptString(argd: Int, args: String, argb: Byte, argz: Array<Any?>) {
            val chars = args.toCharArray()
            val f = CipherState()

            var resultTable = charTable
            val mapped = CharArray(resultTable.size)
            // Each table char is passed as an int to a cached static method, and the char it
            // returns replaces the entry in a new array.
            for (i in resultTable.indices) {
                val code = resultTable[i].code
                mapped[i] = runCatching {
                    val values = ReflectionCache.values
                    // The same cache key is used at the key lookup below, so whichever lookup runs
                    // first stores the Method for the other.
                    var method = values[461659303]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            2011 - KeyEvent.normalizeMetaState(0),
                            43 - Color.red(0),
                            TextUtils.indexOf("", "").toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[461659303] = method
                    }
                    (method as Method).invoke(null, code) as Char
                }.getOrElse { throw it.cause ?: it }
            }
            resultTable = mapped

            val charDecode = charKey
            // key is the grid width used in every row * key + column lookup.
            val key = runCatching {
                val values = ReflectionCache.values
                var method = values[461659303]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(
                        2011 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        43 - KeyEvent.keyCodeFromString(""),
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    values[461659303] = method
                }
                (method as Method).invoke(null, charDecode.code) as Char
            }.getOrElse { throw it.cause ?: it }.code

            val resultArr = CharArray(argd)
            val end: Int
            // With odd argd the last char is decoded alone. For argd 19, end is 18, index 18 is
            // handled here, and the pair loop covers 0 through 17.
            if (argd % 2 != 0) {
                end = argd - 1
                resultArr[end] = (chars[end].code - argb).toChar()
            } else {
                end = argd
            }

            // At least two chars are needed to form a pair.
            if (end > 1) {
                f.index = 0

                while (f.index < end) {
                    val index = f.index
                    val c = chars[index]
                    f.first = c
                    val c1 = chars[index + 1]
                    f.second = c1

                    // A pair of identical chars bypasses the grid, and each char is shifted by
                    // argb.
                    if (c == c1) {
                        resultArr[index] = (c.code - argb).toChar()
                        resultArr[index + 1] = (c1.code - argb).toChar()
                    } else {
                        val values = ReflectionCache.values
                        // Returns an int compared with f.secondColumn. After the call, the row and
                        // column fields of f are read.
                        val rowFirst = runCatching {
                            var method = values[-597457912]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val owner = ReflectionCache.loadClass(
                                    ViewConfiguration.getTouchSlop() shr 8,
                                    31 - (KeyEvent.getMaxKeyCode() shr 16),
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    "",
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                values[-597457912] = method
                            }
                            (method as Method).invoke(
                                null,
                                f, f, key,
                                f, f, key,
                                f, f, key,
                                f, f, key,
                                f
                            ) as Int
                        }.getOrElse { throw it.cause ?: it }

                        val rowCol: Int = f.secondColumn

                        // Different columns on the same row shift both columns left by one with
                        // wraparound: with key 5, column 0 becomes (0 + 5 - 1) % 5 = 4. Different
                        // rows swap the two columns.
                        if (rowFirst != rowCol) {
                            val firstRow = f.firstRow
                            val secondRow = f.secondRow

                            if (firstRow == secondRow) {
                                // The shifted column is written back into f before it is read.
                                f.firstColumn = (f.firstColumn + key - 1) % key
                                val charCol = f.firstColumn
                                f.secondColumn = (rowCol + key - 1) % key
                                val charRow = f.secondColumn

                                resultArr[f.index] = resultTable[(firstRow * key) + charCol]
                                resultArr[f.index + 1] = resultTable[(secondRow * key) + charRow]
                            } else {
                                val charSecond = (secondRow * key) + f.firstColumn
                                resultArr[f.index] = resultTable[(firstRow * key) + rowCol]
                                resultArr[f.index + 1] = resultTable[charSecond]
                            }
                        } else {
                            // When the columns match, the first cell comes from a reflective call
                            // given f and key, and the second comes from f's second row and
                            // column.
                            val posA = runCatching {
                                var method = values[-1904893869]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 175,
                                        36 - View.getDefaultSize(0, 0),
                                        View.resolveSizeAndState(0, 0, 0).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    method = owner.getMethod(
                                        "",
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    values[-1904893869] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    f, f, key, key,
                                    f, f, key, key,
                                    f, key, f
                                ) as Int
                            }.getOrElse { throw it.cause ?: it }

                            val posB = (f.secondRow * key) + f.secondColumn

                            resultArr[f.index] = resultTable[posA]
                            resultArr[f.index + 1] = resultTable[posB]
                        }
                    }

                    // Advances by one pair; end is even, so the loop never reads past end.
                    f.index += 2
                }
            }

            // Runs over all argd chars, including the unpaired tail char.
            for (i in 0 until argd) {
                resultArr[i] = (resultArr[i].code xor 13722).toChar()
            }

            // The result is stored in slot 0, which the init block reads.
            argz[0] = String(resultArr)
        }

        // Builds a reflective member name from the key bytes
        private fun decodeName(seed: Byte, offset: Short, length: Int, out: Array<Any?>) {
            // Writes length * 2 + 1 bytes. Each byte after the first is the previous value minus
            // the next source byte. With length 0 only one byte is written and keyBytes is never
            // read.
            var pos = offset * 3 + 4
            var value = seed * 4 + 100
            val source = keyBytes
            val size = length * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            while (true) {
                // toByte keeps only the low 8 bits, so the value wraps instead of overflowing.
                bytes[i] = value.toByte()
                if (i == last) {
                    // Latin-1 maps each byte to the char with the same code
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                i++
                val next = source[pos]
                pos++
                value = -next + value
            }
        }

        /**
         * Resets the source bytes that decodeName reads.
         */
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 235
        }

        @JvmStatic
        fun isCameraClosedError(t: Throwable): Boolean {
            if (matchesStack(t)) return true
            if (matchesMessage(t)) return true
            if (hasMarkerInCause(t)) return true
            return false
        }

        /**
         * Looks only at t's own frames; the cause is handled by hasMarkerInCause.
         */
        private fun matchesStack(t: Throwable): Boolean {
            val stack = t.stackTrace

            for (element in stack) {
                for (marker in markers) {
                    if (element.className.contains(marker)) {
                        return true
                    }
                }
            }
            return false
        }

        private fun matchesMessage(t: Throwable): Boolean {
            for (item in markers) {
                // A null message makes the safe call yield null, which is not true, so that marker
                // is skipped.
                if (t.message?.contains(item) == true) {
                    return true
                }
            }
            return false
        }
    }
}
