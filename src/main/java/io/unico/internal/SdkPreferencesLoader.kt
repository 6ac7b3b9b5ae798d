/*
 * Supplies the SharedPreferences behind SdkPreferences' lazy property: invoke opens a private-mode
 * file whose name is decoded at call time, using the context held by the SDK core. decodeString
 * walks the encoded chars one by one. For each char, reflectively resolved helpers derive a table
 * index and a key index from a shared CipherState and rewrite the key and table arrays. Each
 * output char is the updated key entry XORed with the input char and fixed masked constants. The
 * helpers are cached in ReflectionCache.values by id.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.internal

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration
import io.unico.liveness.sdk.core.OzLivenessSDK
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

// Opens the SDK's shared preferences on first use
internal object SdkPreferencesLoader : () -> SharedPreferences {

    /**
     * XORed with longKey, intKey and charKey at the output step; the three masked results are the
     * same on every iteration.
     */
    private const val LONG_MASK = 0x2d31c7fa8f06bf55L

    private val nameTable = byteArrayOf()
    private val charKey = '\u5505'
    private val longKey = 3256603884520914773L
    private val intKey = -1895383211

    /**
     * Called by the lazy delegate in SdkPreferences, so this normally runs once per process.
     */
    override fun invoke(): SharedPreferences {
        return openPreferences()
    }

    private fun openPreferences(): SharedPreferences {
        // Depends on the SDK core already holding a context.
        val context = OzLivenessSDK.requireContext
        val name = decodeString(
            "\u0000\u0000\u0000\u0000",
            TextUtils.indexOf("", '0') + 60939706,
            "",
            "",
            (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
        )
        // MODE_PRIVATE keeps the file readable only by this app; interning lets equal names share
        // one instance.
        return context.getSharedPreferences(name.intern(), Context.MODE_PRIVATE)
    }

    // Rethrows the cause of a failed reflective call instead of its wrapper
    private inline fun <T> unwrapping(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

    private inline fun cachedMethod(id: Int, lookup: () -> Method): Method {
        val cache = ReflectionCache.values
        var method = cache[id] as Method?
        if (method == null) {
            method = lookup()
            cache[id] = method
        }
        return method
    }

    // Decodes a string with a key stream driven by reflectively resolved helpers
    private fun decodeString(tableSeed: String, shift: Int, encoded: String, keySeed: String, mask: Char): String {
        val keyChars = keySeed.toCharArray()
        val encodedChars = encoded.toCharArray()
        val tableChars = tableSeed.toCharArray()
        val state = CipherState()
        val key = CharArray(keyChars.size)
        val table = CharArray(tableChars.size)
        System.arraycopy(keyChars, 0, key, 0, keyChars.size)
        System.arraycopy(tableChars, 0, table, 0, tableChars.size)
        // Requires a non-empty keySeed and a tableSeed of at least three chars; the shift added to
        // table[2] wraps to 16 bits.
        key[0] = (key[0].code xor mask.code).toChar()
        table[2] = (table[2].code + shift.toChar().code).toChar()
        val result = CharArray(encodedChars.size)
        state.index = 0
        while (state.index < encodedChars.size) {
            val tableIndex = unwrapping {
                cachedMethod(1666896512) {
                    val type = ReflectionCache.loadClass(
                        (Process.myPid() shr 22) + 1577,
                        TextUtils.indexOf("", "", 0).toChar(),
                        ((Process.getThreadPriority(0) + 20) shr 6) + 67
                    ) as Class<*>
                    type.getMethod(decodeName(0, 0, nameTable.size.toByte().toShort()), Any::class.java)
                }.invoke(null, state) as Int
            }
            val keyIndex = unwrapping {
                cachedMethod(-996840751) {
                    val type = ReflectionCache.loadClass(
                        3113 - Process.getElapsedCpuTime().compareTo(0L),
                        Color.blue(0).toChar(),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 45
                    ) as Class<*>
                    type.getMethod(decodeName(0, 0, 2), Any::class.java)
                }.invoke(null, state) as Int
            }
            // The key index cycles with period 4, so the key needs at least four chars; the
            // multiplication is done in Int.
            val product = key[state.index % 4].code * 32718
            val tableChar = table[tableIndex]
            // Called only for its effect on state; key[keyIndex] is set from state.value right
            // after.
            unwrapping {
                cachedMethod(740857616) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "") + 1331,
                        (31582 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)).toChar(),
                        Process.getElapsedCpuTime().compareTo(0L) + 40
                    ) as Class<*>
                    type.getMethod(decodeName(0, 0, 1), Any::class.java, Int::class.java, Int::class.java)
                }.invoke(null, state, product, tableChar.code)
            }
            val nextProduct = key[keyIndex].code * 32718
            val nextTableChar = table[tableIndex]
            // The table entry at keyIndex, not at tableIndex, is overwritten with the helper's
            // char.
            table[keyIndex] = unwrapping {
                cachedMethod(1084151365) {
                    val type = ReflectionCache.loadClass(
                        Color.blue(0) + 1252,
                        Drawable.resolveOpacity(0, 0).toChar(),
                        35 - MotionEvent.axisFromString("")
                    ) as Class<*>
                    type.getMethod(decodeName(0, 0, 0), Int::class.java, Int::class.java)
                }.invoke(null, nextProduct, nextTableChar.code) as Char
            }
            key[keyIndex] = state.value
            val position = state.index
            val encodedChar = encodedChars[position]
            // The mix is truncated to a Char, so only the low 16 bits of the XOR reach the output.
            result[position] = (key[keyIndex].code.toLong() xor encodedChar.code.toLong() xor
                    (longKey xor LONG_MASK) xor
                    (intKey.toLong() xor LONG_MASK).toInt().toLong() xor
                    (charKey.code.toLong() xor LONG_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            // Advancing by hand is what ends the loop; the helpers only read the index.
            state.index = position + 1
        }
        return String(result)
    }

    // Builds the name of a reflectively resolved method from the name table
    private fun decodeName(start: Short, lengthSeed: Short, base: Short): String {
        val table = nameTable
        // All calls pass lengthSeed 0, so each name is one char with code 113 - base; bases 1 and
        // 2 give codes one and two below base 0.
        val length = lengthSeed * 4 + 1
        var position = start * 2 + 4
        var value = 113 - base
        val bytes = ByteArray(length)
        val last = length - 1
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            index++
            val step = table[position]
            position++
            value += -step
        }
    }
}
