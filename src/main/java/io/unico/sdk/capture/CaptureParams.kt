/*
 * Holds one capture's items, scene, code, name and details, and compares and hashes instances by
 * those five values. toString builds its text from five labels that decryptString writes into
 * one-slot arrays, placed between the field values. decryptString reorders the characters with
 * SymbolPermutation, then changes them one at a time through two methods found by reflection and
 * cached in ReflectionCache. decodeChunk supplies the names of those methods. The companion's key
 * fields and counters are shared by every instance and every call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

class CaptureParams(
    val items: List<String>,
    val scene: CaptureScene,
    val code: Int,
    val name: String,
    val details: CaptureDetails,


    ) {
    /**
     * Checks identity first, then all five properties, so two separately built instances with
     * equal values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureParams) return false

        if (items != other.items) return false
        if (scene != other.scene) return false
        if (code != other.code) return false
        if (name != other.name) return false
        if (details != other.details) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same five properties as equals, each step multiplying by 31, so equal instances
        // always hash alike. The code value is added as it is.
        var result = items.hashCode()
        result = 31 * result + scene.hashCode()
        result = 31 * result + code
        result = 31 * result + name.hashCode()
        result = 31 * result + details.hashCode()
        return result
    }

    override fun toString(): String {
        val first = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which is -16777216, so the seed works
        // out to -16777215 + 16777216 = 1.
        decryptString("", -16777215 - Color.rgb(0, 0, 0), first)
        val time = SystemClock.currentThreadTimeMillis()
        val second = arrayOfNulls<Any>(1)
        // Thread CPU time is never negative, so neither the -1 branch nor the 0 branch is taken
        // and the seed is 1.
        decryptString("", if (time < -1L) -1 else if (time == -1L) 0 else 1, second)
        val third = arrayOfNulls<Any>(1)
        // Thread priority runs from -20 to 19, so adding 20 gives 0 to 39. Shifting right by 6
        // gives 0, and the seed is 1.
        decryptString("", ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1, third)
        val time1 = SystemClock.currentThreadTimeMillis()
        val fourth = arrayOfNulls<Any>(1)
        decryptString("", if (time1 < -1L) -1 else if (time1 == -1L) 0 else 1, fourth)
        val fifth = arrayOfNulls<Any>(1)
        // Color.argb with every channel 0 is 0, so the seed is 1.
        decryptString("", Color.argb(0, 0, 0, 0) + 1, fifth)
        return buildString {
            // The cast requires decryptString to have stored a String in slot 0. intern returns
            // the canonical instance of that text.
            append((first[0] as String).intern())
            append(items)
            append((second[0] as String).intern())
            append(scene)
            append((third[0] as String).intern())
            append(code)
            append((fourth[0] as String).intern())
            append(name)
            append((fifth[0] as String).intern())
            append(details)
            append("")
        }
    }


    /**
     * A single copy is shared by all instances, so the counters and the cache keep changing across
     * toString calls.
     */
    companion object {
        private var keyBytes:ByteArray? = ByteArray(0)
        private var keyLength:kotlin.Int = 30
        private var counterA:kotlin.Int = 0
        private var counterB:kotlin.Int = 1
        private var keySeed:kotlin.Long = -7753345392995321657L

        // Decodes an obfuscated string into result[0] using reflectively loaded helpers.
        private fun decryptString(encoded: String, seed: Int, result: Array<Any?>) {
            // Taking the remainder mod 128 keeps the counters between 0 and 127.
            counterB = (counterA + 35) % 128
            val charArray = encoded.toCharArray()

            val state = CipherState()
            val charArray2 =
                SymbolPermutation.permute(
                    (keySeed xor 0x20cfb2083ae7f17cL),
                    charArray,
                    seed
                )
            // The first four permuted characters act as a key and are left out of the result. The
            // input therefore needs at least four characters.
            state.index = 4
            val i = counterB
            counterA = (i + 15) % 128
            var th: Throwable? = null

            while (true) {
                val i3 = state.index
                // The loop reads the index back from state on each pass, so it ends only once the
                // reflective calls move that index to the array size.
                if (i3 >= charArray2.size) {
                    result[0] = String(charArray2, 4, charArray2.size - 4)
                    return
                }

                val i4 = counterB
                counterA = (i4 + 73) % 128
                state.shiftedIndex = i3 - 4
                // Each key character is used in turn. For example, index 6 is XORed with
                // charArray2[2].
                val mixed = (charArray2[i3].code xor charArray2[i3 % 4].code).toLong()
                val shifted = (i3 - 4).toLong()

                try {
                    // The integer key caches the Method, so the class is loaded and the name
                    // looked up only on the first pass.
                    var method: Any? = ReflectionCache.values[-1163533244]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 1977,
                            35 - TextUtils.getCapsMode("", 0, 0),
                            (TextUtils.getOffsetAfter("", 0) + 58425).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 1, methodName)
                        method = cls.getMethod(
                            methodName[0] as String, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE
                        )
                        ReflectionCache.values.put(-1163533244, method)
                    }
                    charArray2[i3] = (method as Method).invoke(null, mixed, shifted, keySeed) as Char
                } catch (th5: Throwable) {
                    th = th5
                    break
                }

                try {
                    var method: Any? = ReflectionCache.values[-831259137]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectionCache.loadClass(
                            1259 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            44 - View.getDefaultSize(0, 0),
                            (29063 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 0, methodName)
                        method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.values.put(-831259137, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (th5: Throwable) {
                    th = th5
                    break
                }

            }
            // Method.invoke wraps the callee's exception in an InvocationTargetException. Its
            // cause is rethrown when present, otherwise the caught throwable itself.
            throw th!!.cause ?: th
        }

        // Builds a short string from the key bytes into result[0].
        private fun decodeChunk(
            first: Int,
            second: Short,
            third: Int,
            result: Array<Any?>
        ) {
            // With first set to 0, length is 1 and last is 0. The first byte is written and
            // returned before any entry of keyBytes is read.
            val length = 1 - first * 3
            val start = second * 3 + 4
            val bytes = keyBytes
            var current = third * 4 + 102
            val out = ByteArray(length)
            val last = length - 1
            var position = 0
            var keyIndex: Int
            // When keyBytes is null, reading starts one position later and the first byte is
            // offset back by last.
            if (bytes == null) {
                keyIndex = start + 1
                current = -last + start
            } else {
                keyIndex = start
            }
            while (true) {
                out[position] = current.toByte()
                if (position == last) {
                    // High byte 0: each byte becomes the char with the same low 8 bits.
                    result[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                position++
                val b = bytes!![keyIndex]
                keyIndex++
                current = -b + current
            }
        }
    }

}
