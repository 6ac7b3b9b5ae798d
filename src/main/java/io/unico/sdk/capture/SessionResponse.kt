/*
 * Holds a session token, SDK keys and an engine type read from JSON through Gson's SerializedName
 * keys. equals and hashCode both compare all three fields. toString joins the fields with text
 * fragments that decryptString rebuilds on each call. decryptString runs a 16-round Feistel loop
 * over pairs of ints, using round keys produced by a method it looks up by reflection. Each
 * reflected Method is cached in ReflectionCache under a fixed slot, so the lookup happens once per
 * slot. buildMethodName builds the names used in those lookups from a running byte value.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * The constructor is private, so instances come from a deserializer such as Gson rather than from
 * calling code.
 */
class SessionResponse private constructor(
    @SerializedName("session_token")
    val sessionToken: String,
    @SerializedName("keys")
    val keys: SdkKeys,
    @SerializedName("engine_type")
    private val engineType: String
) {

    /**
     * Uses the same three fields as equals, so equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = sessionToken.hashCode()
        result = 31 * result + keys.hashCode()
        result = 31 * result + engineType.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionResponse) return false

        if (sessionToken != other.sessionToken) return false
        if (keys != other.keys) return false
        if (engineType != other.engineType) return false

        return true
    }

    /**
     * Each fragment length is an expression. For example, TextUtils.getTrimmedLength("") is 0, so
     * the first separator is 7 characters, and View.combineMeasuredStates(0, 0) is 0, so the
     * second is 13.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        // A pid below 2^22 shifts to 0, so the prefix length is 33.
        decryptString(intArrayOf(), (Process.myPid() shr 22) + 33, prefix)
        val firstSeparator = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), 7 - TextUtils.getTrimmedLength(""), firstSeparator)
        val keysText = keys.toString()
        val secondSeparator = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), View.combineMeasuredStates(0, 0) + 13, secondSeparator)
        return (prefix[0] as String).intern() + sessionToken + (firstSeparator[0] as String).intern() +
            keysText + (secondSeparator[0] as String).intern() + engineType + ")"
    }

    companion object {
        private val methodNameBytes: ByteArray? = byteArrayOf()
        private val keyTable: IntArray = intArrayOf()

        @JvmStatic
        private fun decryptString(
            encrypted: IntArray,
            length: Int,
            decrypted: Array<Any?>
        ) {
            // Initialize state
            val state = CipherState()
            // Holds one 64-bit block as four 16-bit chars, in both the encrypted and the decrypted
            // form.
            val operands = CharArray(4)
            val unencryptedKeys = CharArray(encrypted.size * 2)

            // Decode the key table once to size the round keys
            val sizingKeys = IntArray(keyTable.size)
            // Maps each key table entry through a reflected static int-to-int method. The Method
            // is cached after the first lookup.
            for (i in keyTable.indices) {
                sizingKeys[i] = try {
                    var method = ReflectionCache.values[463284906]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 39,
                            KeyEvent.normalizeMetaState(0).toChar(),
                            TextUtils.indexOf("", "", 0) + 1445
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildMethodName(0, 0, -1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.values[463284906] = method
                    }
                    (method as Method).invoke(null, keyTable[i]) as Int
                } catch (e: Throwable) {
                    // Rethrows the cause of a failed reflective call, which unwraps an
                    // InvocationTargetException, or the throwable itself if it has no cause.
                    throw e.cause ?: e
                }
            }
            // Sized from the first pass. The copy after the second pass fills it with the second
            // pass's results.
            val keys = IntArray(sizingKeys.size)

            // Decode the key table again for the round keys themselves
            val decodedKeys = IntArray(keyTable.size)
            for (i in keyTable.indices) {
                decodedKeys[i] = try {
                    var method = ReflectionCache.values[463284906]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 39,
                            Drawable.resolveOpacity(0, 0).toChar(),
                            1445 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildMethodName(0, 0, -1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.values[463284906] = method
                    }
                    (method as Method).invoke(null, keyTable[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            System.arraycopy(decodedKeys, 0, keys, 0, sizingKeys.size)

            // The block cursor. The loop never increments it directly; the reflected call at the
            // end of each block moves it forward.
            state.index = 0

            // Each pass reads two ints, at index and index + 1.
            while (state.index < encrypted.size) {
                val position = state.index

                // Fill operands with encrypted values
                operands[0] = (encrypted[position] shr 16).toChar()
                operands[1] = encrypted[position].toChar()
                operands[2] = (encrypted[position + 1] shr 16).toChar()
                operands[3] = encrypted[position + 1].toChar()

                // Build both halves of the block from the operands
                state.left = (operands[0].code shl 16) + operands[1].code
                // Each half is rebuilt from two 16-bit chars: the high part shifted left by 16
                // plus the low part.
                state.right = (operands[2].code shl 16) + operands[3].code

                // Called once before this block's rounds and once after it, so every block passes
                // the keys through it in pairs.
                BlowfishMath.reverse(keys)

                // In each of the sixteen rounds, left is XORed with keys[i] and passed through
                // roundFunction. The reflected call combines the result into the new right half,
                // and the old right becomes left.
                for (i in 0..15) {
                    state.left = state.left xor keys[i]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val next = try {
                        var method = ReflectionCache.values[-238553917]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            // Looked up on the first round of the first block, then read from the
                            // cache.
                            method = (ReflectionCache.loadClass(
                                41 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                                340 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.values[-238553917] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }

                // Swap the halves back and mix in the last two keys
                val previousLeft = state.left
                // Undoes the swap from the last round. The XORs with keys[16] and keys[17] mean
                // keys needs at least 18 entries.
                state.left = state.right
                state.right = previousLeft xor keys[16]
                state.left = state.left xor keys[17]

                // Pass values to operands
                operands[0] = (state.left ushr 16).toChar()
                // toChar keeps the low 16 bits. The ushr above takes the high 16 bits without sign
                // extension.
                operands[1] = state.left.toChar()
                operands[2] = (state.right ushr 16).toChar()
                operands[3] = state.right.toChar()

                // The matching second call, made after this block's rounds.
                BlowfishMath.reverse(keys)

                // Pass decrypted values to the array
                unencryptedKeys[state.index * 2] = operands[0]
                // Four chars per block are written starting at index * 2.
                unencryptedKeys[state.index * 2 + 1] = operands[1]
                unencryptedKeys[state.index * 2 + 2] = operands[2]
                unencryptedKeys[state.index * 2 + 3] = operands[3]

                // Advances the state to the next block
                try {
                    // This call must advance state.index, or the while loop never ends.
                    var method = ReflectionCache.values[-1865584949]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (Process.myTid() shr 22) + 27,
                            (11631 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                            1886 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildMethodName(0, 1, -1, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.values[-1865584949] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Keeps only the first length chars, dropping any extra chars the last block produced.
            decrypted[0] = String(
                unencryptedKeys,
                0,
                length
            )
        }

        /**
         * Builds a name of 1 - seed * 4 bytes from a running value that starts at start * 5 + 103.
         * With seed 0 the size is 1, so only that first value is written and the bytes from
         * methodNameBytes are never read.
         */
        @JvmStatic
        private fun buildMethodName(
            seed: Byte,
            start: Int,
            offset: Int,
            result: Array<Any?>
        ) {
            val source = methodNameBytes
            val size = 1 - seed * 4
            var position = offset + 4
            var value = start * 5 + 103
            val bytes = ByteArray(size)
            var index = 0
            // With no source, the starting value is lowered by size.
            if (source == null) {
                value = -size + value
            }
            while (true) {
                bytes[index] = value.toByte()
                position++
                if (++index == size) {
                    // Each byte maps to the char with the same low byte
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next source byte, reading from
                // offset + 5 onward.
                value = -source!![position] + value
            }
        }
    }
}
