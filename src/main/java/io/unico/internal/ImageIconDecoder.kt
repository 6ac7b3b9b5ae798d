/*
 * Formats a byte as text through invoke, using a format string that decryptStrings rebuilds at
 * call time from two packed ints. decryptStrings maps each encodedInts entry through an int-to-int
 * method found by reflection. It then splits the input ints into 16-bit chars and runs each pair
 * through 16 rounds built on BlowfishMath and a second reflective method, writing four chars per
 * pair. decodeBytes rebuilds the names given to getMethod, and each Method is stored in
 * ReflectionCache.values under a fixed key. The counters stateA, stateB, counterA and counterB are
 * shared mutable state, advanced modulo 128.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.util.Locale
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Implementing Function1 lets this object be passed wherever a (Byte) -> CharSequence is expected;
 * as a Kotlin object, every field below is shared by all callers.
 */
internal object ImageIconDecoder :
    Function1<Byte, CharSequence> {
    private var seed: Int = 0

    /**
     * counterA and counterB are kept in 0..127 by the % 128 steps in init, formatByte and invoke.
     */
    private var counterA = 0

    private var counterB = 0

    /**
     * Key table for decryptStrings; initInts sets it to an empty array, so it is null only until
     * init runs.
     */
    private var encodedInts: IntArray? = null

    /**
     * stateA and stateB are kept in 0..127 inside decryptStrings; the parity of each step picks
     * which branch converts the next key.
     */
    private var stateA = 0

    private var stateB = 0

    /**
     * Byte table read by decodeBytes; initBytes sets it to an empty array.
     */
    private var encodedBytes: ByteArray? = null

    // Decodes an int-packed string constant; the first `size` chars are stored in decoded[0].
    private fun decryptStrings(args: IntArray, size: Int, decoded: Array<Any?>) {
        // tracker carries the current block halves in left and right plus the read position in
        // index, and is handed to each reflective call so they see the same state.
        val tracker = CipherState()
        val tempChars = CharArray(4)
        // Each int in args yields two chars, so args.size * 2 chars hold every block; size then
        // trims the result.
        val resultChars = CharArray(args.size * 2)
        // First pass: when the table exists, each entry is replaced by the result of the cached
        // int-to-int method, and keys then points at the converted copy.
        var keys = encodedInts
        if (keys != null) {
            stateA = (stateB + 45) % 128
            val length = keys.size
            val converted = IntArray(length)
            var i = 0
            while (i < length) {
                val step = stateA + 1
                stateB = step % 128
                // Both branches resolve the same cache entry -681077251 and store into
                // converted[i]; they differ only in how the loadClass arguments are computed.
                if (step % 2 == 0) {
                    val value = keys[i]
                    val intValue = try {
                        val cache = ReflectionCache.values
                        // On a miss the class is loaded, the name rebuilt and the Method stored,
                        // so later keys and later calls skip loadClass and getMethod.
                        var method = cache.get(-681077251)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                1252 - View.MeasureSpec.getMode(0),
                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                Color.rgb(0, 0, 0) + 16777252
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first.toInt(), second.toInt(), (-second).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-681077251, method)
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        // Rethrowing the cause surfaces the exception raised inside the invoked
                        // method instead of the reflection wrapper around it.
                        throw e.cause ?: e
                    }
                    converted[i] = intValue
                    i = i shl 1
                } else {
                    val value = keys[i]
                    val intValue = try {
                        val cache = ReflectionCache.values
                        var method = cache.get(-681077251)
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 1251,
                                (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 36
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first.toInt(), second.toInt(), (-second).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-681077251, method)
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[i] = intValue
                    i++
                }
            }
            keys = converted
        }
        // Both passes read the same encodedInts table, so length here matches the second pass's
        // output that is copied into localKeys.
        val length = keys!!.size
        val localKeys = IntArray(length)
        var encoded = encodedInts
        if (encoded != null) {
            val encodedLength = encoded.size
            val decodedKeys = IntArray(encodedLength)
            var j = 0
            while (j < encodedLength) {
                val step = stateB + 35
                stateA = step % 128
                if (step % 2 != 0) {
                    val value = encoded[j]
                    val intValue = try {
                        val cache = ReflectionCache.values
                        var method = cache.get(-681077251)
                        if (method == null) {
                            val classId = 1252 - Gravity.getAbsoluteGravity(0, 0)
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val type = ReflectionCache.loadClass(
                                classId,
                                ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 1).toChar(),
                                36 - TextUtils.getOffsetAfter("", 0)
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first.toInt(), second.toInt(), (-second).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-681077251, method)
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedKeys[j] = intValue
                    j %= 0
                } else {
                    val value = encoded[j]
                    val intValue = try {
                        val cache = ReflectionCache.values
                        var method = cache.get(-681077251)
                        if (method == null) {
                            val classId = 1252 - View.getDefaultSize(0, 0)
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(
                                classId,
                                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar(),
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 35
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(first.toInt(), second.toInt(), (-second).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-681077251, method)
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedKeys[j] = intValue
                    j++
                }
            }
            encoded = decodedKeys
        }
        // localKeys is a fresh array, so the later BlowfishMath.reverse calls operate on it rather
        // than on the converted table.
        System.arraycopy(encoded, 0, localKeys, 0, length)
        tracker.index = 0
        // Each iteration reads the block starting at tracker.index and stops once index reaches
        // args.size; index is reset only above, so movement through args depends on the reflective
        // call at the end of the body.
        while (true) {
            val position = tracker.index
            if (position >= args.size) {
                decoded[0] = String(resultChars, 0, size)
                return
            }
            // Each int splits into a high and a low 16-bit char; for example 0x00410042 gives
            // 0x0041 and 0x0042, and the next lines rejoin them into the same int. Reading
            // position + 1 needs args to have an even length.
            tempChars[0] = (args[position] shr 16).toChar()
            tempChars[1] = args[position].toChar()
            tempChars[2] = (args[position + 1] shr 16).toChar()
            tempChars[3] = args[position + 1].toChar()
            tracker.left = (tempChars[0].code shl 16) + tempChars[1].code
            tracker.right = (tempChars[2].code shl 16) + tempChars[3].code
            BlowfishMath.reverse(localKeys)
            stateA = (stateB + 117) % 128
            // Each of the 16 rounds XORs left with localKeys[round], passes it through
            // roundFunction, and takes the new right from the reflective method; the halves then
            // trade places.
            for (round in 0 until 16) {
                stateB = (stateA + 45) % 128
                tracker.left = tracker.left xor localKeys[round]
                val mixed = BlowfishMath.roundFunction(tracker.left)
                val next = try {
                    val cache = ReflectionCache.values
                    // Cache key 1894457693 holds a four-parameter static method, called with the
                    // round value and tracker in the other three slots, and its Int result becomes
                    // the next right half.
                    var method = cache.get(1894457693)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            AndroidCharacter.getMirror('0').code + 885,
                            (58111 - TextUtils.indexOf("", '0', 0)).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 53
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first.toInt(), second.toInt(), (second - 1).toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(1894457693, method)
                    }
                    (method as Method).invoke(null, tracker, mixed, tracker, tracker) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                tracker.left = tracker.right
                tracker.right = next
            }
            // After the rounds the halves are swapped back and XORed with localKeys[16] and
            // localKeys[17], so the key table needs at least 18 entries.
            val previousLeft = tracker.left
            val swapped = tracker.right
            tracker.left = swapped
            tracker.right = previousLeft
            val newRight = previousLeft xor localKeys[16]
            tracker.right = newRight
            val newLeft = localKeys[17] xor swapped
            tracker.left = newLeft
            // Each output half is split back into two chars, high 16 bits first, matching the
            // order used when reading the block.
            tempChars[0] = (newLeft ushr 16).toChar()
            tempChars[1] = newLeft.toChar()
            tempChars[2] = (newRight ushr 16).toChar()
            tempChars[3] = newRight.toChar()
            BlowfishMath.reverse(localKeys)
            val offset = tracker.index
            // Index counts ints of args and each block spans two ints, so chars go to index * 2
            // through index * 2 + 3; for index 2 that is chars 4 to 7.
            resultChars[offset * 2] = tempChars[0]
            resultChars[offset * 2 + 1] = tempChars[1]
            resultChars[offset * 2 + 2] = tempChars[2]
            resultChars[offset * 2 + 3] = tempChars[3]
            try {
                val cache = ReflectionCache.values
                // Third cached method, under key -1141147772, takes tracker twice and is called
                // once per block after its chars are stored.
                var method = cache.get(-1141147772)
                if (method == null) {
                    val classId = (ViewConfiguration.getLongPressTimeout() shr 16) + 200
                    val marker = Color.alpha(0).toChar()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    method = (ReflectionCache.loadClass(
                        classId,
                        marker,
                        (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 44
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(-1141147772, method)
                }
                (method as Method).invoke(null, tracker, tracker)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Decodes a format string from two packed ints and applies it to the byte; two ints yield four
     * chars, all of which are kept.
     */
    private fun formatByte(value: Byte): CharSequence {
        counterB = (counterA + 101) % 128
        val packed = intArrayOf(188012317, 855956322)
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction with zero data returns 0.0, so the comparison gives 0 and length is 4.
        val length = 4 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val decrypted = arrayOfNulls<Any>(1)
        decryptStrings(packed, length, decrypted)
        // intern returns the pooled instance, so equal decoded strings share one object.
        val format = (decrypted[0] as String).intern()
        // Locale.ROOT keeps the output the same regardless of the device locale; the byte is
        // passed boxed as a vararg.
        val formatted = String.format(Locale.ROOT, format, value)
        counterA = (counterB + 9) % 128
        return formatted
    }

    /**
     * Entry point for Function1; the text comes from formatByte, and the counter updates around it
     * only change shared state.
     */
    override operator fun invoke(value: Byte): CharSequence {
        counterA = (counterB + 99) % 128
        val sequence = formatByte(value)
        val next = counterA + 57
        counterB = next % 128
        if (next % 2 == 0) {
            val trap = 48 / 0
        }
        return sequence
    }

    // Rebuilds a member name from the encoded byte table into decoded[0].
    private fun decodeBytes(count: Int, base: Int, start: Short, decoded: Array<Any?>) {
        var pos = start + 4
        val src = encodedBytes
        val length = count * 2 + 1
        var current = 117 - base
        val dest = ByteArray(length)
        var index = -1
        val last = length - 1
        if (src == null) {
            current = -current + pos
            index = -1
        }
        while (true) {
            index++
            pos++
            dest[index] = current.toByte()
            if (index == last) {
                // ISO_8859_1 maps each byte to the char with the same code from 0 to 255, so the
                // string length equals the byte count.
                decoded[0] = String(dest, Charsets.ISO_8859_1)
                return
            }
            current = -src!![pos] + current
        }
    }

    private fun initInts() {
        encodedInts = IntArray(0)
    }

    private fun initBytes() {
        encodedBytes = ByteArray(0)
        seed = 225
    }

    /**
     * Runs once on first access to the object, setting both tables before any method reads them
     * and starting the counters at 0 and 1.
     */
    init {
        initBytes()
        stateA = 0
        stateB = 1
        counterA = 0
        counterB = 1
        initInts()
        val next = counterA + 39
        counterB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }
}
