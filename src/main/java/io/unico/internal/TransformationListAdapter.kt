/*
 * Gson adapter that reads a JSON array of strings into a list of Transformation values and writes
 * nothing. ValueDecoder first resolves each string with StringResolver against a template from
 * decrypt. TransformationLookup then matches the result to a Transformation by its value field,
 * and a string that either step turns into null is dropped. decrypt runs each char through
 * reflective methods cached in ReflectionCache, with a CipherState carrying the key and position
 * between calls.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

class TransformationListAdapter : TypeAdapter<List<Transformation>>() {

    private fun readList(reader: JsonReader): List<Transformation> {
        reader.beginArray()
        // generateSequence stops at the first null, which here marks the array's end. The sequence
        // is lazy, so reader is consumed only while toList runs, before endArray.
        val list = generateSequence {
            if (reader.hasNext()) {
                // Gson's nextString accepts strings and numbers; a null, array or object element
                // throws.
                reader.nextString()
            } else {
                null
            }
        }
            .mapNotNull(ValueDecoder)
            .mapNotNull(TransformationLookup)
            .toList()
        reader.endArray()
        return list
    }

    override fun read(reader: JsonReader): List<Transformation> {
        return readList(reader)
    }

    override fun write(writer: JsonWriter, value: List<Transformation>?) = Unit

    // Resolves each raw JSON value against a decrypted template string
    private object ValueDecoder : (String) -> String? {
        private const val XOR_KEY = -4788883030023020584L
        private val nameBytes: ByteArray? = byteArrayOf()

        /**
         * The template is decrypted again for every array element, so each element repeats the
         * full reflective decrypt.
         */
        override fun invoke(value: String): String? {
            val template = decrypt("", Color.alpha(0) + 53897)
            return StringResolver.resolve(template.intern(), value)
        }

        // Decrypts the string char by char through reflectively loaded cipher methods
        private fun decrypt(encrypted: String, key: Int): String {
            // Two passes run over the chars. The first turns each char into a Long through a
            // cached three-argument static method and masks it; the second narrows each Long to a
            // Char. Neither loop increments state.index; the cached advance method moves it on.
            val chars = encrypted.toCharArray()
            val state = CipherState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                val cache = ReflectionCache.values
                val transformed: Long
                try {
                    var transform = cache[-629572220]
                    if (transform == null) {
                        val classId = 3533 - SystemClock.elapsedRealtimeNanos().sign
                        val classKey = (View.getDefaultSize(0, 0) + 51161).toChar()
                        val classSize = 45 - SystemClock.elapsedRealtime().sign
                        transform = (ReflectionCache.loadClass(classId, classKey, classSize) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-629572220] = transform
                    }
                    transformed = (transform as Method).invoke(null, chars[position].code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The two constants fold into one fixed mask, applied identically at every
                // position.
                values[position] = transformed xor (XOR_KEY xor 0xc75daf36f0076a9fUL.toLong())
                try {
                    var advance = cache[1673067087]
                    if (advance == null) {
                        val cipherClass = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 3073,
                            (47204 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 39
                        ) as Class<*>
                        // Both passes cache advance under the same key, so whichever pass looks it
                        // up first fixes the class; the other class-locating expression is not
                        // used afterward.
                        advance = cipherClass.getMethod(decodeName(0, (-1).toByte(), 0), Any::class.java, Any::class.java)
                        cache[1673067087] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decrypted = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                // toInt keeps the low 32 bits and toChar the low 16, so only each masked value's
                // lowest 16 bits reach the string.
                decrypted[position] = values[position].toInt().toChar()
                try {
                    val cache = ReflectionCache.values
                    var advance = cache[1673067087]
                    if (advance == null) {
                        val classId = (ViewConfiguration.getScrollBarSize() shr 8) + 3073
                        val classKey = (TextUtils.getTrimmedLength("") + 47205).toChar()
                        val classSize = 40 - ViewConfiguration.getZoomControlsTimeout().sign
                        val cipherClass = ReflectionCache.loadClass(classId, classKey, classSize) as Class<*>
                        advance = cipherClass.getMethod(decodeName(0, (-1).toByte(), 0), Any::class.java, Any::class.java)
                        cache[1673067087] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(decrypted)
        }

        // Builds a method name from the encoded name bytes
        private fun decodeName(seed: Int, offset: Byte, shift: Int): String {
            // length is 1 - seed*3, so seed 0 gives a one-byte name and the method returns before
            // reading nameBytes.
            val length = 1 - seed * 3
            val source = nameBytes
            var value = shift * 4 + 119
            var position = offset + 4
            val result = ByteArray(length)
            var index = 0
            if (source == null) {
                value += length
            }
            while (true) {
                position++
                result[index] = value.toByte()
                if (++index == length) {
                    // With hibyte 0, this String(byte[], int) constructor gives each char the
                    // unsigned value of its byte.
                    return java.lang.String(result, 0).toString()
                }
                value += source!![position]
            }
        }
    }

    private object TransformationLookup : (String) -> Transformation? {
        override fun invoke(value: String): Transformation? {
            // The first constant whose value equals the string wins; an unknown string yields null
            // and is dropped by readList.
            return Transformation.values().firstOrNull { it.value == value }
        }
    }

}
