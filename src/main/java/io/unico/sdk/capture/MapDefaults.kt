/*
 * Builds four string key/value pairs and adds each to a caller's map only when its key is absent.
 * decodeChars and decodeLongs turn their inputs into strings by stepping a CipherState through
 * helper methods reached by reflection; each helper is resolved once and cached in
 * ReflectionCache.values under an integer id. decodeKeyString builds the helper method names. The
 * counters stepCounter/stepIndex and stateA/stateB are shared across calls and kept in 0..127 by
 * modulo 128. The parity of stateA/stateB decides whether addDecodedEntries and putIfMissing
 * return or throw NullPointerException.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object MapDefaults {
    private var keyBytes: ByteArray? = null
    private var keyBase = 0

    init {
        keyBytes = byteArrayOf()
        keyBase = 22
    }

    private var stepCounter: Int = 0
    private var stepIndex: Int = 1
    private var stateA = 0
    private var stateB = 1
    private val keyLong = 6839738066101246680L
    private val keyInt = -741907135
    private val keyChar = '\u9ad8'
    private val keyLong2 = -7181028762641054349L

    // Builds a method name from keyBytes; each step subtracts the next byte from the running value.
    private fun decodeKeyString(mask: Byte, xorKey: Int, rotateKey: Byte): String {
        val bytes = keyBytes
        var value = 121 - mask
        var index = 4 - xorKey * 4
        // With rotateKey 0, size is 1 and limit is 0, so the loop writes only the starting value
        // and returns before keyBytes is ever read; every call in this object passes 0 here.
        val size = rotateKey * 3 + 1
        val out = ByteArray(size)
        val limit = size - 1
        var outIndex = 0
        if (bytes == null) {
            value = -value + index
            index++
        }
        while (true) {
            out[outIndex] = value.toByte()
            val next = outIndex + 1
            if (outIndex == limit) {
                // The two-argument String(byte[], hibyte) constructor puts 0 in the high byte of
                // each char, so each output char equals its byte taken as unsigned.
                return java.lang.String(out, 0).toString()
            }
            value = -bytes!![index] + value
            index++
            outIndex = next
        }
    }

    /**
     * Requires key to hold at least four chars and table at least three, because keyCopy[0],
     * keyCopy[index % 4] and tableCopy[2] are indexed directly. The output has the same length as
     * input, one char per input char.
     */
    private fun decodeChars(shift: Int, mask: Char, table: String, input: String, key: String): String {
        val keyChars = key.toCharArray()
        // Both counters are reduced modulo 128, so they stay in 0..127 however many calls are
        // made.
        stepCounter = (stepIndex + 17) % 128
        val inputChars = input.toCharArray()
        val tableChars = table.toCharArray()
        stepIndex = (stepCounter + 65) % 128
        val state = CipherState()
        val keyLength = keyChars.size
        val keyCopy = CharArray(keyLength)
        val tableLength = tableChars.size
        val tableCopy = CharArray(tableLength)
        // Works on copies so the caller's key and table arrays are not changed by the
        // per-character writes below.
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        tableCopy[2] = (tableCopy[2].code + shift).toChar()
        val inputLength = inputChars.size
        val output = CharArray(inputLength)
        // state.index is the loop cursor and is also visible to every helper, since state itself
        // is passed to them.
        state.index = 0
        while (state.index < inputLength) {
            // Reflective lookups are cached in ReflectionCache.values by id.
            val values = ReflectionCache.values
            val first = try {
                // On a cache miss the class is loaded and the method looked up, then stored under
                // the same id, so later iterations and later calls skip the lookup.
                var method = values[-1733323225]
                if (method == null) {
                    // The thread priority ranges from -20 to 19, so adding 20 gives 0..39 and
                    // shifting right by 6 always yields 0 for the char argument.
                    val cls = ReflectionCache.loadClass(
                        -16775449 - Color.rgb(0, 0, 0),
                        52 - TextUtils.getOffsetAfter("", 0),
                        ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                    ) as Class<*>
                    method = cls.getMethod(decodeKeyString(8, 0, 0), Any::class.java)
                    values[-1733323225] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflective calls wrap the helper's own exception in an
                // InvocationTargetException; rethrowing the cause surfaces the original error, and
                // lookup failures with no cause are rethrown as they are.
                throw e.cause ?: e
            }
            val second = try {
                var method = values[351683580]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1976 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        Drawable.resolveOpacity(0, 0) + 35,
                        (58425 - Drawable.resolveOpacity(0, 0)).toChar()
                    ) as Class<*>
                    method = cls.getMethod(decodeKeyString(3, 0, 0), Any::class.java)
                    values[351683580] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The first helper's result picks the table char. The key char is chosen by position
            // modulo 4, so the key cycles through its first four slots.
            val product = keyCopy[state.index % 4].code * 32718
            val tableChar = tableCopy[first]
            try {
                var method = values[1203819248]
                if (method == null) {
                    val first2 = ExpandableListView.getPackedPositionType(0L) + 1726
                    val maxVolume = AudioTrack.getMaxVolume()
                    val cls = ReflectionCache.loadClass(
                        first2,
                        42 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        (27415 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                    ) as Class<*>
                    method = cls.getMethod(
                        decodeKeyString(1, 0, 0),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    values[1203819248] = method
                }
                (method as Method).invoke(null, state, product, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Unlike the first product, this one uses the key char at the second helper's index,
            // while the table char is still read at the first index.
            val product2 = keyCopy[second].code * 32718
            val tableChar2 = tableCopy[first]
            val mixed = try {
                var method = values[-439014654]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ReflectionCache.loadClass(
                        java.lang.Long.signum(globalActionKeyTimeout) + 174,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 36,
                        Color.blue(0).toChar()
                    ) as Class<*>
                    method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values[-439014654] = method
                }
                (method as Method).invoke(null, product2, tableChar2.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing the mixed char and state.result back into the copies makes each later
            // character depend on every character before it.
            tableCopy[second] = mixed
            keyCopy[second] = state.result
            val position = state.index
            val inputChar = inputChars[position]
            // Each stored constant is xored with the same 64-bit mask before use; the int and char
            // terms are narrowed first, and the final toChar keeps only the low 16 bits.
            val combined = (keyCopy[second].code xor inputChar.code).toLong() xor (keyLong xor 0x5eeba1885aae9ad8L)
            output[position] = ((keyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor combined xor
                (keyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = position + 1
        }
        return String(output)
    }

    /**
     * Two passes. First, each input char is turned into a long by a helper that reads and updates
     * state, starting from seed. Second, the low 16 bits of each long become one output char.
     */
    private fun decodeLongs(input: String, seed: Int): String {
        val chars = input.toCharArray()
        val state = CipherState()
        state.seed = seed
        val length = chars.size
        val longs = LongArray(length)
        state.index = 0
        stepIndex = (stepCounter + 91) % 128
        // The loop body never increments state.index itself; it moves forward only through the
        // helper called with state at the end of each pass.
        while (state.index < chars.size) {
            val position = state.index
            // stepIndex is overwritten on every iteration, so only the last assignment survives
            // the loop.
            stepIndex = (stepCounter + 13) % 128
            val c = chars[position]
            val values = ReflectionCache.values
            val encoded = try {
                var method = values[-811286927]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        View.getDefaultSize(0, 0) + 3115,
                        View.MeasureSpec.getMode(0) + 61,
                        (33776 - (Process.myPid() shr 22)).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    values[-811286927] = method
                }
                (method as Method).invoke(null, c.code, state, state) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The helper's long is xored with a masked constant before it is stored.
            longs[position] = encoded xor (keyLong2 xor 0x77e3debc8dcd6632L)
            try {
                var method = values[2103397338]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val cls = ReflectionCache.loadClass(
                        java.lang.Long.signum(globalActionKeyTimeout) + 2245,
                        97 - AndroidCharacter.getMirror('0').code,
                        TextUtils.getCapsMode("", 0, 0).toChar()
                    ) as Class<*>
                    method = cls.getMethod(decodeKeyString(0, 0, 0), Any::class.java, Any::class.java)
                    values[2103397338] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = CharArray(length)
        state.index = 0
        stepIndex = (stepCounter + 39) % 128
        while (true) {
            val position = state.index
            if (position >= chars.size) {
                return String(result)
            }
            // stepCounter does not change inside this loop, so the same branch is taken for every
            // position.
            val step = stepCounter + 63
            stepIndex = step % 128
            if (step % 2 == 0) {
                result[position] = longs[position].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[2103397338]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val cls = ReflectionCache.loadClass(
                            2247 - java.lang.Long.signum(uptimeMillis),
                            49 - KeyEvent.normalizeMetaState(0),
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        ) as Class<*>
                        method = cls.getMethod(decodeKeyString(0, 0, 0), Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            // Taking toInt().toChar() keeps only the low 16 bits of each stored long.
            result[position] = longs[position].toInt().toChar()
            try {
                val values = ReflectionCache.values
                var method = values[2103397338]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        2246 - (ViewConfiguration.getTapTimeout() shr 16),
                        49 - (Process.myPid() shr 22),
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                    ) as Class<*>
                    method = cls.getMethod(decodeKeyString(0, 0, 0), Any::class.java, Any::class.java)
                    values[2103397338] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    @JvmStatic
    fun addDecodedEntries(map: MutableMap<String, String>): MutableMap<String, String> {
        stateB = (stateA + 75) % 128
        // intern() returns the pooled instance, so equal decoded keys and values share one String
        // object.
        val k0 = decodeChars(
            View.resolveSize(0, 0),
            (-1 - java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0))).toChar(),
            "", "", ""
        ).intern()
        val v0 = decodeChars(
            Color.alpha(0),
            (27579 - java.lang.Long.signum(SystemClock.elapsedRealtime())).toChar(),
            "", "", ""
        ).intern()
        putIfMissing(map, k0, v0)

        // TextUtils.indexOf on empty text returns -1, so the seed passed here is 9397.
        val k1 = decodeLongs("", TextUtils.indexOf("", '0') + 9398).intern()
        val v1 = decodeChars(
            View.resolveSize(0, 0),
            (22146 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
            "", "", ""
        ).intern()
        putIfMissing(map, k1, v1)

        val minVolume = AudioTrack.getMinVolume()
        // AudioTrack.getMinVolume() returns 0.0, whose sign term is 0, leaving a seed of 28843.
        val k2 = decodeLongs("", 28843 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).intern()
        val v2 = decodeLongs("", (KeyEvent.getMaxKeyCode() shr 16) + 3691).intern()
        putIfMissing(map, k2, v2)

        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val k3 = decodeLongs("", java.lang.Long.signum(globalActionKeyTimeout) + 17538).intern()
        val v3 = decodeLongs("", 22651 - Drawable.resolveOpacity(0, 0)).intern()
        putIfMissing(map, k3, v3)

        // The final parity of stateB + 21 decides between returning the map and throwing
        // NullPointerException.
        val last = stateB + 21
        stateA = last % 128
        if (last % 2 == 0) {
            return map
        }
        throw NullPointerException()
    }

    /**
     * Inserts only when the key is missing, so an existing value is never replaced, and a repeated
     * key keeps the first value stored.
     */
    private fun putIfMissing(map: MutableMap<String, String>, key: String, value: String) {
        val step = stateA + 51
        stateB = step % 128
        // The insert path runs only when stateA + 51 is odd; stateB is updated either way.
        if (step % 2 != 0) {
            if (!map.containsKey(key)) {
                stateB = (stateA + 103) % 128
                map[key] = value
            }
            return
        }
        map.containsKey(key)
        throw NullPointerException()
    }
}
