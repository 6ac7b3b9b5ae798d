/*
 * Bundles ten customization settings into one data class whose defaults let callers override only
 * the ones they need. Six sub-objects are read-only properties, while the status-bar flag, dialog
 * style and the optional anti-scam and logo parts can be reassigned. All ten are constructor
 * properties, so all take part in equals, hashCode and copy. The only custom behavior is toString,
 * which builds a label for each property at call time through the companion's helpers and joins it
 * with that property's own text. Those helpers store each reflectively found Method in
 * ReflectionCache.values under a fixed key and reuse it whenever that key is already filled.
 */
package io.unico.liveness.sdk.customization

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.StyleRes
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method

/**
 * UI Customization
 */
data class UICustomization @JvmOverloads constructor(
    val toolbarCustomization: ToolbarCustomization = ToolbarCustomization(),
    val centerHintCustomization: CenterHintCustomization = CenterHintCustomization(),
    val hintAnimation: HintAnimation = HintAnimation(),
    val faceFrameCustomization: FaceFrameCustomization = FaceFrameCustomization(),
    val versionLabelCustomization: VersionLabelCustomization = VersionLabelCustomization(),
    val backgroundCustomization: BackgroundCustomization = BackgroundCustomization(),
    var hideStatusBar: Boolean = true,
    @StyleRes var dialogStyle: Int? = null,
    var antiScamCustomization: AntiScamCustomization? = null,
    var logoCustomization: LogoCustomization? = null
) {
    /**
     * Holds the tables and keys the helpers read; the code here only reads them and never
     * reassigns them.
     */
    companion object {
        /**
         * decodeName subtracts successive entries of this table, starting at offsetSeed × 4 + 4.
         * It reads them only when the requested name is longer than one byte.
         */
        private val encodedNameBytes = byteArrayOf()
        /**
         * Passed unchanged as the third argument of the combining method for every character
         * decodeString produces.
         */
        private val charDecodeKey: Long = 746121014278193718L
        /**
         * decodeString reads one entry per output character from here, starting at the caller's
         * offset.
         */
        private val encodedChars = charArrayOf()
        /**
         * Last argument of the cipher call that computes the new right half in each round of
         * decipherString.
         */
        private val firstCipherKey: Char = '\u94ac'
        /**
         * Its code is xored with a 64-bit constant and cut to 16 bits, and the result is added
         * into the left-half mix term.
         */
        private val firstMixKey: Char = '\u92a5'
        /**
         * Plays the same role as firstMixKey, but for the right-half mix term.
         */
        private val secondMixKey: Char = '\u2ab1'
        /**
         * Last argument of the cipher call that computes the new left half.
         */
        private val secondCipherKey: Char = '\udc83'

        // Same result as a float compared against zero with fcmpl (NaN gives -1)
        @JvmStatic
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Produces a string of length chars from encodedChars[offset until offset + length] in two
         * passes driven by a CipherState index. The result goes to out[0] rather than being
         * returned.
         */
        @JvmStatic
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // Reflection wraps failures thrown by an invoked method in InvocationTargetException,
            // which is why the catch below rethrows the cause, so callers see the real error.
            try {
                val state = CipherState()
                val decoded = LongArray(length)
                state.index = 0
                // The first pass turns each char into a long. The loop ends only once the cached
                // advance method has moved state.index to length.
                while (state.index < length) {
                    val position = state.index
                    val encoded = encodedChars[offset + position]
                    // ReflectionCache.values is looked up by fixed integer keys, one per method
                    // this code needs.
                    val methodCache = ReflectionCache.values
                    // The lookup runs only when the key is empty. The class comes from
                    // ReflectionCache.loadClass with three arguments computed from platform calls,
                    // and the method name comes from decodeName.
                    var widen = methodCache[1590371688]
                    if (widen == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 1076,
                            (28928 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            52 - View.resolveSize(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0x13, name)
                        // javaPrimitiveType selects the overload that takes a primitive int,
                        // matching encoded.code passed below.
                        widen = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[1590371688] = widen
                    }
                    // The method is static, so the receiver is null. The int is boxed for invoke,
                    // and the boxed result is cast back to Long.
                    val widened = (widen as Method).invoke(null, encoded.code) as Long
                    // The position is widened because the combining method takes three longs and
                    // then an int.
                    val position64 = state.index.toLong()
                    var mixer = methodCache[1287902093]
                    if (mixer == null) {
                        val owner = ReflectionCache.loadClass(
                            500 - Drawable.resolveOpacity(0, 0),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 35549).toChar(),
                            32 - TextUtils.indexOf("", "")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0x14, name)
                        val longType = Long::class.javaPrimitiveType
                        mixer = owner.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[1287902093] = mixer
                    }
                    // The result is stored at the position captured before advancing, so the
                    // advance call cannot shift where it lands.
                    decoded[position] =
                        (mixer as Method).invoke(null, widened, position64, charDecodeKey, key.code) as Long
                    // advances state.index
                    var advance = methodCache[-1538419533]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            View.combineMeasuredStates(0, 0) + 166,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                            35 - signOf(ViewConfiguration.getScrollFriction())
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[-1538419533] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // The second pass keeps only the low 16 bits of each long; toInt and toChar drop
                // the higher bits.
                val chars = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    chars[position] = decoded[position].toInt().toChar()
                    val methodCache = ReflectionCache.values
                    // This is the same key the first pass fills, so when that pass stored a method
                    // this branch is skipped.
                    var advance = methodCache[-1538419533]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 166,
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            signOf(PointF.length(0.0f, 0.0f)) + 34
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[-1538419533] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // With length 0 both loops are skipped and out[0] receives an empty string.
                out[0] = String(chars)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Decrypts encoded two chars at a time through 16 rounds and keeps the first length chars
         * in out[0]. The input must have an even number of chars, since each step also reads
         * position + 1. Also, length must not exceed encoded.length, or the String constructor
         * throws.
         */
        @JvmStatic
        private fun decipherString(encoded: String, length: Int, out: Array<Any?>) {
            try {
                val chars = encoded.toCharArray()
                val observer = CipherState()
                val result = CharArray(chars.size)
                observer.index = 0
                val block = CharArray(2)
                // Each iteration handles one pair. The loop stops only after the cached advance
                // method has moved observer.index to or past chars.size.
                while (observer.index < chars.size) {
                    var position = observer.index
                    block[0] = chars[position]
                    position++
                    block[1] = chars[position]
                    // Each round subtracts 40503, so after 16 rounds the constant falls from 58224
                    // to 58224 − 16 × 40503 = −589824, well inside Int range.
                    var sum = 58224
                    // 16 Feistel rounds, each half combined through the runtime helper
                    repeat(16) {
                        // The old right half is kept before block[1] is overwritten, because the
                        // new right half is computed from it and from the old left half.
                        val right = block[1]
                        val leftMix = (block[0].code + sum) xor
                            ((block[0].code shl 4) + (firstMixKey.code.toLong() xor 0x2b736ea5061f95fcL).toInt().toChar().code)
                        // A char code is never negative, so ushr here equals a plain shift right
                        // by 5.
                        val leftShift = block[0].code ushr 5
                        val methodCache = ReflectionCache.values
                        var cipher = methodCache[593259010]
                        if (cipher == null) {
                            val owner = ReflectionCache.loadClass(
                                985 - signOf(PointF.length(0.0f, 0.0f)),
                                (9726 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                TextUtils.indexOf("", "", 0, 0) + 40
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x1a, name)
                            val intType = Int::class.javaPrimitiveType
                            cipher = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                            methodCache[593259010] = cipher
                        }
                        // The method takes four ints, and its boxed result is cast to Char.
                        block[1] = (cipher as Method).invoke(
                            null,
                            right.code,
                            leftMix,
                            leftShift,
                            firstCipherKey.code
                        ) as Char
                        // rightMix uses the freshly updated block[1], so within a round the right
                        // half must be replaced before the left.
                        val left = block[0]
                        val rightMix = (block[1].code + sum) xor
                            ((block[1].code shl 4) + (secondMixKey.code.toLong() xor 0x2b736ea5061f95fcL).toInt().toChar().code)
                        val rightShift = block[1].code ushr 5
                        // This is looked up under the same key as cipher, so both halves use one
                        // shared Method.
                        var secondCipher = methodCache[593259010]
                        if (secondCipher == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getEdgeSlop() shr 16) + 985,
                                (9726 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 40
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x1a, name)
                            val intType = Int::class.javaPrimitiveType
                            secondCipher = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                            methodCache[593259010] = secondCipher
                        }
                        block[0] = (secondCipher as Method).invoke(
                            null,
                            left.code,
                            rightMix,
                            rightShift,
                            secondCipherKey.code
                        ) as Char
                        // Lowering sum after both halves gives every round a different constant.
                        sum -= 40503
                    }
                    // The index is read before advancing, so both output chars land at the pair's
                    // own positions.
                    val target = observer.index
                    result[target] = block[0]
                    result[target + 1] = block[1]
                    // advances observer.index
                    val methodCache = ReflectionCache.values
                    var advance = methodCache[-1848364505]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2307,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            Process.getGidForName("") + 33
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-1848364505] = advance
                    }
                    (advance as Method).invoke(null, observer, observer)
                }
                // Cuts result to length, so any trailing chars beyond it are dropped.
                out[0] = String(result, 0, length)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Writes to out[0] a string of 1 − 4 × lengthSeed bytes. The first byte is startSeed × 2 +
         * 70, and each later byte is the previous one minus the next table entry. Every call in
         * this class passes lengthSeed 0, so length is 1, one byte is stored, and the method
         * returns before reading the table.
         */
        @JvmStatic
        private fun decodeName(lengthSeed: Byte, offsetSeed: Short, startSeed: Byte, out: Array<Any?>) {
            // A positive lengthSeed makes length negative, and then ByteArray throws.
            val length = 1 - lengthSeed * 4
            var value = startSeed * 2 + 70
            var position = offsetSeed * 4 + 4
            val source = encodedNameBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            while (true) {
                // toByte keeps the low 8 bits, so running values outside −128..127 wrap.
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO_8859_1 maps every byte to exactly one char, so the string has length
                    // chars.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // The subtraction happens in Int and is narrowed only when the value is stored on
                // the next iteration.
                value -= source[position]
                position++
                index++
            }
        }
    }

    /**
     * Replaces the generated data-class toString. Labels are decoded anew on every call, so each
     * call repeats all the reflective work. Each label is followed by its property. Sub-objects
     * contribute their own toString, and the nullable properties print as null when unset.
     */
    override fun toString(): String {
        // Every decode call writes into a fresh one-element array, which is read back as a String
        // when the result is joined.
        val toolbarPrefix = arrayOfNulls<Any>(1)
        decodeString(
            (signOf(AudioTrack.getMaxVolume()) - 1).toChar(),
            View.resolveSizeAndState(0, 0, 0),
            38 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
            toolbarPrefix
        )
        val centerHintPrefix = arrayOfNulls<Any>(1)
        decodeString(
            Drawable.resolveOpacity(0, 0).toChar(),
            Color.argb(0, 0, 0, 0) + 37,
            KeyEvent.getModifierMetaStateMask().toByte() + 27,
            centerHintPrefix
        )
        val hintAnimationPrefix = arrayOfNulls<Any>(1)
        // The second argument sets how many deciphered chars are kept.
        decipherString("", 17 - SystemClock.uptimeMillis().compareTo(0L), hintAnimationPrefix)
        val faceFramePrefix = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
            64 - Process.getElapsedCpuTime().compareTo(0L),
            View.combineMeasuredStates(0, 0) + 25,
            faceFramePrefix
        )
        val versionLabelPrefix = arrayOfNulls<Any>(1)
        decodeString(
            (47664 - signOf(ViewConfiguration.getScrollFriction())).toChar(),
            88 - (Process.myTid() shr 22),
            28 - (ViewConfiguration.getLongPressTimeout() shr 16),
            versionLabelPrefix
        )
        val backgroundPrefix = arrayOfNulls<Any>(1)
        decodeString(
            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 11937).toChar(),
            117 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
            Gravity.getAbsoluteGravity(0, 0) + 26,
            backgroundPrefix
        )
        val hideStatusBarPrefix = arrayOfNulls<Any>(1)
        decipherString("", 15 - TextUtils.lastIndexOf("", '0'), hideStatusBarPrefix)
        val dialogStylePrefix = arrayOfNulls<Any>(1)
        decodeString(
            (2085 - TextUtils.getOffsetBefore("", 0)).toChar(),
            143 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            13 - TextUtils.lastIndexOf("", '0', 0),
            dialogStylePrefix
        )
        val antiScamPrefix = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
            (KeyEvent.getMaxKeyCode() shr 16) + 156,
            (Process.myTid() shr 22) + 24,
            antiScamPrefix
        )
        val logoPrefix = arrayOfNulls<Any>(1)
        decipherString("", (Process.myPid() shr 22) + 20, logoPrefix)
        // intern returns the pool's shared instance of each label, so repeated calls yield
        // identical label objects.
        return (toolbarPrefix[0] as String).intern() + toolbarCustomization +
            (centerHintPrefix[0] as String).intern() + centerHintCustomization +
            (hintAnimationPrefix[0] as String).intern() + hintAnimation +
            (faceFramePrefix[0] as String).intern() + faceFrameCustomization +
            (versionLabelPrefix[0] as String).intern() + versionLabelCustomization +
            (backgroundPrefix[0] as String).intern() + backgroundCustomization +
            (hideStatusBarPrefix[0] as String).intern() + hideStatusBar +
            (dialogStylePrefix[0] as String).intern() + dialogStyle +
            (antiScamPrefix[0] as String).intern() + antiScamCustomization +
            (logoPrefix[0] as String).intern() + logoCustomization + ""
    }
}
