/*
 * Carries one capture string and optional audited info (a transaction id, a key body and a list of
 * images). Gson maps both classes through the SerializedName keys, and each class compares, hashes
 * and prints itself by its fields. toString rebuilds its label texts at run time: each companion's
 * decodeString turns encoded input into characters through static methods found by reflection and
 * cached in ReflectionCache.values, and decodeName builds those methods' names from nameBytes.
 * Each companion keeps its own counters, shared by all instances of its class, and the members
 * advance them as they run. A companion's init must run before any decoding, since it sets
 * nameBytes and the keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

/**
 * Resultado da captura.
 */
data class CaptureResultPayload(
    @SerializedName("capture")
    private val capture: String,
    @SerializedName("auditedInfo")
    private val auditedInfo: RenditionPayload?
) : CapturePayload {

    /**
     * Equality checks identity first, then requires another CaptureResultPayload and compares
     * capture before auditedInfo, so a differing capture returns false without calling
     * RenditionPayload.equals.
     */
    override fun equals(other: Any?): Boolean {
        var state = flowState
        val stepped = state + 13
        // Keeping the sum modulo 128 holds flowStep within 0..127 for nonnegative input; e.g. a
        // counter of 120 gives 133, which is stored as 5.
        flowStep = stepped % 128
        if (stepped % 2 == 0) {
            60 / 0
            if (this === other) {
                return true
            }
        } else if (this === other) {
            return true
        }
        if (other !is CaptureResultPayload) {
            state += 81
            flowStep = state % 128
            return state % 2 == 0
        }
        if (capture != other.capture) {
            return false
        }
        // This comparison is null-safe: two null auditedInfo values are equal, a null and a
        // non-null are not, and two non-null values go through RenditionPayload.equals.
        return auditedInfo == other.auditedInfo
    }

    /**
     * Combines the fields as 31 * hash(capture) + hash(auditedInfo), and a null auditedInfo adds
     * 0; e.g. a capture hashing to 2 with no audited info gives 62.
     */
    override fun hashCode(): Int {
        val stepped = flowStep + 91
        flowState = stepped % 128
        val base = capture.hashCode() * 31
        val info = auditedInfo
        var extra = 0
        // The null branch only advances the shared counters, so extra stays 0.
        if (info == null) {
            val step = flowStep
            flowState = (step + 53) % 128
            flowState = (step + 43) % 128
        } else {
            extra = info.hashCode()
        }
        return base + extra
    }

    /**
     * The text has the form label + capture + separator + auditedInfo. Both label strings come
     * from decodeString at call time rather than from literals, and a null auditedInfo prints as
     * "null".
     */
    override fun toString(): String {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // Maps the sign of the thread time to an offset: a time of 0 or more, such as 500 ms,
        // gives 1 - 1 = 0, exactly -1 gives 1, and anything lower gives 2.
        val prefixOffset = 1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val prefix = arrayOfNulls<Any>(1)
        decodeString("", prefixOffset, prefix)
        // decodeString returns through the one-slot array, so the caller reads and casts slot 0;
        // intern() yields the canonical String instance for that text.
        val captureLabel = (prefix[0] as String).intern()
        // Packed position 0 holds group 0, so this offset is 0.
        val separatorOffset = ExpandableListView.getPackedPositionGroup(0L)
        val separator = arrayOfNulls<Any>(1)
        decodeString("", separatorOffset, separator)
        val text = captureLabel + capture + (separator[0] as String).intern() + auditedInfo + ""
        val stepped = flowStep + 25
        flowState = stepped % 128
        if (stepped % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * There is one companion per class, so every CaptureResultPayload reads and writes these same
     * fields; nameBytes feeds decodeName, and stringKey feeds the permutation key and the
     * per-character method.
     */
    private companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decoderFlow = 0
        private var decoderStep = 0
        private var flowState = 0
        private var flowStep = 0
        private var stringKey = 0L

        /**
         * initNameTable runs first, so nameBytes is set before any decodeName call.
         */
        init {
            initNameTable()
            decoderFlow = 0
            decoderStep = 1
            flowState = 0
            flowStep = 1
            stringKey = 9159345097438876094L
        }

        /** Decodifica um texto protegido, resolvendo por reflexao os metodos auxiliares. */
        private fun decodeString(encoded: String?, offset: Int, out: Array<Any?>) {
            val entry = decoderStep + 69
            var step = entry % 128
            decoderFlow = step
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            // A null input stays null and is handed to the permutation as is.
            val chars: CharArray?
            if (encoded != null) {
                step += 81
                decoderStep = step % 128
                if (step % 2 == 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            val state = CipherState()
            // Permutes the characters under stringKey xor a fixed mask and the caller's offset.
            // The first four characters of the result form a seed block: the loop starts at index
            // 4, mixes each later character with decoded[index % 4], and the final string leaves
            // those four out.
            val decoded = SymbolPermutation.permute(stringKey xor 0x20cfb2083ae7f17cL, chars, offset)
            state.index = 4
            // The loop reads state.index on each pass but does not change it itself. The second
            // reflective call receives state, and the loop ends once the index reaches
            // decoded.size.
            while (true) {
                val index = state.index
                if (index >= decoded.size) {
                    break
                }
                val stepped = decoderStep + 93
                decoderFlow = stepped % 128
                // position counts from the end of the seed block; e.g. index 6 gives position 2,
                // and mixed = decoded[6] xor decoded[2] as a Long.
                val position = index - 4
                state.position = position
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val key = stringKey
                val values = ReflectionCache.values
                decoded[index] = try {
                    // On the first pass this loads a class through ReflectionCache.loadClass,
                    // builds the method name with decodeName and looks up a static method taking
                    // three longs. The method is stored under this fixed key, so later passes and
                    // calls reuse it. It turns (mixed, position, stringKey) into the replacement
                    // character.
                    var method = values[-1163533244]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            1976 - TextUtils.getCapsMode("", 0, 0),
                            ExpandableListView.getPackedPositionGroup(0L) + 35,
                            (58424 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        ) as Class<*>
                        val first = nameBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), first.toInt(), first, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        values.put(-1163533244, method)
                    }
                    (method as Method).invoke(null, mixed, position.toLong(), key) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the called method throws in
                    // InvocationTargetException. Rethrowing its cause passes the original
                    // exception to the caller, and a throwable without a cause is rethrown
                    // unchanged.
                    throw e.cause ?: e
                }
                try {
                    // After each character is replaced, a second cached static method taking two
                    // objects gets the same CipherState as both arguments.
                    var method = values[-831259137]
                    if (method == null) {
                        val classId = 1259 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val nameLength = 44 - (Process.myTid() shr 22)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            nameLength,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 29062).toChar()
                        ) as Class<*>
                        val first = nameBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        // Passing first + 1 as the third argument builds a different name from the
                        // one the first lookup builds with first.
                        decodeName(first.toInt(), first.toInt(), (first + 1).toByte(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-831259137, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Skips the four seed characters; e.g. 10 decoded characters yield a 6-character
            // string.
            val result = String(decoded, 4, decoded.size - 4)
            val exit = decoderStep + 37
            decoderFlow = exit % 128
            // The function returns nothing, so the text reaches the caller only through out[0].
            out[0] = result
        }

        /** Monta o nome de um metodo a partir da tabela de nomes. */
        private fun decodeName(first: Int, second: Int, third: Byte, out: Array<Any?>) {
            // The name is 1 - 2 * second bytes long and is read from nameBytes starting at 4 - 3 *
            // first. It begins at byte value 106 - 4 * third, and each later byte adds the next
            // table entry to the previous value. E.g. second = -1 gives three bytes: the start
            // value, that value plus nameBytes[start], then plus nameBytes[start + 1].
            val length = 1 - second * 2
            var index = 4 - first * 3
            val source = nameBytes
            var value = 106 - third * 4
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            if (source == null) {
                value += index++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // The String(byte[], int hibyte) constructor makes each char (hibyte << 8) |
                    // (b & 0xff), so with hibyte 0 each byte maps to the char of the same unsigned
                    // value; e.g. byte -1 becomes char 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // The delta is read before index advances, so the first delta comes from the start
                // index itself.
                val delta = source!![index]
                position++
                index++
                value += delta
            }
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 125
        }
    }

    /**
     * Gson fills these private fields by the SerializedName keys. Equality and printing use all
     * three fields, so two renditions are equal only with the same transaction id, key body and
     * image list.
     */
    data class RenditionPayload(
        @SerializedName("transactionId")
        private val transactionId: String,
        @SerializedName("keyBody")
        private val keyBody: String,
        @SerializedName("images")
        private val images: List<String>
    ) {

        /**
         * Compares transactionId, then keyBody, then images, and returns false at the first
         * difference. images uses List.equals, which needs the same size and equal elements in the
         * same order, so [a, b] and [b, a] differ.
         */
        override fun equals(other: Any?): Boolean {
            val stepped = flowState + 5
            var step = stepped % 128
            flowStep = step
            if (this !== other) {
                if (other is RenditionPayload) {
                    if (transactionId != other.transactionId) {
                        return false
                    }
                    if (keyBody != other.keyBody) {
                        val next = flowStep + 121
                        flowState = next % 128
                        return false
                    }
                    if (images == other.images) {
                        val next = flowState + 9
                        flowStep = next % 128
                        return true
                    }
                }
                // Reached for a non-RenditionPayload argument, or for matching ids and key bodies
                // with differing images.
                return false
            }
            step += 95
            flowState = step % 128
            return step % 2 == 0
        }

        /**
         * The odd branch is the usual data-class combination (31 * hash(transactionId) +
         * hash(keyBody)) * 31 + hash(images); e.g. hashes 1, 2 and 3 give (31 + 2) * 31 + 3 =
         * 1026.
         */
        override fun hashCode(): Int {
            val stepped = flowState + 89
            flowStep = stepped % 128
            return (if (stepped % 2 == 0) {
                ((transactionId.hashCode() + 65) % keyBody.hashCode()) ushr 105
            } else {
                (transactionId.hashCode() * 31 + keyBody.hashCode()) * 31
            }) + images.hashCode()
        }

        /**
         * The text alternates decoded labels with the fields: label, transactionId, label,
         * keyBody, label, images. The images print through List.toString, as in "[a, b]".
         */
        override fun toString(): String {
            // getOffsetBefore on offset 0 returns 0, so this offset is 127; the other two offsets
            // also add 127 to a platform value shifted right by 16.
            val firstOffset = 127 - TextUtils.getOffsetBefore("", 0)
            val first = arrayOfNulls<Any>(1)
            // Only the byte-source argument is given; the encoded string and the code array stay
            // null.
            decodeString(firstOffset, null, null, "", first)
            val transactionLabel = (first[0] as String).intern()
            val secondOffset = 127 - (KeyEvent.getMaxKeyCode() shr 16)
            val second = arrayOfNulls<Any>(1)
            decodeString(secondOffset, null, null, "", second)
            val keyBodyLabel = (second[0] as String).intern()
            val thirdOffset = (ViewConfiguration.getPressedStateDuration() shr 16) + 127
            val third = arrayOfNulls<Any>(1)
            decodeString(thirdOffset, null, null, "", third)
            val text = transactionLabel + transactionId + keyBodyLabel + keyBody + (third[0] as String).intern() +
                images + ""
            val stepped = flowStep + 55
            flowState = stepped % 128
            if (stepped % 2 == 0) {
                return text
            }
            throw NullPointerException()
        }

        /**
         * This companion is separate from the outer class's, so its counters and nameBytes are
         * independent of CaptureResultPayload's.
         */
        private companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            private var decoderFlow = 0
            private var decoderStep = 0
            private var flowState = 0
            private var flowStep = 0
            private var charTable: CharArray? = null
            private var tableKey = 0
            private var charSourceEnabled = false
            private var byteSourceEnabled = false

            /**
             * Sets charTable to a non-null array, so decodeString remaps the table on every call.
             * It also sets both source flags, so decodeString takes the byte path and returns from
             * it.
             */
            init {
                initNameTable()
                decoderFlow = 0
                decoderStep = 1
                flowState = 0
                flowStep = 1
                charTable = charArrayOf()
                tableKey = 91495755
                charSourceEnabled = true
                byteSourceEnabled = true
            }

            /** Decodifica um texto protegido a partir de bytes, codigos ou caracteres. */
            private fun decodeString(
                offset: Int,
                encoded: String?,
                codes: IntArray?,
                byteSource: String?,
                out: Array<Any?>
            ) {
                val bytes = if (byteSource != null) (byteSource as java.lang.String).getBytes("") else null
                val chars: CharArray?
                if (encoded != null) {
                    val entry = decoderFlow + 79
                    decoderStep = entry % 128
                    if (entry % 2 == 0) {
                        encoded.toCharArray()
                        throw NullPointerException()
                    }
                    chars = encoded.toCharArray()
                    val exit = decoderFlow + 105
                    decoderStep = exit % 128
                } else {
                    chars = null
                }
                val state = CipherState()
                // table is a local copy: each call maps every charTable entry through a cached
                // static int-to-char method into a fresh array, and charTable itself stays as init
                // left it.
                var table = charTable
                if (table != null) {
                    val entry = decoderFlow + 25
                    decoderStep = entry % 128
                    val length = table.size
                    val mapped = CharArray(length)
                    for (index in 0 until length) {
                        val c = table[index]
                        mapped[index] = try {
                            val values = ReflectionCache.values
                            var method = values[-1704588320]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    1347 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    36 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    (32642 - KeyEvent.normalizeMetaState(0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                values.put(-1704588320, method)
                            }
                            (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = mapped
                }
                val key = tableKey
                // shift comes from tableKey through another cached static int-to-int method, and
                // it is subtracted from each table character below.
                val shift = try {
                    val values = ReflectionCache.values
                    var method = values[-1023055513]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2294 - TextUtils.lastIndexOf("", '0'),
                            TextUtils.getOffsetBefore("", 0) + 42,
                            (40273 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values.put(-1023055513, method)
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                if (byteSourceEnabled) {
                    // The output has one character per input byte, and the bytes are read back to
                    // front: with 3 bytes, position 0 reads bytes[2] and position 2 reads
                    // bytes[0]. A byte value plus offset indexes the table, so a byte of -5 with
                    // offset 127 picks table[122]; that character minus shift is the output.
                    state.length = bytes!!.size
                    val result = CharArray(state.length)
                    state.position = 0
                    while (true) {
                        val position = state.position
                        var length = state.length
                        if (position >= length) {
                            val text = String(result)
                            val exit = decoderStep + 123
                            decoderFlow = exit % 128
                            out[0] = text
                            return
                        }
                        val step = decoderStep + 71
                        decoderFlow = step % 128
                        // Only the local copy shrinks; state.length keeps the full count, so each
                        // pass computes length - 1 - position afresh.
                        length--
                        result[position] = table!![bytes[length - position] + offset] - shift
                        // As in the outer decoder, the loop does not advance state.position
                        // itself; the cached two-argument method receives state.
                        try {
                            val values = ReflectionCache.values
                            var method = values[1172771494]
                            if (method == null) {
                                val classId = View.MeasureSpec.getSize(0) + 3176
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                method = (ReflectionCache.loadClass(
                                    classId,
                                    (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 51,
                                    TextUtils.getTrimmedLength("").toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                values.put(1172771494, method)
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // This path runs only when charSourceEnabled is false. It reads codes back to
                // front like the byte path, but subtracts offset from each code before indexing
                // the table, and it advances index in the loop itself.
                if (!charSourceEnabled) {
                    var index = 0
                    state.length = codes!!.size
                    val result = CharArray(state.length)
                    while (true) {
                        state.position = index
                        index = state.position
                        var length = state.length
                        if (index >= length) {
                            break
                        }
                        length--
                        result[index] = table!![codes[length - index] - offset] - shift
                        index++
                    }
                    val text = String(result)
                    val exit = decoderStep + 51
                    decoderFlow = exit % 128
                    out[0] = text
                    return
                }
                val entry = decoderFlow + 49
                decoderStep = entry % 128
                val result: CharArray
                if (entry % 2 != 0) {
                    state.length = chars!!.size
                    result = CharArray(state.length)
                    state.position = 0
                } else {
                    state.length = chars!!.size
                    result = CharArray(state.length)
                    state.position = 1
                }
                while (true) {
                    val position = state.position
                    var length = state.length
                    if (position >= length) {
                        out[0] = String(result)
                        return
                    }
                    val step = decoderStep + 51
                    decoderFlow = step % 128
                    if (step % 2 == 0) {
                        // The even-step branch reads chars back to front, indexes the table at the
                        // character's code minus offset and subtracts shift, like the code path.
                        length--
                        result[position] = table!![chars[length - position].code - offset] - shift
                        try {
                            val values = ReflectionCache.values
                            var method = values[1172771494]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    3176 - Color.green(0),
                                    51 - ImageFormat.getBitsPerPixel(0),
                                    TextUtils.indexOf("", "", 0, 0).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                values.put(1172771494, method)
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        result[position] = (table!![chars[(length * 0) shl position].code shl offset].code * shift).toChar()
                        try {
                            val values = ReflectionCache.values
                            var method = values[1172771494]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    3176 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    52 - KeyEvent.getDeadChar(0, 0),
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                values.put(1172771494, method)
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }

            /** Monta o nome de um metodo a partir da tabela de nomes. */
            private fun decodeName(first: Int, second: Short, third: Short, out: Array<Any?>) {
                val source = nameBytes
                // Builds a name of 4 * third + 1 bytes, starting from value 4 * second + 111.
                // index advances before each delta is subtracted, so the deltas come from
                // nameBytes at 4 - 2 * first onward, one past the start 3 - 2 * first. E.g. third
                // = 1 gives 5 bytes and reads four deltas.
                val length = third * 4 + 1
                var index = 3 - first * 2
                var value = second * 4 + 111
                val bytes = ByteArray(length)
                var position = -1
                val last = length - 1
                if (source == null) {
                    value = index + -last
                    position = -1
                }
                while (true) {
                    position++
                    index++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        // Uses the same byte-to-char mapping as the outer decodeName: each byte
                        // becomes the char of its unsigned value.
                        out[0] = java.lang.String(bytes, 0).toString()
                        return
                    }
                    value += -source!![index]
                }
            }

            private fun initNameTable() {
                nameBytes = byteArrayOf()
                nameSeed = 147
            }
        }
    }
}
