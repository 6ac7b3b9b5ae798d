/*
 * Holds a report summary and three item lists and turns them into a map or a string whose keys and
 * separators are decoded at runtime. toMap and toString pass an offset to decryptedKey, which
 * calls decrypt. decrypt maps each cipher table entry through a reflectively resolved method, gets
 * a seed the same way, then builds the text by reading its input backwards through the table.
 * Reflected methods are stored in ReflectionCache.values under fixed integer keys, so a lookup
 * lambda runs only while its key has no entry.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * The generated equals, hashCode and copy use all four nullable fields, while toString is written
 * out below.
 */
data class ReportData(
    private val summary: ReportSummary?,
    private val firstItems: List<ReportItem>?,
    private val secondItems: List<ReportItem>?,
    private val thirdItems: List<ReportItem>?
) {

    companion object {

        /**
         * Read by decodeName after its first byte, so a one-byte name never touches it.
         */
        private var nameBytes: ByteArray? = byteArrayOf()

        /**
         * When null, the per-entry conversion in decrypt is skipped, and the later table!! access
         * throws a NullPointerException.
         */
        private var cipherTable: CharArray? = charArrayOf()

        /**
         * Passed through a reflected method in decrypt, and the returned Int is subtracted from
         * every table char.
         */
        private var cipherSeed: Int = 91495617

        /**
         * Checked only after useByteInput; when both are false, decrypt reads the codes array.
         */
        private var useCharInput: Boolean = true

        private var useByteInput: Boolean = true

        // Converts every item of the list into its map form; a null list gives an empty list.
        private fun toMapList(list: List<ReportItem>?): List<Map<String, Any?>> {
            val result = ArrayList<Map<String, Any?>>()
            if (list != null) {
                for (item in list) {
                    result.add(item.toMap())
                }
            }
            // toList returns a new read-only List, so callers cannot add to result.
            return result.toList()
        }

        // Resolves a method through the shared cache and invokes it statically,
        // rethrowing the underlying cause of a failure when there is one.
        private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
            try {
                @Suppress("UNCHECKED_CAST")
                val cache = ReflectionCache.values as MutableMap<Any?, Any?>
                // The Int key is boxed, so every call site with the same key shares one cached
                // Method.
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // A reflective call wraps thrown exceptions, so the cause is rethrown to surface
                // the original error. The Throwable itself is rethrown when there is no cause.
                throw e.cause ?: e
            }
        }

        // Decodes a string from the cipher table, reading the input backwards from
        // the bytes of bytesText, the chars of chars or the codes array.
        private fun decrypt(offset: Int, chars: String?, codes: IntArray?, bytesText: String?, out: Array<Any?>) {
            val bytes = bytesText?.toByteArray(charset(""))
            val charInput = chars?.toCharArray()
            // state carries index and length. The byte and char loops hand it to a reflected
            // method each pass instead of advancing index themselves.
            val state = UnicoSecuritySDKsecurityGetDeviceCase2()
            var table = cipherTable
            if (table != null) {
                // Results go into a new array, so cipherTable keeps its entries and only the local
                // table is replaced.
                val decoded = CharArray(table.size)
                for (index in table.indices) {
                    decoded[index] = invokeCached(-1704588320, {
                        (ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 1347,
                            TextUtils.lastIndexOf("", '0', 0, 0) + 37,
                            (TextUtils.getOffsetBefore("", 0) + 32642).toChar()
                        ) as Class<*>).getMethod(decodeName(0, 0, 1), Int::class.javaPrimitiveType)
                    }, table[index].code) as Char
                }
                table = decoded
            }
            val seed = invokeCached(-1023055513, {
                (ReflectionCache.loadClass(
                    2295 - View.resolveSize(0, 0),
                    43 - SystemClock.uptimeMillis().sign,
                    (40321 - AndroidCharacter.getMirror('0').code).toChar()
                ) as Class<*>).getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
            }, cipherSeed) as Int

            if (useByteInput) {
                // The input size sets both the output length and state.length in one step.
                val result = CharArray(bytes!!.size.also { state.length = it })
                state.index = 0
                while (state.index < state.length) {
                    val position = state.index
                    // Output position p reads input element length-1-p, so with three bytes
                    // position 0 reads bytes[2]. That byte plus offset indexes the table, and the
                    // seed is subtracted from the char found there.
                    result[position] = (table!![bytes[state.length - 1 - position] + offset].code - seed).toChar()
                    invokeCached(1172771494, {
                        (ReflectionCache.loadClass(
                            3175 - Process.getGidForName(""),
                            TextUtils.getOffsetAfter("", 0) + 52,
                            (ViewConfiguration.getZoomControlsTimeout().sign - 1).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }, state, state)
                }
                out[0] = String(result)
            } else if (useCharInput) {
                val result = CharArray(charInput!!.size.also { state.length = it })
                state.index = 0
                while (state.index < state.length) {
                    val position = state.index
                    // This branch subtracts offset from the char code, where the byte branch adds
                    // it.
                    result[position] = (table!![charInput[state.length - 1 - position].code - offset].code - seed).toChar()
                    invokeCached(1172771494, {
                        (ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 3176,
                            51 - TextUtils.lastIndexOf("", '0', 0),
                            TextUtils.getTrimmedLength("").toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }, state, state)
                }
                out[0] = String(result)
            } else {
                val result = CharArray(codes!!.size.also { state.length = it })
                state.index = 0
                while (state.index < state.length) {
                    val position = state.index
                    result[position] = (table!![codes[state.length - 1 - position] - offset].code - seed).toChar()
                    // Only this branch advances state.index directly.
                    state.index = position + 1
                }
                out[0] = String(result)
            }
        }

        // Builds a method name from the name bytes.
        private fun decodeName(indexSeed: Byte, lengthSeed: Short, valueSeed: Short): String {
            var value = 115 - valueSeed * 4
            val source = nameBytes
            // With lengthSeed 0 the name has length 1 and last is 0, so the loop writes one byte
            // and returns before reading source.
            val length = 1 - lengthSeed * 4
            var sourceIndex = 3 - indexSeed * 4
            val result = ByteArray(length)
            var position = -1
            val last = length - 1
            // With no source bytes, value is raised by last, which is 0 for a one-byte name.
            if (source == null) {
                position = -1
                value = last + value
            }
            while (true) {
                sourceIndex++
                position++
                result[position] = value.toByte()
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous value plus the next source byte.
                value = source!![sourceIndex] + value
            }
        }

        /**
         * Always decrypts from an empty byte string, so offset alone sets what the table lookups
         * produce. intern makes equal keys share one String instance.
         */
        private fun decryptedKey(offset: Int): String {
            val out = arrayOfNulls<Any>(1)
            decrypt(offset, null, null, "", out)
            return (out[0] as String).intern()
        }
    }

    /**
     * Each key offset comes from a platform call added to or subtracted from 127. A null summary
     * maps to null, and a null item list maps to an empty list.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            decryptedKey(KeyEvent.keyCodeFromString("") + 127) to summary?.toMap(),
            decryptedKey(127 - ((Process.getThreadPriority(0) + 20) shr 6)) to toMapList(firstItems),
            decryptedKey(127 - ((Process.getThreadPriority(0) + 20) shr 6)) to toMapList(secondItems),
            decryptedKey(Gravity.getAbsoluteGravity(0, 0) + 127) to toMapList(thirdItems)
        )
    }

    /**
     * Decoded separators alternate with the fields' own toString output, and a null field prints
     * as "null".
     */
    override fun toString(): String =
        decryptedKey(TextUtils.indexOf("", "", 0, 0) + 127) + summary +
            decryptedKey(TextUtils.getCapsMode("", 0, 0) + 127) + firstItems +
            decryptedKey(AndroidCharacter.getMirror('0').code + 79) + secondItems +
            decryptedKey(127 - (ViewConfiguration.getPressedStateDuration() shr 16)) + thirdItems + ""
}
