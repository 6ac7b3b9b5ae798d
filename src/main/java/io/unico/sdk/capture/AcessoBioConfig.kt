/*
 * Builds two interned labels once, in the companion's static initializer, and decodeLabel builds
 * more on demand, by turning a stored char table and a long key into strings. decodeChars maps
 * each char through three helper methods that are loaded by reflection and cached in
 * ReflectionCache.values. Two of those helpers are found by names that decodeAscii rebuilds from a
 * byte table. All members share mutable companion state, so the byte table, char table and key
 * must be set before any decode runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class AcessoBioConfig {
    companion object {
        /**
         * Byte table read by decodeAscii; when it is null, decodeAscii starts its running value at
         * the output length instead of at a seed-derived byte.
         */
        private var size: ByteArray? = null
        /**
         * Base for the method-name seeds: each name lookup passes byteElt - 4, narrowed to a byte,
         * as its length seed.
         */
        private var byteElt: Int = 0
        /**
         * Encoded input chars and the long key that decodeChars mixes into every char; initChars
         * sets both.
         */
        private var encodedChars: CharArray? = null
        private var charKey: Long = 0L
        /**
         * Step counters kept in 0..127 by % 128; each update writes one counter of a pair from the
         * other counter of that pair.
         */
        private var decodeTick: Int = 0
        private var decodeTock: Int = 0
        private var labelTick: Int = 0
        private var labelTock: Int = 0

        /**
         * Assigned once in the init block; each holds the interned result of one decodeChars call.
         */
        lateinit var alternateLabel: String

        lateinit var defaultLabel: String

        /**
         * Order matters: initEncoded and initChars must run before the first decodeChars call,
         * because decoding reads size, byteElt, encodedChars and charKey.
         */
        init {
            byteElt = 0
            initEncoded()
            decodeTick = 0
            decodeTock = 1
            labelTick = 0
            labelTock = 1
            initChars()
            // decodeChars returns its string through a one-slot array, and the slot is then cast
            // to String, so a decode that leaves it empty fails at the cast.
            val alternateOut = arrayOfNulls<Any>(1)
            decodeChars(
                (View.MeasureSpec.makeMeasureSpec(0, 0) + 61333).toChar(),
                KeyEvent.keyCodeFromString("") + 6,
                4 - View.resolveSizeAndState(0, 0, 0),
                alternateOut
            )
            // intern() makes equal labels share one String instance.
            alternateLabel = (alternateOut[0] as String).intern()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val defaultOut = arrayOfNulls<Any>(1)
            // The key char is the sign of the packed position as -1, 0 or 1 converted to a char,
            // so -1 becomes the char with code 0xFFFF.
            decodeChars(
                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar(),
                ViewConfiguration.getDoubleTapTimeout() shr 16,
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 6,
                defaultOut
            )
            defaultLabel = (defaultOut[0] as String).intern()
            val step = labelTock + 105
            labelTick = step % 128
            if (step % 2 != 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val quotient = 79 / 0
            }
        }

        // Decodes [length] chars of [encodedChars] starting at [offset] through reflectively loaded helpers.
        private fun decodeChars(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // cursor carries the position shared by both loops; the third helper receives it and
            // is what moves it.
            val cursor = CipherState()
            val decoded = LongArray(length)
            cursor.position = 0
            // Nothing in this loop body changes cursor.position except the third reflective call,
            // so the loop ends only if that call advances it.
            while (cursor.position < length) {
                val position = cursor.position
                val step = decodeTick + 45
                decodeTock = step % 128
                // The input index is offset + position, so encodedChars must hold at least offset
                // + length chars or this access throws.
                val encoded = encodedChars!![offset + position]
                val values = ReflectionCache.values
                val mixed: Long
                try {
                    // Each helper Method is looked up once and stored under a fixed int key, so
                    // later chars and later calls reuse it.
                    var method = values[-885876667]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 377,
                            36 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (31242 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                        ) as Class<*>
                        val lengthSeed = (byteElt - 4).toByte()
                        val valueSeed = lengthSeed
                        val name = arrayOfNulls<Any>(1)
                        decodeAscii(lengthSeed.toInt(), valueSeed.toInt(), valueSeed.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-885876667] = method
                    }
                    mixed = (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the helper's own exception, and a failure with
                    // no cause is rethrown as is.
                    throw e.cause ?: e
                }
                val result: Long
                try {
                    var method = values[1900452394]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            64 - TextUtils.indexOf("", ""),
                            38 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        values[1900452394] = method
                    }
                    // The second stage receives the first stage's result, the current position,
                    // charKey and the key char's code.
                    result = (method as Method).invoke(
                        null,
                        mixed,
                        cursor.position.toLong(),
                        charKey,
                        key.code
                    ) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The result is stored at the position read at the top of the iteration, before
                // the third helper moves the cursor.
                decoded[position] = result
                try {
                    var method = values[-895814892]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val classOffset = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 640
                        val classLength = 45 - Color.alpha(0)
                        val distance = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            classOffset,
                            classLength,
                            (12841 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val lengthSeed = (byteElt - 4).toByte()
                        val valueSeed = (lengthSeed + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeAscii(lengthSeed.toInt(), valueSeed.toInt(), (valueSeed - 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass resets the cursor and narrows each stored long to its low 16 bits:
            // for example 0x10041 becomes Int 65601 and then the char with code 0x41.
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val step = decodeTock + 11
                decodeTick = step % 128
                chars[position] = decoded[position].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    // If the advancing helper is not cached yet, it is looked up here and stored
                    // under the same key the first loop uses.
                    var method = values[-895814892]
                    if (method == null) {
                        val distance = PointF.length(0.0f, 0.0f)
                        val classOffset = 640 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
                        val classLength = (Process.myTid() shr 22) + 45
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val type = ReflectionCache.loadClass(
                            classOffset,
                            classLength,
                            (12842 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val lengthSeed = (byteElt - 4).toByte()
                        val valueSeed = (lengthSeed + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeAscii(lengthSeed.toInt(), valueSeed.toInt(), (valueSeed - 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // String(chars) builds a new String that the caller reads from the slot.
            out[0] = String(chars)
        }

        @JvmStatic
        fun decodeLabel(alternate: Boolean): String {
            val out = arrayOfNulls<Any>(1)
            decodeChars(
                ExpandableListView.getPackedPositionType(0L).toChar(),
                KeyEvent.keyCodeFromString(""),
                Color.blue(0) + 6,
                out
            )
            var label = (out[0] as String).intern()
            if (alternate) {
                val step = labelTick + 19
                labelTock = step % 128
                val maxVolume = AudioTrack.getMaxVolume()
                val alternateOut = arrayOfNulls<Any>(1)
                decodeChars(
                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 61332).toChar(),
                    Process.getGidForName("") + 7,
                    4 - KeyEvent.getDeadChar(0, 0),
                    alternateOut
                )
                label = (alternateOut[0] as String).intern()
                val nextStep = labelTock + 71
                labelTick = nextStep % 128
            }
            return label
        }

        private fun initChars() {
            // Sets the input table and the long key used by every decodeChars call; replacing
            // either changes every decoded label.
            encodedChars = charArrayOf()
            charKey = -1028355751687907348L
        }

        // Rebuilds an ASCII string from the running differences stored in [size].
        private fun decodeAscii(lengthSeed: Int, valueSeed: Int, indexSeed: Int, out: Array<Any?>) {
            val source = size
            // Length is lengthSeed * 4 + 1 and the first table index is indexSeed * 4 + 4; for
            // example seeds 1 and 0 give 5 bytes, with differences read from index 4 onward.
            val count = lengthSeed * 4 + 1
            var index = indexSeed * 4 + 4
            val result = ByteArray(count)
            var value: Int
            var written: Int
            var delta: Int
            if (source == null) {
                value = count
                delta = index
                written = 0
            } else {
                // The first byte is valueSeed * 6 + 98; each later byte is the previous value
                // minus the next table byte, so value 100 with differences 1 and 2 yields bytes
                // 100, 99 and 97.
                value = valueSeed * 6 + 98
                written = 0
                result[written++] = value.toByte()
                if (written == count) {
                    // This String constructor sets each char's high byte to 0, so each byte
                    // becomes the char with its unsigned value.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                delta = source[index].toInt()
            }
            while (true) {
                // index is advanced before the next difference is read, so differences come from
                // consecutive table entries.
                index++
                value -= delta
                // value stays an Int and is narrowed only when stored, so byte overflow in the
                // output does not reset the running difference.
                result[written++] = value.toByte()
                if (written == count) {
                    break
                }
                delta = source!![index].toInt()
            }
            out[0] = java.lang.String(result, 0).toString()
        }

        private fun initEncoded() {
            // Sets the byte table and byteElt; with byteElt at 4, the name seed byteElt - 4 is 0.
            size = byteArrayOf()
            byteElt = 4
        }
    }
}
