/*
 * Receives the result of a media3 Transformer export and resumes a suspended coroutine with the
 * media to use next. On completion it logs the input and output file sizes. It then resumes with a
 * new video pointing at the output file, or with the original media when the output is missing or
 * empty. On error it logs the stack trace and resumes with the original media. The log texts come
 * from the companion's decode, which builds strings from character tables and from methods found
 * by reflection and cached in ReflectionCache. Each callback resumes the continuation, so an
 * instance serves one export; resuming the same continuation twice throws.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag
import java.io.File
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * media is the source that was exported, output is the file the Transformer writes to, and
 * continuation is the caller suspended until one of the two callbacks runs.
 */
class FrameDropListener internal constructor(
    private val media: OzAbstractMedia,
    private val output: File,
    private val continuation: Continuation<OzAbstractMedia>,
) : Transformer.Listener {
    /**
     * Builds three log fragments with decode, each returned through a one-element array used as an
     * out-parameter, then picks the result media from the state of the output file.
     */
    override fun onCompleted(composition: Composition, result: ExportResult) {
        super.onCompleted(composition, result)
        val tag = arrayOfNulls<Any>(1)
        decode(null, null, 127 - Gravity.getAbsoluteGravity(0, 0), "", tag)
        // intern() returns the pooled instance of the decoded text, so repeated completions share
        // one String object for it.
        val tagText = (tag[0] as String).intern()
        val label = arrayOfNulls<Any>(1)
        decode(null, null, 127 - (ViewConfiguration.getTapTimeout() shr 16), "", label)
        val labelText = (label[0] as String).intern()
        // The source size is read after the export, and the log message is label, source size,
        // separator and output size concatenated in that order.
        val sizeBefore = media.getMediaFile().length()
        val complexToFloat = TypedValue.complexToFloat(0)
        val separator = arrayOfNulls<Any>(1)
        decode(
            null, null, 127 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
            "", separator
        )
        EventLogger.log(tagText, labelText + sizeBefore + (separator[0] as String).intern() + output.length())
        // A zero-length output counts as a failed export; for example output.length() == 0 resumes
        // with media unchanged. Otherwise the new video reuses the source tag, falling back to the
        // Blank tag when it is null, and carries over the source's additionalTags.
        val resultMedia = if (output.exists() && output.length() != 0L) OzAbstractMedia.OzVideo(
            media.tag ?: OzMediaTag.Blank,
            output.absolutePath,
            media.additionalTags
        )
        else media
        // Hands resultMedia to the code awaiting the export; from there it continues with either
        // the new video or the source.
        continuation.resume(resultMedia)
    }

    /**
     * On failure the caller still receives a value, the original media, so the export error never
     * reaches it as an exception; only the logged stack trace records it.
     */
    override fun onError(
        composition: Composition,
        result: ExportResult,
        exception: ExportException,
    ) {
        flowCounter = (flowState + 77) % 128
        super.onError(composition, result, exception)
        EventLogger.logError(exception.stackTraceToString())
        continuation.resume(media)
        val next = flowCounter + 63
        flowState = next % 128
        if (next % 2 == 0) {
            55 / 0
        }
    }

    /**
     * State here is shared by every listener instance and is set up once, when the class is
     * initialized.
     */
    companion object {
        /**
         * Byte table read by decodeName, where each byte read is added to a running value.
         */
        private var nameTable: ByteArray? = null
        private var nameTableKey: Int = 0
        private var decodeCounter: Int = 0
        private var decodeState: Int = 0
        private var flowCounter: Int = 0
        private var flowState: Int = 0
        /**
         * readChars and readBytes choose which input decode reads; init sets both to true, so the
         * byte path runs and returns before the others are reached.
         */
        private var readChars: Boolean = false
        private var readBytes: Boolean = false
        /**
         * charKey is passed through the cached reflective key method, and the result is subtracted
         * from every char looked up in the table.
         */
        private var charKey: Int = 0
        /**
         * charTable is first mapped char by char through a cached reflective method, then indexed
         * by the input values.
         */
        private var charTable: CharArray? = null

        init {
            initNameTable()
            decodeCounter = 0
            decodeState = 1
            flowCounter = 0
            flowState = 1
            readChars = true
            readBytes = true
            charKey = -1725735274
            charTable = charArrayOf()
        }

        // Decodes an obfuscated string by looking its characters up in the character table.
        private fun decode(chars: String?, indices: IntArray?, shift: Int, encoded: String?, out: Array<Any?>) {
            // decode fills out[0] from one of three inputs: the bytes of encoded when readBytes is
            // set, else the chars of chars when readChars is set, else indices. Each path walks
            // its input from the end, so result[i] comes from input[last - i]; for an input of
            // length 3, result[0] uses input[2] and result[2] uses input[0]. Each value is offset
            // by shift, used as an index into the mapped table, and the key is subtracted from the
            // char found there.
            decodeState = (decodeCounter + 79) % 128
            val bytes = if (encoded != null) encoded.toByteArray(charset("")) else null
            val source: CharArray?
            if (chars != null) {
                val next = decodeState + 19
                decodeCounter = next % 128
                if (next % 2 != 0) {
                    source = chars.toCharArray()
                    24 / 0
                } else {
                    source = chars.toCharArray()
                }
            } else {
                source = null
            }
            // range holds the loop length and index; the byte and char loops end only once the
            // cached method called with range has moved range.index up to range.length.
            val range = CipherState()
            var table = charTable
            try {
                if (table != null) {
                    val size = table.size
                    val decoded = CharArray(size)
                    for (index in 0 until size) {
                        val c = table[index]
                        val methods = ReflectionCache.values
                        var convert = methods[1036329534]
                        // Reflective methods are looked up once and stored in
                        // ReflectionCache.values under fixed integer keys, so later calls skip
                        // class loading and getMethod.
                        if (convert == null) {
                            val type = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionType(0L) + 469,
                                (19882 - Color.alpha(0)).toChar(),
                                31 - Color.red(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            convert = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[1036329534] = convert
                        }
                        decoded[index] = (convert as Method).invoke(null, c.code) as Char
                    }
                    table = decoded
                }
                val methods = ReflectionCache.values
                var keyMethod = methods[478997819]
                if (keyMethod == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    keyMethod = (ReflectionCache.loadClass(
                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 33,
                        ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 55
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    methods[478997819] = keyMethod
                }
                // key is computed once per call and applied to every output char.
                val key = (keyMethod as Method).invoke(null, charKey) as Int
                if (readBytes) {
                    range.length = bytes!!.size
                    val result = CharArray(range.length)
                    range.index = 0
                    while (range.index < range.length) {
                        val index = range.index
                        val last = range.length - 1
                        // Here the table index is the byte value plus shift; bytes are signed, so
                        // a byte above 127 lowers the index instead of raising it.
                        result[index] = (table!![bytes[last - index] + shift].code - key).toChar()
                        var advance = methods[728939344]
                        if (advance == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            advance = (ReflectionCache.loadClass(
                                KeyEvent.getDeadChar(0, 0) + 200,
                                (zoomControlsTimeout.compareTo(0L) - 1).toChar(),
                                44 - Drawable.resolveOpacity(0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[728939344] = advance
                        }
                        (advance as Method).invoke(null, range, range)
                    }
                    out[0] = String(result)
                    return
                }
                if (readChars) {
                    val next = decodeCounter + 93
                    decodeState = next % 128
                    val result: CharArray
                    // The counter's parity picks the start index: starting at 1 leaves result[0]
                    // as the zero char, while starting at 0 fills every slot.
                    if (next % 2 == 0) {
                        range.length = source!!.size
                        result = CharArray(range.length)
                        range.index = 1
                    } else {
                        range.length = source!!.size
                        result = CharArray(range.length)
                        range.index = 0
                    }
                    while (range.index < range.length) {
                        val index = range.index
                        val last = range.length - 1
                        // The char path subtracts shift from the char code, where the byte path
                        // adds it.
                        result[index] = (table!![source[last - index].code - shift].code - key).toChar()
                        var advance = methods[728939344]
                        if (advance == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            advance = (ReflectionCache.loadClass(
                                elapsedRealtimeNanos.compareTo(0L) + 199,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                44 - View.resolveSizeAndState(0, 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[728939344] = advance
                        }
                        (advance as Method).invoke(null, range, range)
                    }
                    out[0] = String(result)
                    return
                }
                range.length = indices!!.size
                val result = CharArray(range.length)
                range.index = 0
                val next = decodeState + 15
                decodeCounter = next % 128
                // Unlike the two loops above, this one advances range.index itself instead of
                // relying on a reflective call.
                while (range.index < range.length) {
                    val index = range.index
                    val last = range.length - 1
                    result[index] = (table!![indices[last - index] - shift].code - key).toChar()
                    range.index = index + 1
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Writes a string of 1 - extra * 2 bytes into out[0], decoded as ISO-8859-1 so each byte
         * becomes one char. The first byte comes from seed and each later byte adds the next
         * nameTable byte to the running value. decode calls it with extra = 0, so the string has
         * one byte and the loop returns before reading nameTable.
         */
        private fun decodeName(base: Short, seed: Short, extra: Short, out: Array<Any?>) {
            var position = 4 - base * 3
            var value = seed * 4 + 67
            val size = 1 - extra * 2
            val table = nameTable
            val bytes = ByteArray(size)
            val last = size - 1
            // When nameTable is null, the start value absorbs the position and the read position
            // moves one ahead.
            if (table == null) {
                val nextPosition = position + 1
                value = position + value
                position = nextPosition
            }
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val b = table!![position]
                position++
                value = b + value
            }
        }

        /**
         * Runs first in init so decodeName finds nameTable already assigned.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableKey = 40
        }
    }
}
