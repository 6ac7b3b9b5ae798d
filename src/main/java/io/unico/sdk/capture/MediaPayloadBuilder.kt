/*
 * Turns a list of captured media into a MediaPayload holding one Base64 photo and a map of
 * Base64-encoded videos. Each video's file is read fully and encoded, and only the item at index 0
 * can supply the photo. Any item that is not a video triggers onErrorCallback, and the loop then
 * moves on to the next item. The shared label key is produced once in the companion, from a string
 * transformed by methods that are looked up by reflection and cached in ReflectionCache.
 */
package io.unico.sdk.capture

import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.io.File
import java.lang.reflect.Method
import kotlin.io.readBytes

class MediaPayloadBuilder(
    private val medias: List<OzAbstractMedia>,
    private val onErrorCallback: () -> Unit) {

    fun buildPayload(): MediaPayload {
        // Stays empty when the first item is not a video or has no best-shot path.
        var photo = ""
        val videos = mutableMapOf<String, Map<String, String>>()
        medias.forEachIndexed { index, media ->
            when (media) {
                is OzAbstractMedia.OzVideo -> {
                    // Only the first video contributes the best shot photo
                    if (index == 0) {
                        media.bestShotPath?.let { photo = encodeFile(it) }
                    }
                    // The index counts every item, not only videos, so a skipped non-video leaves
                    // a gap: items [video, other, video] give label+"1" and label+"3".
                    val key = "$label${index + 1}"
                    val video = mutableMapOf<String, String>()
                    // Each inner map has a single entry, keyed by the same label used in the outer
                    // key.
                    video[label] = media.videoPath.let { encodeFile(it) }
                    videos[key] = video
                }
                else -> onErrorCallback()
            }
        }
        return MediaPayload(photo, videos)
    }

    /**
     * Loads the whole file into memory, and a read failure such as a missing file propagates out
     * of buildPayload.
     */
    private fun encodeFile(path: String): String = Base64Encoder.encode(File(path).readBytes())

    private companion object {
        private const val CIPHER_SEED = -3551599511938051668L
        private val NAME_BYTES = byteArrayOf()

        // Computed once, when the companion is first initialized.
        val label = decrypt("", 10061)

        // Decodes an obfuscated string through reflectively resolved transform steps.
        private fun decrypt(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val state = CipherState()
            state.key = key
            val mixed = LongArray(chars.size)
            try {
                state.position = 0
                // The loop ends only because the reflected advance call changes state.position.
                while (state.position < chars.size) {
                    val position = state.position
                    val value = transformMethod().invoke(null, chars[position].code, state, state) as Long
                    // Each transformed character is XORed with a fixed mask built from CIPHER_SEED
                    // before it is stored.
                    mixed[position] = value xor (CIPHER_SEED xor 0x77e3debc8dcd6632L)
                    advanceMethod().invoke(null, state, state)
                }
                val result = CharArray(chars.size)
                state.position = 0
                while (state.position < chars.size) {
                    val position = state.position
                    // Converting Long to Int to Char keeps only the low 16 bits of each mixed
                    // value.
                    result[position] = mixed[position].toInt().toChar()
                    advanceMethod().invoke(null, state, state)
                }
                return String(result)
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper so that callers see the underlying error.
                throw e.cause ?: e
            }
        }

        private fun transformMethod(): Method {
            val values = ReflectionCache.values
            // The Method is resolved on first use and then reused from the cache under this fixed
            // key.
            var method = values[-811286927]
            if (method == null) {
                method = (ReflectionCache.loadClass(3115, 61, 33776.toChar()) as Class<*>)
                    .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                values[-811286927] = method
            }
            return method as Method
        }

        private fun advanceMethod(): Method {
            val values = ReflectionCache.values
            var method = values[2103397338]
            if (method == null) {
                method = (ReflectionCache.loadClass(2246, 49, 0.toChar()) as Class<*>)
                    .getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                values[2103397338] = method
            }
            return method as Method
        }

        // Builds the reflected method name from the byte table.
        private fun methodName(first: Int, second: Int, third: Int): String {
            // The length is 1 - second*2, so the call (0,0,0) gives one byte and returns before
            // NAME_BYTES is read; longer names add NAME_BYTES entries starting at index 4 -
            // first*2.
            var value = 121 - third * 4
            val length = 1 - second * 2
            var source = 4 - first * 2
            val bytes = ByteArray(length)
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                if (index == length - 1) {
                    return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                value += NAME_BYTES[source++]
                index++
            }
        }
    }

}
