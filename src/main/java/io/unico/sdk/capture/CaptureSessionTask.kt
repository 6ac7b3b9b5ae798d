/*
 * Runs one capture session step as a suspendable function: it asks the owner's session repository
 * about the request key, then either opens a session with the returned data or stores the error
 * and pushes a matching prepare status into the owner's config. The companion keeps shared mutable
 * counters and two private string decoders. The decoders run characters through helper methods
 * looked up by reflection and cached in ReflectionCache.values. Each decoder call shares one
 * CipherState across two passes, and its loops end only when those helpers move state.index past
 * the last character.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing suspend (CoroutineScope) -> Unit lets an instance be passed straight to anything
 * expecting a coroutine block; the scope argument itself is never read.
 */
internal class CaptureSessionTask(
    private val owner: CaptureController,
    private val requestKey: String,
    private val sessionKey: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The counters are always reduced modulo 128, so they stay in 0..127; for example
        // stateIndex 1 plus 79 gives stateCounter 80.
        val entry = stateIndex + 79
        stateCounter = entry % 128
        owner.statusTracker.onStart()
        val result = owner.sessionRepository.fetch(requestKey)
        // A null data part is treated as failure, and the error part is kept on the owner so later
        // code can inspect it.
        if (SessionResults.dataOf(result) == null) {
            owner.lastError = SessionResults.errorOf(result)
            val config = owner.configJson
            val code = SessionResults.errorOf(result).errorCode()
            val statusCode: Int
            // A missing error code falls back to PrepareStatus.DEFAULT, so the config still
            // receives a status.
            if (code == null) {
                statusCode = PrepareStatus.DEFAULT.code
            } else {
                statusCode = code
                val next = stateCounter + 41
                stateIndex = next % 128
            }
            config.updateStatus(PrepareStatus.fromCode(statusCode))
        } else {
            val next = stateIndex + 5
            stateCounter = next % 128
            // The cast assumes a successful result carries SessionData; any other type would throw
            // ClassCastException here.
            val data = SessionResults.dataOf(result)!! as SessionData
            owner.openSession(sessionKey, requestKey, data)
        }
    }

    companion object {
        private var cursorA = 0
        private var cursorB = 1
        private var encodedTable: ByteArray? = byteArrayOf()
        private var keySeed: Long = 9101210914657414513L
        private var stateCounter = 0
        private var stateIndex = 1
        private val tableSeed = 157

        // Builds a reflective method name from the encoded table.
        private fun decodeName(start: Int, offset: Byte, base: Byte, out: Array<Any?>) {
            // The output length is 1 - start * 3, so start 0 gives a single byte, and the loop
            // writes it and returns before reading the table. Longer outputs add the next table
            // byte to the running value at each position.
            var tableIndex = 4 - offset * 2
            var value = base * 4 + 0x79
            val table = encodedTable
            val size = 1 - start * 3
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            if (table == null) {
                tableIndex++
                position = 0
                value = last + value
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // The String(byte[], int hibyte) constructor with high byte 0 maps each byte
                    // to exactly one char.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                val next = table!![tableIndex]
                tableIndex++
                value = next + value
            }
        }

        // Decodes an obfuscated string; each character goes through reflectively resolved helpers.
        private fun decodeString(source: String?, key: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (source == null) {
                chars = null
            } else {
                chars = source.toCharArray()
                val next = cursorB + 85
                cursorA = next % 128
            }
            val state = CipherState()
            state.key = key
            // A null source leaves chars null, so this line throws NullPointerException before any
            // decoding.
            val length = chars!!.size
            val encoded = LongArray(length)
            state.index = 0
            val step = cursorA + 89
            cursorB = step % 128

            while (state.index < chars.size) {
                val current = chars[state.index]
                val values = ReflectionCache.values
                val decoded: Long
                try {
                    // The Method is resolved once and cached under a fixed key, so later
                    // characters and later calls skip the reflective lookup.
                    var transform = values[-811286927]
                    if (transform == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val classId = 3116 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                        val classSize = -16777155 - Color.rgb(0, 0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val classTag = (33777 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                        transform = (ReflectionCache.loadClass(classId, classSize, classTag) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        values[-811286927] = transform
                    }
                    decoded = (transform as Method).invoke(null, current.code, state, state) as Long
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps reflection's wrapper, so callers see the
                    // helper's own exception.
                    throw e.cause ?: e
                }
                // Each transformed value is masked with keySeed XOR a constant before it is stored
                // for the second pass.
                encoded[state.index] = decoded xor (keySeed xor 0x77e3debc8dcd6632L)
                try {
                    var advance = values[2103397338]
                    if (advance == null) {
                        val helperClass = ReflectionCache.loadClass(
                            2245 - ImageFormat.getBitsPerPixel(0),
                            49 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            ExpandableListView.getPackedPositionGroup(0L).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero, zero, name)
                        advance = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The second pass restarts the shared state's index at zero and advances it through
            // the same cached helper as the first pass.
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                // toInt().toChar() keeps only the low 16 bits of each stored value.
                result[position] = encoded[position].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var advance = values[2103397338]
                    if (advance == null) {
                        val helperClass = ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 2246,
                            TextUtils.lastIndexOf("", '0') + 50,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero, zero, name)
                        advance = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result goes back through the out array's first slot rather than as a return
            // value, matching decodeName.
            out[0] = String(result)
        }
    }
}
