/*
 * Holds the outcome of a capture as an optional error code plus three optional lists of
 * ReportItem. It exposes that outcome as a nested map through asMap and as text through toString,
 * and gives value-based equals and hashCode. Map keys and text labels are not literals:
 * decryptString builds each one at call time. It runs a 16-round Feistel decryption over packed
 * int blocks, using cipherKey and helper methods looked up by reflection and cached in
 * ReflectionCache.values. asMap, toString, equals, hashCode and toMaps also update the companion
 * counters flowState and flowSeed, reduced modulo 128, so all instances share that state.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * Any of the four fields may be null, and the consumers treat null differently: toMaps turns a
 * null list into an empty list, while toString prints null.
 */
class CaptureReport(
        private val errorCode: Int?,
        private val manualItems: List<ReportItem>?,
        private val systemItems: List<ReportItem>?,
        private val listItems: List<ReportItem>?,
) {
    /**
     * Converts a report list into a read-only list of per-item maps via ReportItem.toMap, keeping
     * order. A null list yields an empty list, so asMap never stores null for the three list
     * entries.
     */
    private fun toMaps(list: List<ReportItem>?) = buildList<Map<String, Any?>> {
        if (list != null) {
            val num = flowSeed + 63
            flowState = num % 128
            val iterator = list.iterator()
            if (num % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            for (element in iterator) {
                add(element.toMap())
            }
            val num2 = flowState + 67
            flowSeed = num2 % 128
        } else {
            val num2 = flowSeed + 103
            flowState = num2 % 128
        }
    }.toList()

    /**
     * mapOf keeps insertion order, so the entries come out as error code, manual, system, then
     * list items, with interned keys.
     */
    fun asMap(): Map<String, Any?> {
        val num = flowSeed + 1
        flowState = num % 128
        val i = num % 2
        // PointF.length(0, 0) is 0, so the first key's length argument is 6 - 0 = 6. The others
        // reduce to 5 because getPackedPositionType(0) is 0, to 4 because a timeout below 65536
        // shifted right by 16 is 0, and to 3 because Color.rgb(0, 0, 0) is -16777216.
        val length = PointF.length(0.0f, 0.0f)
        val map = mapOf<String, Any?>(
                decryptString(intArrayOf(), 6 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).intern() to errorCode,
                decryptString(intArrayOf(), ExpandableListView.getPackedPositionType(0L) + 5).intern() to toMaps(manualItems),
                decryptString(intArrayOf(496526540, 1131792789), (ViewConfiguration.getJumpTapTimeout() shr 16) + 4).intern() to toMaps(systemItems),
                decryptString(intArrayOf(1359418511, -314771840), Color.rgb(0, 0, 0) + 16777219).intern() to toMaps(listItems)
        )
        val num2 = flowState + 93
        flowSeed = num2 % 128
        val i2 = num2 % 2
        return map
    }

    override fun toString(): String {
        // Label lengths reduce to 20, 8, 7 and 6. A touch slop below 256 shifted right by 8 is 0,
        // makeMeasureSpec(0, 0) is 0, and lastIndexOf on an empty string returns -1.
        val prefix = decryptString(intArrayOf(), (ViewConfiguration.getWindowTouchSlop() shr 8) + 20).intern()
        val errorText = errorCode.toString()
        val manualLabel = decryptString(intArrayOf(), 8 - (ViewConfiguration.getJumpTapTimeout() shr 16)).intern()
        val manualText = manualItems.toString()
        val systemLabel = decryptString(intArrayOf(), 7 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern()
        val systemText = systemItems.toString()
        val listLabel = decryptString(intArrayOf(), TextUtils.lastIndexOf("", '0', 0, 0) + 7).intern()
        // Null fields print as null, because Kotlin's toString on a nullable receiver and string
        // concatenation both render null that way; listItems is concatenated directly with the
        // same effect.
        val text = prefix +
                errorText +
                manualLabel +
                manualText +
                systemLabel +
                systemText +
                listLabel +
                listItems +
                ")"
        val num = flowState + 117
        flowSeed = num % 128
        val i = num % 2
        return text
    }

    /**
     * Shared, process-wide state: decryption inputs (cipherKey, nameTable) and the counters the
     * instance methods update.
     */
    companion object {
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0
        private var cipherState = 0
        private var cipherSeed = 1
        private var flowState = 0
        private var flowSeed = 1
        private var cipherKey: IntArray
    init {
        // Fills nameTable before any decryptString call can reach decodeName, which reads it.
        initTables()

        cipherState = 0
        cipherSeed = 1
        flowState = 0
        flowSeed = 1
        cipherKey = intArrayOf()
    }

    private fun initTables() {
        // A non-null table here means decodeName never takes its null branch after the companion
        // has initialised.
        nameTable = byteArrayOf()
        nameTableSeed = 38
    }

    // Decrypts packed string data in two-int blocks; the helper methods are resolved
    // reflectively and cached in ReflectionCache.values.
    private fun decryptString(data: IntArray, length: Int): String {
        // Each call gets fresh scratch: CipherState carries the two 32-bit halves and the block
        // index, block holds the four 16-bit chars of one 64-bit block, and out holds two chars
        // per input int.
        val state = CipherState()
        val block = CharArray(4)
        val out = CharArray(data.size * 2)
        val firstKey = cipherKey
        val transformed = IntArray(firstKey.size)
        val start = cipherSeed + 53
        cipherState = start % 128
        // First pass: every cipherKey word goes through the reflected one-int method into
        // transformed, whose size later fixes how many words are copied into roundKey.
        for (k in firstKey.indices) {
            transformed[k] = try {
                val values = ReflectionCache.values
                var method = values[-414434691]
                // The class and method are resolved on first use and cached under the same int
                // key, so later calls skip loadClass and getMethod. The loadClass arguments depend
                // only on platform values such as getSize(0) being 0 and the sign of uptime.
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val owner = ReflectionCache.loadClass(2211 - View.MeasureSpec.getSize(0),
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 34,
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 6493).toChar()) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                    values.put(-414434691, method)
                }
                (method as Method).invoke(null, firstKey[k]) as Int
            } catch (e: Throwable) {
                // Reflection wraps exceptions from the target in InvocationTargetException, so
                // rethrowing the cause surfaces the original exception; a throwable with no cause
                // is rethrown as is.
                throw e.cause ?: e
            }
        }
        val roundKey = IntArray(transformed.size)
        val sourceKey = cipherKey
        val sourceCopy = IntArray(sourceKey.size)
        var k = 0
        // Second pass over cipherKey through the same cached method. The parity of the shared
        // counter picks the branch, and the branches differ only in how k moves.
        while (k < sourceKey.size) {
            val step = cipherState + 19
            cipherSeed = step % 128
            if (step % 2 == 0) {
                val value = try {
                    val values = ReflectionCache.values
                    var method = values[-414434691]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(2212
                                - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                                35 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (6493 - TextUtils.indexOf("", "", 0, 0)).toChar()) as Class<*>
                        method = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        values.put(-414434691, method)
                    }
                    (method as Method).invoke(null, sourceKey[k]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sourceCopy[k] = value
                k = k ushr 1
            } else {
                val value = try {
                    val values = ReflectionCache.values
                    var method = values[-414434691]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(View.resolveSize(0, 0) + 2211,
                                35 - View.resolveSize(0, 0),
                                (6493 - ExpandableListView.getPackedPositionType(0L)).toChar()) as Class<*>
                        method = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        values.put(-414434691, method)
                    }
                    (method as Method).invoke(null, sourceKey[k]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sourceCopy[k] = value
                k++
            }
        }
        val end = cipherState + 111
        cipherSeed = end % 128
        // transformed.size equals cipherKey.size, so roundKey receives the whole second-pass
        // result.
        System.arraycopy(sourceCopy, 0, roundKey, 0, transformed.size)
        state.index = 0
        // Each pass decrypts one 64-bit block from data[pos] and data[pos + 1], so data needs an
        // even count of ints. Example: 0x12345678 splits into chars 0x1234 and 0x5678, and (0x1234
        // shl 16) + 0x5678 rebuilds 0x12345678 as the half.
        while (state.index < data.size) {
            val step = cipherState + 91
            cipherSeed = step % 128
            val pos = state.index
            block[0] = (data[pos] shr 16).toChar()
            block[1] = data[pos].toChar()
            block[2] = (data[pos + 1] shr 16).toChar()
            block[3] = data[pos + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            BlowfishMath.reverse(roundKey)
            val step2 = cipherSeed + 79
            cipherState = step2 % 128
            // Each round xors the left half with a subkey, passes it through roundFunction,
            // combines it via the reflected four-argument method, then moves right into left and
            // the result into right. Indexes 16 and 17 are read afterwards, so roundKey needs at
            // least 18 words.
            for (round in 0 until 16) {
                state.left = state.left xor roundKey[round]
                val mixed = BlowfishMath.roundFunction(state.left)
                val result = try {
                    val values = ReflectionCache.values
                    var method = values[-264183923]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(Color.red(0) + 2337,
                                38 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (45425 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()) as Class<*>
                        method = owner.getMethod(decodeName(0, 0, 0x39), Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        values.put(-264183923, method)
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
            }
            // Undoes the last round's swap, whitens the halves with roundKey[16] and roundKey[17],
            // and splits each half back into two 16-bit chars, high half first.
            val oldLeft = state.left
            val newLeft = state.right
            state.left = newLeft
            state.right = oldLeft
            val right = oldLeft xor roundKey[16]
            state.right = right
            val left = newLeft xor roundKey[17]
            state.left = left
            block[0] = (left ushr 16).toChar()
            block[1] = left.toChar()
            block[2] = (right ushr 16).toChar()
            block[3] = right.toChar()
            BlowfishMath.reverse(roundKey)
            // Output is placed at twice the int position, matching two chars per int; with pos 2
            // the block fills out[4] to out[7].
            val index = state.index
            out[index * 2] = block[0]
            out[index * 2 + 1] = block[1]
            out[index * 2 + 2] = block[2]
            out[index * 2 + 3] = block[3]
            try {
                val values = ReflectionCache.values
                var method = values[-1207453755]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(2754 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            45 - (ViewConfiguration.getTapTimeout() shr 16),
                            View.combineMeasuredStates(0, 0).toChar()) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, 2), Any::class.java, Any::class.java)
                    values.put(-1207453755, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Keeps only the first length chars, dropping the excess chars of the final block; length
        // must not exceed data.size * 2.
        return String(out, 0, length)
    }

    // Builds a reflective method name from the name table.
    private fun decodeName(count: Int, offset: Byte, seed: Int): String {
        // The first byte is seed + 65, and each later byte adds the next nameTable entry to the
        // running value, reading from index 4 - offset * 3 on. Every call here passes count 0, so
        // size is 1, the loop never runs, and the name is that single byte read as ISO-8859-1.
        val size = count * 4 + 1
        var index = 3 - offset * 3
        val table = nameTable
        var value = seed + 65
        val bytes = ByteArray(size)
        // Only reached if nameTable is null, which initTables prevents.
        if (table == null) {
            value = size + index
        }
        var pos = 0
        bytes[pos] = value.toByte()
        while (pos + 1 != size) {
            index++
            value = table!![index] + value
            pos++
            bytes[pos] = value.toByte()
        }
        return String(bytes, Charsets.ISO_8859_1)
    }

    }

    override fun equals(other: Any?): Boolean {
        val num = flowState + 47
        flowSeed = num % 128
        if (num % 2 == 0) {
            throw NullPointerException()
        }
        // Identity is checked first, then type, then the four fields in declaration order. List ==
        // compares elements and lets two nulls match.
        if (!(this !== other)) {
            return true
        }
        val z = other is CaptureReport
        val capture: CaptureReport
        if (!z) {
            return false
        }
        capture = other as CaptureReport

        if (this.errorCode != capture.errorCode) {
            return false
        }
        if (this.manualItems != capture.manualItems) {
            val num3 = flowState + 121
            flowSeed = num3 % 128
            val i3 = num3 % 2
            return false
        }
        if (this.systemItems != capture.systemItems) {
            val num4 = flowState + 45
            flowSeed = num4 % 128
            val i4 = num4 % 2
            return false
        }
        return this.listItems == capture.listItems
    }

    /**
     * Combines the fields with the usual 31 multiplier, null counting as 0, so equal reports hash
     * equally. Example: errorCode 2 with all lists null gives ((2 * 31) * 31) * 31 = 59582.
     */
    override fun hashCode(): Int {
        val num = flowState + 41
        flowSeed = num % 128
        val i = num % 2
        val l = this.errorCode
        var listHash = 0
        val result = (l?.hashCode() ?: 0) * 31
        val manual = manualItems
        val manualHash: Int
        if (manual != null) {
            manualHash = manual.hashCode()
        } else {
            val num2 = flowState + 69
            flowSeed = num2 % 128
            val i2 = num2 % 2
            manualHash = 0
        }
        val i3 = (result + manualHash) * 31
        val i4 = (i3 + (systemItems?.hashCode() ?: 0)) * 31
        val s = listItems
        if (s != null) {
            listHash = s.hashCode()
        } else {
            val num3 = flowSeed + 17
            flowState = num3 % 128
            val i5 = num3 % 2
        }
        return i4 + listHash
    }

}
