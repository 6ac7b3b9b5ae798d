/*
 * Holds the outcome of an upload, a folder identifier and the list of media sent, and renders it
 * as text through toString. The labels around the two fields are built at run time by decode.
 * decode takes a slice of a character table and maps each character through a reflected method. It
 * then applies a chained per-position transform, a rotation, a reversal and a subtraction, in that
 * order. Reflected methods are resolved once and kept in ReflectionCache.values under fixed
 * integer keys, and methodName supplies the names for some of those lookups.
 */
package io.unico.liveness.sdk.core.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.liveness.sdk.network.model.Media
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * As a data class, equals, hashCode and copy are generated from folderId and sourceMedia, while
 * the generated toString is replaced below.
 */
data class OzUploadResult(
    val folderId: String,
    val sourceMedia: List<Media>
) {
    companion object {
        /**
         * Source table shared by every decode call; when it is null, the per-character mapping
         * step is skipped.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Deltas that methodName subtracts, one per character after the first.
         */
        private val byteData: ByteArray? = byteArrayOf()

        // Rebuilds an encoded string from the character table; the per-character
        // transformations are looked up reflectively and cached by key.
        private fun decode(source: String?, params: IntArray, reverse: Boolean): String {
            // Each byte selects the transform for its position: a value of 1 picks one reflected
            // method and any other value picks the second; a null source skips the whole
            // per-position stage.
            val bytes = source?.toByteArray(Charset.forName(""))
            // The loop starting at the first while has no increment of its own, so it relies on
            // the reflected call after each character to move counter.index forward.
            val counter = CipherState()
            // params layout: [0] start in the table, [1] output length, [2] amount subtracted from
            // every character, [3] left-rotation distance.
            val offset = params[0]
            val length = params[1]
            val subtrahend = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                // Mapping goes into a new array, so charTable itself is never modified.
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = try {
                        // On a cache miss the class is loaded, the method resolved and then
                        // stored, so each key pays the reflection cost only once.
                        var method = ReflectionCache.values.get(782941219)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0) + 2166,
                                (TextUtils.indexOf("", '0') + 1).toChar(),
                                Color.red(0) + 51
                            ) as Class<*>
                            method = owner.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.values.put(782941219, method)
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        // Unwraps the wrapper thrown by Method.invoke so callers see the invoked
                        // method's own exception; a throwable with no cause is rethrown unchanged.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                counter.index = 0
                // Each two-argument transform also receives the previously decoded character, so
                // every output depends on the one before it; the chain starts from the zero
                // character.
                var previous = '\u0000'
                while (counter.index < length) {
                    val index = counter.index
                    if (bytes[index].toInt() == 1) {
                        decoded[index] = try {
                            var method = ReflectionCache.values.get(958688991)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", '0') + 1129,
                                    AndroidCharacter.getMirror('0') + 2761,
                                    46 - ImageFormat.getBitsPerPixel(0)
                                ) as Class<*>
                                method = owner.getMethod(
                                    methodName(0, 1, 0),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.values.put(958688991, method)
                            }
                            (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            var method = ReflectionCache.values.get(446475258)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    244 - TextUtils.getCapsMode("", 0, 0),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                    52 - TextUtils.indexOf("", "", 0)
                                ) as Class<*>
                                method = owner.getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.values.put(446475258, method)
                            }
                            (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Read before the counter advances, so previous always refers to the position
                    // just written.
                    previous = decoded[counter.index]
                    try {
                        var method = ReflectionCache.values.get(2132729809)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                582 - ((Process.getThreadPriority(0) + 20) shr 6),
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                KeyEvent.normalizeMetaState(0) + 48
                            ) as Class<*>
                            method = owner.getMethod(methodName(0, 2, 0), Any::class.java, Any::class.java)
                            ReflectionCache.values.put(2132729809, method)
                        }
                        (method as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            // Rotates left: with length 5, rotation 2 and "abcde", the first copy places "ab" at
            // positions 3 to 4 and the second places "cde" at 0 to 2, giving "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - rotation, rotation)
                System.arraycopy(copy, rotation, chars, 0, length - rotation)
            }
            // Example: "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                counter.index = 0
                while (counter.index < length) {
                    reversed[counter.index] = chars[length - counter.index - 1]
                    counter.index++
                }
                chars = reversed
            }
            if (subtrahend > 0) {
                counter.index = 0
                while (counter.index < length) {
                    // Subtracts from each character code, so 'd' with params[2] = 3 becomes 'a'.
                    chars[counter.index] = chars[counter.index] - params[2]
                    counter.index++
                }
            }
            return String(chars)
        }

        // Builds a reflective method name from the byte table.
        private fun methodName(count: Int, start: Int, seed: Int): String {
            // The first character is 101 - start * 2, for example start 10 gives code 81, and each
            // later character subtracts the next table byte from the running value.
            var index = 4 - seed * 4
            var value = 101 - start * 2
            val data = byteData
            val result = CharArray(count * 4 + 1)
            val last = result.size - 1
            var position = 0
            // With no table, the value and index are adjusted once before the loop.
            if (data == null) {
                value -= index
                index++
            }
            while (true) {
                // Only the low 8 bits of the running value become the character.
                result[position] = (value and 0xff).toChar()
                // The return is checked before any table byte is read, so count 0 yields a single
                // character without touching data.
                if (position == last) {
                    return String(result)
                }
                position++
                value -= data!![index]
                index++
            }
        }
    }

    /**
     * Concatenates two decoded, interned labels with folderId and the list's own string form; the
     * trailing empty string adds nothing.
     */
    override fun toString(): String {
        return decode("", intArrayOf(), false).intern() + this.folderId +
            decode("", intArrayOf(), false).intern() + this.sourceMedia + ""
    }
}
