/*
 * Builds a CaptureFlagSet by running five use cases and casting each result to Boolean?, and hands
 * it back through CaptureFlagsLoader's load. When a use case throws or gives a non-Boolean result,
 * the exception becomes the text of a new Exception whose message starts with a string from
 * decrypt. The companion's decrypt transforms pairs of chars with round and advance methods found
 * by reflection and cached in ReflectionCache.values. decodeName builds the round method's name
 * from NAME_BYTES.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Each use case runs once per load, in the order title, event, initEvent, error, announcement,
 * which is CaptureFlagSet's parameter order.
 */
class CaptureFlagsProvider(private val title: TitleFlagUseCase,
                        private val eventFlag: EventFlagUseCase,
                        private val initEventFlag: InitEventFlagUseCase,
                        private val onErrorListener: ErrorFlagUseCase,
                        private val announcementFlag: AnnouncementFlagUseCase) :
    CaptureFlagsLoader {

    /**
     * A null execute result stays null in the flag set, while a non-Boolean result makes its cast
     * throw ClassCastException, which the catch wraps.
     */
    private fun buildFlags(b: Boolean?): CaptureFlagSet {
        try {
            return CaptureFlagSet(
                title.execute() as Boolean?,
                eventFlag.execute() as Boolean?,
                initEventFlag.execute() as Boolean?,
                onErrorListener.execute() as Boolean?,
                announcementFlag.execute() as Boolean?
            )
        } catch (e: Exception) {
            // The length passed to decrypt is touch slop shr 8 plus 28, so any touch slop below
            // 256 gives 28; only the caught exception's text goes into the message.
            throw Exception(decrypt("", (ViewConfiguration.getTouchSlop() shr 8) + 28).intern() + e)
        }
    }

    /**
     * A non-Boolean argument makes this cast throw ClassCastException before buildFlags runs,
     * while null passes.
     */
    override fun load(b: Any?): Any? {
        return buildFlags(b as Boolean?)
    }

    companion object {

        /**
         * k2 and k0 are mixed into the shifted terms, and k3 and k1 are passed as the round
         * method's fourth argument.
         */
        private const val k0 = '\u3a27'
        private const val k1 = '\u79b4'
        private const val k2 = '\uf705'
        private const val k3 = '\u0788'

        /**
         * Holds the increments decodeName adds, read from index 4 - i*4 onwards.
         */
        private val NAME_BYTES = byteArrayOf()

        // Runs 16 TEA-style rounds over each pair of chars; the round function and the
        // cursor step are resolved reflectively and cached in ReflectionCache.values.
        private fun decrypt(data: String, length: Int): String {
            val chars = data.toCharArray()
            // After index is set to 0, this method changes it only through the reflective advance
            // call at the end of each pass.
            val cursor = CipherState()
            val out = CharArray(chars.size)
            cursor.index = 0
            val block = CharArray(2)
            try {
                while (cursor.index < chars.size) {
                    block[0] = chars[cursor.index]
                    // Data must have an even number of chars, because an odd count makes reading
                    // index + 1 throw, and the catch rethrows that.
                    block[1] = chars[cursor.index + 1]
                    // sum starts at 58224 and drops by 40503 after each round, giving 17721 after
                    // the first round and -22782 after the second.
                    var sum = 58224
                    for (round in 0 until 16) {
                        val values = ReflectionCache.values

                        val second = block[1].code
                        val mixedSecond = (block[0].code + sum) xor
                                ((block[0].code shl 4) + (k2.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                        val shiftedSecond = block[0].code ushr 5
                        // The cache key is -1908366260, so loadClass and getMethod run only while
                        // that entry is missing.
                        var roundMethod = values[-1908366260]
                        if (roundMethod == null) {
                            roundMethod = (ReflectionCache.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 3014,
                                45 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                            ) as Class<*>).getMethod(decodeName(0, 0, 0), Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                            values[-1908366260] = roundMethod
                        }
                        // The invoked method must return a Char, because any other type makes this
                        // cast throw.
                        block[1] = (roundMethod as Method).invoke(null, second, mixedSecond, shiftedSecond, k3.code) as Char

                        val first = block[0].code
                        val mixedFirst = (block[1].code + sum) xor
                                ((block[1].code shl 4) + (k0.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                        val shiftedFirst = block[1].code ushr 5
                        // This half uses the same key as the first half, so both halves call one
                        // cached method.
                        var nextRoundMethod = values[-1908366260]
                        if (nextRoundMethod == null) {
                            nextRoundMethod = (ReflectionCache.loadClass(
                                3013 - Drawable.resolveOpacity(0, 0),
                                45 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                Color.argb(0, 0, 0, 0).toChar()
                            ) as Class<*>).getMethod(decodeName(0, 0, 0), Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                            values[-1908366260] = nextRoundMethod
                        }
                        // block[0] is derived from the new block[1], so the two halves must run in
                        // this order.
                        block[0] = (nextRoundMethod as Method).invoke(null, first, mixedFirst, shiftedFirst, k1.code) as Char

                        sum -= 40503
                    }
                    // Each pair is written back at the index it was read from.
                    val index = cursor.index
                    out[index] = block[0]
                    out[index + 1] = block[1]

                    val values = ReflectionCache.values
                    // The advance method is kept under its own key, apart from the round method.
                    var advanceMethod = values[-1606477812]
                    if (advanceMethod == null) {
                        advanceMethod = (ReflectionCache.loadClass(
                            211 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            45 - ExpandableListView.getPackedPositionType(0L),
                            (ExpandableListView.getPackedPositionGroup(0L) + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[-1606477812] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }
            } catch (e: Throwable) {
                // A cause, such as the one invoke wraps, is rethrown in place of the wrapper, and
                // a throwable with no cause is rethrown as it is.
                throw e.cause ?: e
            }
            // Only the first length chars are returned, and the caller sets that length, not
            // data's size.
            return String(out, 0, length)
        }

        /**
         * decrypt calls this with (0, 0, 0) to get the round method's name.
         */
        private fun decodeName(b: Byte, i: Int, s: Short): String {
            // b sets the size to b*4+1 bytes, so b = 2 gives 9 bytes.
            val length = b * 4 + 1
            var position = 4 - i * 4
            val source = NAME_BYTES
            // The first byte is 103 - s*4, and each later byte adds the next NAME_BYTES value to a
            // running Int that is truncated to a byte.
            var value = 103 - s * 4
            val out = ByteArray(length)
            val last = length - 1
            var index = 0
            out[index] = value.toByte()
            // With b = 0 the loop never runs and NAME_BYTES is not read.
            while (index != last) {
                value += source[position]
                position++
                index++
                out[index] = value.toByte()
            }
            // Each byte becomes the low 8 bits of a char (high byte 0)
            return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
        }
    }
}
