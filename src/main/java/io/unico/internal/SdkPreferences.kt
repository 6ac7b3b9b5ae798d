/*
 * Stores and reads SDK settings in a SharedPreferences file that is opened on first use, and
 * builds its own key strings by decoding tables through helper methods found by reflection. put,
 * putBoolean, getString, getBoolean and getAbFlags all go through the lazy preferences property,
 * and putBoolean forwards to putBooleanPacked. getAbFlags parses a stored JSON string into ABFlags
 * with Gson. The decoders share ReflectionCache.values, keyed by fixed ids, so a helper is looked
 * up once per id and then reused. No preference file is touched until one of these methods first
 * runs.
 */
package io.unico.internal

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.customization.ABFlags
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.GsonProvider

object SdkPreferences {

    /**
     * XORed with table entries and the Int keys before they are used, then truncated back to Int,
     * Byte or Short at each use, so the stored fields are never read raw.
     */
    private const val TABLE_MASK = -0x532ef950e184ec22L
    /**
     * Used only in decodeCharString, where it is XORed with key0 and key2 and truncated to a Char
     * before mixing.
     */
    private const val CHAR_MASK = 0x2b736ea5061f95fcL

    // Tables and keys used by the string decoders below
    private val nameTable = byteArrayOf()
    private val nameSeed = 214
    private val tableOffset = 1302862032
    private val lengthKey = 511382454
    private val seedKey = -1168422673
    /**
     * decodeString reads chars from byteTable when it is non-null and from shortTable otherwise,
     * so exactly one of the two tables drives each decode.
     */
    private val byteTable: ByteArray? = byteArrayOf()
    private val shortTable: ShortArray? = null
    private val key0 = '\ub4cc'
    private val key1 = '\u124c'
    private val key2 = '\u56b9'
    private val key3 = '\u8468'

    /**
     * Each key below is decoded once, during object initialization and in declaration order; each
     * argument is a constant adjusted by a platform call on zero or empty input. intern() makes
     * equal strings share one instance.
     */
    private val stringKey1 = decodeString(
        1541383476 - TypedValue.complexToFloat(0).compareTo(0.0f),
        (ExpandableListView.getPackedPositionChild(0L) + 125).toByte(),
        -1406339810 - Color.green(0),
        KeyEvent.normalizeMetaState(0) - 105,
        (TextUtils.getOffsetBefore("", 0) + 47).toShort()
    ).intern()
    private val stringKey2 = decodeString(
        1541383472 - Color.green(0),
        (87 - Color.argb(0, 0, 0, 0)).toByte(),
        (ViewConfiguration.getLongPressTimeout() shr 16) - 1406339793,
        -105 - View.MeasureSpec.makeMeasureSpec(0, 0),
        (-39 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f)).toShort()
    ).intern()
    private val stringKey3 = decodeString(
        Process.getElapsedCpuTime().compareTo(0L) + 1541383479,
        (View.MeasureSpec.getSize(0) + 120).toByte(),
        -1406339779 - View.getDefaultSize(0, 0),
        -105 - (ViewConfiguration.getEdgeSlop() shr 16),
        (AudioTrack.getMaxVolume().compareTo(0.0f) - 15).toShort()
    ).intern()
    private val stringKey4 = decodeCharString("", 35 - Process.getGidForName("")).intern()
    private val stringKey5 = decodeString(
        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1541383480,
        (TextUtils.getTrimmedLength("") + 84).toByte(),
        CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) - 1406339736,
        View.getDefaultSize(0, 0) - 105,
        (KeyEvent.normalizeMetaState(0) - 102).toShort()
    ).intern()
    private val stringKey6 = decodeCharString("", Color.rgb(0, 0, 0) + 16777276).intern()
    private val stringKey7 = decodeString(
        ((Process.getThreadPriority(0) + 20) shr 6) + 1541383480,
        (View.MeasureSpec.getMode(0) + 96).toByte(),
        View.resolveSizeAndState(0, 0, 0) - 1406339688,
        ((Process.getThreadPriority(0) + 20) shr 6) - 105,
        (-54 - View.MeasureSpec.getSize(0)).toShort()
    ).intern()
    private val stringKey8 = decodeString(
        1524606264 - Color.rgb(0, 0, 0),
        (Color.rgb(0, 0, 0) + 16777190).toByte(),
        -1406339854 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
        AudioTrack.getMinVolume().compareTo(0.0f) - 105,
        (114 - View.getDefaultSize(0, 0)).toShort()
    ).intern()

    /**
     * Every read and write goes through this getter, so the file is opened on the first call that
     * needs it and not when the object is created.
     */
    private val preferences: SharedPreferences
        get() {
            return lazyPreferences.value
        }

    /**
     * Standard lazy is synchronized, so SdkPreferencesLoader runs at most once even if threads
     * race on first access; if it throws, the next access runs it again.
     */
    private val lazyPreferences: Lazy<SharedPreferences> = lazy(SdkPreferencesLoader)

    /**
     * Collects every pair in one editor and applies once, so the writes land together. A null
     * value removes the key. String, Long and Boolean are stored, and any other type is skipped
     * without error: put("a" to 1, "b" to null) removes "b" and leaves "a" unchanged, because 1 is
     * an Int.
     */
    fun put(vararg values: Pair<String, Any?>) {
        preferences.edit().apply {
            values.forEach { (key, value) ->
                when (value) {
                    null -> remove(key)
                    is String -> putString(key, value)
                    is Long -> putLong(key, value)
                    is Boolean -> putBoolean(key, value)
                }
            }
            // apply() updates the in-memory copy at once and writes to disk in the background,
            // reporting no failure to the caller.
            apply()
        }
    }

    /**
     * Returns null when the key is absent; a value stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    fun getString(key: String): String? =
        preferences.getString(key, null)

    // Takes the key and the value packed as [key, value]; the remaining arguments are not read
    fun putBooleanPacked(args: Array<Any?>, salt: Int, negatedSalt: Int, timestamp: Int): Any? {
        // Casts throw ClassCastException on wrong types, and fewer than two elements throws an
        // index error; the method returns null on success.
        val key = args[0] as String
        val value = args[1] as Boolean
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
        return null
    }

    fun getAbFlags(): ABFlags? {
        // The key is decoded again on every call rather than kept in a field.
        val gson = GsonProvider.gson()
        val key = decodeString(
            1541383479 - Process.getGidForName(""),
            (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 27).toByte(),
            -1406339854 - Color.alpha(0),
            -105 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            (ViewConfiguration.getScrollFriction().compareTo(0.0f) + 113).toShort()
        ).intern()
        // Gson returns null for a null string, so a missing entry gives null; malformed JSON makes
        // fromJson throw.
        return gson.fromJson(getString(key), ABFlags::class.java)
    }

    /**
     * An absent key reads as false, so a missing flag cannot be told apart from one stored as
     * false.
     */
    fun getBoolean(key: String): Boolean =
        preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        // Wraps the key and value in the array form putBooleanPacked expects; the two salts and
        // the timestamp truncated to Int are passed but not read.
        putBooleanPacked(arrayOf(key, value), 720098990, -720098990, System.currentTimeMillis().toInt())
    }

    // Rethrows the cause of a failed reflective call instead of its wrapper
    private inline fun <T> unwrapping(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // Any exception carrying a cause is replaced by that cause, not only reflective
            // wrappers.
            throw e.cause ?: e
        }

    /**
     * Reads the shared cache by id and runs lookup only on a miss, storing the result. The check
     * and the store are not atomic here. Ids 1254337234 and 593259010 each have two lookups with
     * differently computed loadClass arguments; whichever lookup runs first fills the cache.
     */
    private inline fun cachedMethod(id: Int, lookup: () -> Method): Method {
        val cache = ReflectionCache.values
        var method = cache[id] as Method?
        if (method == null) {
            method = lookup()
            cache[id] = method
        }
        return method
    }

    // Decodes a string from the byte table, resolving the helper methods by reflection
    private fun decodeString(seed: Int, xorMask: Byte, offset: Int, encodedLength: Int, delta: Short): String {
        val state = CipherState()
        val builder = StringBuilder()
        // A helper maps encodedLength with lengthKey to the output length; -1 selects the table
        // path that reads the length from a table.
        var length = unwrapping {
            cachedMethod(1254337234) {
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val type = ReflectionCache.loadClass(
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 2915,
                    (packedPosition.compareTo(0L) + 1).toChar(),
                    38 - View.resolveSizeAndState(0, 0, 0)
                ) as Class<*>
                type.getMethod(decodeName(19, 0, 0), Int::class.java, Int::class.java)
            }.invoke(null, encodedLength, lengthKey) as Int
        }
        val tableUsed = length == -1
        if (tableUsed) {
            var table = byteTable
            if (table != null) {
                val source = table
                // Builds a per-byte transformed copy of byteTable; the length read below indexes
                // byteTable itself.
                val decoded = ByteArray(source.size)
                for (index in source.indices) {
                    decoded[index] = unwrapping {
                        cachedMethod(393966906) {
                            val type = ReflectionCache.loadClass(
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 1577,
                                TextUtils.indexOf("", "").toChar(),
                                ViewConfiguration.getScrollFriction().compareTo(0.0f) + 66
                            ) as Class<*>
                            type.getMethod(decodeName((nameSeed and 0x3b).toByte().toInt(), 0, 0), Int::class.java)
                        }.invoke(null, source[index].toInt()) as Byte
                    }
                }
                table = decoded
            }
            if (table != null) {
                val source = byteTable
                val index = unwrapping {
                    cachedMethod(1254337234) {
                        val type = ReflectionCache.loadClass(
                            2915 - View.resolveSizeAndState(0, 0, 0),
                            (48 - AndroidCharacter.getMirror('0').code).toChar(),
                            TextUtils.indexOf("", "") + 38
                        ) as Class<*>
                        type.getMethod(decodeName(19, 0, 0), Int::class.java, Int::class.java)
                    }.invoke(null, offset, tableOffset) as Int
                }
                // Unmasks the table entry and adds the unmasked lengthKey, wrapping the sum to a
                // signed byte.
                length = ((source!![index].toLong() xor TABLE_MASK).toInt().toByte() +
                        (lengthKey.toLong() xor TABLE_MASK).toInt()).toByte().toInt()
            } else {
                length = ((shortTable!![offset + (tableOffset.toLong() xor TABLE_MASK).toInt()].toLong() xor TABLE_MASK)
                    .toInt().toShort() + (lengthKey.toLong() xor TABLE_MASK).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less skips decoding and returns an empty string.
        if (length > 0) {
            // Chars are read backwards from this start index, since the loop below decrements
            // state.index after each read.
            state.index = offset + length - 2 + (tableOffset.toLong() xor TABLE_MASK).toInt() + (if (tableUsed) 1 else 0)
            // The helper receives the shared state and the builder and returns a StringBuilder;
            // state.current is appended to it as the first char.
            val result = unwrapping {
                cachedMethod(2050661403) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0', 0) + 1077,
                        ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 28929).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 52
                    ) as Class<*>
                    type.getMethod(
                        decodeName((nameSeed and 0x38).toByte().toInt(), 0, 0),
                        Any::class.java, Int::class.java, Int::class.java, Any::class.java
                    )
                }.invoke(null, state, seed, seedKey, builder)
            }
            (result as StringBuilder).append(state.current)
            // Each later char is the previous char's code plus a decoded step, so previous must
            // hold the last emitted char.
            state.previous = state.current
            var table = byteTable
            if (table != null) {
                val source = table
                val decoded = ByteArray(source.size)
                for (index in source.indices) {
                    decoded[index] = (source[index].toLong() xor TABLE_MASK).toInt().toByte()
                }
                table = decoded
            }
            // Only whether a table exists picks the branch below; entries are unmasked again as
            // they are read.
            val fromBytes = table != null
            state.count = 1
            // Example: with length 3, the first char is already appended, then count 1 and 2 read
            // indexes s and s-1, giving three chars.
            while (state.count < length) {
                if (fromBytes) {
                    val value = (byteTable!![state.index--].toLong() xor TABLE_MASK).toInt().toByte()
                    // The step is (entry + delta) wrapped to a byte, XORed with xorMask, then
                    // added to the previous code. If the wrapped value is 3 and xorMask is 1, then
                    // 3 xor 1 = 2, so 'a' (97) becomes 'c' (99); toChar wraps to 16 bits.
                    state.current = (state.previous.code + ((value + delta).toByte().toInt() xor xorMask.toInt())).toChar()
                } else {
                    val value = (shortTable!![state.index--].toLong() xor TABLE_MASK).toInt().toShort()
                    // Same step as the byte branch, but wrapped to a Short before the XOR.
                    state.current = (state.previous.code + ((value + delta).toShort().toInt() xor xorMask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        return builder.toString()
    }

    // Decodes a string by running 16 rounds over each pair of characters
    private fun decodeCharString(encoded: String, length: Int): String {
        val chars = encoded.toCharArray()
        val state = CipherState()
        val result = CharArray(chars.size)
        state.index = 0
        val block = CharArray(2)
        // Works on two chars per pass, so the input must have an even length; the helper called at
        // the end of each pass must advance state.index.
        while (state.index < chars.size) {
            var position = state.index
            block[0] = chars[position]
            position++
            block[1] = chars[position]
            // Starts from this sum and subtracts 40503 after each of the 16 rounds, so every round
            // mixes in a different value.
            var sum = 58224
            for (round in 0 until 16) {
                val right = block[1]
                // The left half is mixed with the sum and with its own value shifted left by 4
                // plus masked key0; a helper combines this with the right half, the left shifted
                // right by 5 and key1 to give the new right half.
                val mixed = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (key0.code.toLong() xor CHAR_MASK).toInt().toChar().code)
                val shifted = block[0].code ushr 5
                block[1] = unwrapping {
                    cachedMethod(593259010) {
                        val type = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 985,
                            ((ViewConfiguration.getTapTimeout() shr 16) + 9726).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 40
                        ) as Class<*>
                        type.getMethod(decodeName(0, 0, 0), Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                    }.invoke(null, right.code, mixed, shifted, key1.code) as Char
                }
                val left = block[0]
                // The same step with the halves swapped, using the new right half, key2 and key3
                // to produce the new left half.
                val mixedLeft = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (key2.code.toLong() xor CHAR_MASK).toInt().toChar().code)
                val shiftedLeft = block[1].code ushr 5
                block[0] = unwrapping {
                    cachedMethod(593259010) {
                        val type = ReflectionCache.loadClass(
                            985 - Color.green(0),
                            (9726 - KeyEvent.getDeadChar(0, 0)).toChar(),
                            ViewConfiguration.getScrollFriction().compareTo(0.0f) + 39
                        ) as Class<*>
                        type.getMethod(decodeName(0, 0, 0), Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                    }.invoke(null, left.code, mixedLeft, shiftedLeft, key3.code) as Char
                }
                sum -= 40503
            }
            val target = state.index
            // The pair is written back at the position it was read from, so output order matches
            // input order.
            result[target] = block[0]
            result[target + 1] = block[1]
            unwrapping {
                cachedMethod(-1848364505) {
                    val type = ReflectionCache.loadClass(
                        2306 - ImageFormat.getBitsPerPixel(0),
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        32 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f)
                    ) as Class<*>
                    type.getMethod(decodeName(52, 0, 0), Any::class.java, Any::class.java)
                }.invoke(null, state, state)
            }
        }
        // Keeps only the first length chars, so length must not exceed the input size.
        return String(result, 0, length)
    }

    // Builds the name of a reflectively resolved method from the name table
    private fun decodeName(base: Int, start: Byte, lengthSeed: Short): String {
        // Every call here passes lengthSeed 0, giving length 1: the loop stops after the first
        // byte, nameTable is not read, and the name is the single char with code 122 - base.
        val length = 1 - lengthSeed * 2
        var value = 122 - base
        val table = nameTable
        var position = start * 3 + 4
        val bytes = ByteArray(length)
        var index = 0
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == length) {
                // Masking with 0xFF maps each byte to a char code from 0 to 255, so negative bytes
                // do not turn into large chars.
                return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            val step = table[position]
            position++
            index = next
            value = -step + value
        }
    }
}
