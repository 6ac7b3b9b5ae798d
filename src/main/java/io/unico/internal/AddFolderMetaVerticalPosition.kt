/*
 * Acts as a (MediaCodecInfo) -> Boolean predicate that returns true only for encoder codecs whose
 * supportedTypes contain a MIME string decoded at call time. invoke delegates to the
 * supportedEncoder lambda, which gets that string from decodeString. decodeString calls helper
 * methods found by reflection and cached in ReflectionCache under fixed integer keys, with their
 * names produced by decodeLiteral. All state sits in mutable fields of this object: key fields and
 * byte tables set by the init block, and counters that each call advances modulo 128.
 */
package io.unico.internal

import android.media.AudioTrack
import android.media.MediaCodecInfo
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

internal object AddFolderMetaVerticalPosition : Function1<MediaCodecInfo, Boolean> {

    // Same bits as 0xacd106af1e7b13de
    private const val KEY_MASK = -0x532ef950e184ec22L

    /**
     * Byte table that decodeLiteral subtracts from its running value; it is set by
     * initStringTable.
     */
    private var stringTable: ByteArray? = null
    private var stringTableSeed = 0
    /**
     * cancelKey and displayHintKey feed decodeString's length and index arithmetic, either raw or
     * XORed with KEY_MASK.
     */
    private var cancelKey = 0
    private var displayHintKey = 0
    /**
     * Short table that decodeString reads in place of verticalPositionBytes when that array is
     * null.
     */
    private var performanceTracker: ShortArray? = null
    private var verticalPositionBytes: ByteArray? = null
    private var yKey = 0
    /**
     * Each counter is set as (another counter + constant) % 128, so it stays in 0..127. Its parity
     * picks branches in supportedEncoder and decodeString.
     */
    private var sequenceA = 0
    private var sequenceB = 0
    private var attemptsSettings = 0
    private var drawableState = 0

    /**
     * Runs once, on first access of the object. initStringTable and initKeys must run before any
     * invoke, because decodeString and decodeLiteral read the fields they set.
     */
    init {
        initStringTable()
        sequenceA = 0
        sequenceB = 1
        attemptsSettings = 0
        drawableState = 1
        initKeys()
        // With attemptsSettings at 0, step is 17, so drawableState becomes 17 and the odd step
        // skips the block below.
        val step = attemptsSettings + 17
        drawableState = step % 128
        if (step % 2 == 0) {
            val failure = 75 / 0
        }
    }

    // True when the codec is an encoder that supports the decoded MIME type.
    private val supportedEncoder = fun (mediaCodecInfo: MediaCodecInfo): Boolean {
        // The parity of attemptsSettings + 77 selects the branch. For example, attemptsSettings 0
        // gives 77, which is odd, so the encoder check runs.
        val step = attemptsSettings + 77
        drawableState = step % 128
        if (step % 2 != 0) {
            var z = true
            // A non-encoder returns false without decoding anything.
            if (mediaCodecInfo.isEncoder) {
                drawableState = (attemptsSettings + 43) % 128
                val supportedTypes = mediaCodecInfo.supportedTypes
                val objArr = arrayOfNulls<Any>(1)
                // The calls on zero inputs, such as complexToFraction(0, 0f, 0f).compareTo(0f) and
                // MeasureSpec.getSize(0), evaluate to 0 and leave the base constants unchanged.
                decodeString(449269083 + TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f), (49 + CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)).toByte(), (ViewConfiguration.getTouchSlop() shr 8) - 1762843921, -22 - (ViewConfiguration.getLongPressTimeout() shr 16), View.MeasureSpec.getSize(0).toShort(), objArr)
                if (supportedTypes.contains((objArr[0] as String).intern())) {
                    drawableState = (attemptsSettings + 75) % 128
                } else {
                    z = false
                }
            } else {
                z = false
            }
            // attemptsSettings is recomputed from drawableState, so the next call's parity depends
            // on the path taken here. For a first call on a matching encoder, drawableState ends
            // at 75, so attemptsSettings becomes (75 + 57) % 128 = 4.
            attemptsSettings = (drawableState + 57) % 128
            return z
        }
        mediaCodecInfo.isEncoder
        throw NullPointerException()
    }

    // Decodes an obfuscated string into res[0].
    private fun decodeString(functionId: Int, keyA: Byte, keyB: Int, keyC: Int, keyD: Short, res: Array<Any?>) {
        // codeValue carries index, count and the previous and current chars through decoding, and
        // sb collects the output.
        val codeValue = CipherState()
        val sb = StringBuilder()
        val cancelSnapshot = cancelKey
        var value: Int
        try {
            // Each helper is looked up once and cached in ReflectionCache.values under a fixed
            // key. Its class comes from ReflectionCache.loadClass and its method name from
            // decodeLiteral.
            var method = ReflectionCache.values.get(1254337234)
            if (method == null) {
                val cls = ReflectionCache.loadClass(2914 + AudioTrack.getMaxVolume().compareTo(0.0f), TextUtils.indexOf("", "", 0).toChar(), 38 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeLiteral(0, 0, 3, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.values.put(1254337234, method)
            }
            // The helper's int result is the number of characters to produce, and -1 means that
            // number must be read from a table.
            value = (method as Method).invoke(null, keyC, cancelSnapshot) as Int
        } catch (c: Throwable) {
            // Method.invoke wraps a helper's exception in InvocationTargetException, so rethrowing
            // the cause surfaces the helper's own exception.
            throw c.cause ?: c
        }
        // Table mode also adds 1 to the starting index further down.
        val fromTable = value == -1
        if (fromTable) {
            // A copy of verticalPositionBytes is passed byte by byte through another cached
            // helper. Only the copy changes, and it is used only for the null test below.
            var bytes = verticalPositionBytes
            if (bytes != null) {
                val length = bytes.size
                val decoded = ByteArray(length)
                for (i in 0 until length) {
                    val b1 = bytes[i]
                    val byteValue: Byte
                    try {
                        var method = ReflectionCache.values.get(393966906)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass((ViewConfiguration.getWindowTouchSlop() shr 8) + 1577, TypedValue.complexToFloat(0).compareTo(0.0f).toChar(), View.resolveSize(0, 0) + 67) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(0, 0, 2, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values.put(393966906, method)
                        }
                        byteValue = (method as Method).invoke(null, b1.toInt()) as Byte
                    } catch (c: Throwable) {
                        throw c.cause ?: c
                    }
                    decoded[i] = byteValue
                }
                bytes = decoded
            }
            if (bytes != null) {
                val original = verticalPositionBytes
                val displayHintSnapshot = displayHintKey
                val tableIndex: Int
                try {
                    var method = ReflectionCache.values.get(1254337234)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(2915 - ((android.os.Process.getThreadPriority(0) + 20) shr 6), (ViewConfiguration.getScrollBarSize() shr 8).toChar(), 38 - TextUtils.getOffsetAfter("", 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(0, 0, 3, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.values.put(1254337234, method)
                    }
                    // This helper maps keyB and displayHintKey to the position in the unmodified
                    // table that holds the length.
                    tableIndex = (method as Method).invoke(null, keyB, displayHintSnapshot) as Int
                } catch (c: Throwable) {
                    throw c.cause ?: c
                }
                // The length is the table byte XOR the mask, narrowed to a byte, plus masked
                // cancelKey, narrowed again to a signed byte. It therefore lies in -128..127, and
                // only positive results produce text.
                value = ((original!![tableIndex].toLong() xor KEY_MASK).toInt().toByte() + (cancelKey.toLong() xor KEY_MASK).toInt()).toByte().toInt()
            } else {
                // Without a byte table, the length comes from performanceTracker at keyB offset by
                // the masked displayHintKey, narrowed to a short.
                value = ((performanceTracker!![keyB + (displayHintKey.toLong() xor KEY_MASK).toInt()].toLong() xor KEY_MASK).toInt().toShort() + (cancelKey.toLong() xor KEY_MASK).toInt()).toShort().toInt()
            }
        }
        // A zero or negative length skips decoding, so res[0] gets an empty string.
        if (value > 0) {
            sequenceB = (sequenceA + 111) % 128
            // The start index is keyB + value - 2 + masked displayHintKey, plus 1 in table mode.
            // For example, keyB 10, value 4 and a masked offset of 0 start at 12, or 13 in table
            // mode. The loop then reads downward.
            codeValue.index = keyB + value - 2 + (displayHintKey.toLong() xor KEY_MASK).toInt() + (if (fromTable) 1 else 0)
            val ySnapshot = yKey
            val target: Any?
            try {
                var method = ReflectionCache.values.get(2050661403)
                if (method == null) {
                    val cls = ReflectionCache.loadClass((ViewConfiguration.getJumpTapTimeout() shr 16) + 1076, (28929 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(), 51 - TextUtils.lastIndexOf("", '0', 0)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(0, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java)
                    ReflectionCache.values.put(2050661403, method)
                }
                // This helper gets codeValue, functionId, the yKey snapshot and sb. Its result is
                // cast to StringBuilder and receives codeValue.current as the first output
                // character.
                target = (method as Method).invoke(null, codeValue, functionId, ySnapshot, sb)
            } catch (c: Throwable) {
                throw c.cause ?: c
            }
            (target as StringBuilder).append(codeValue.current)
            codeValue.previous = codeValue.current
            // The XOR-decoded copy only decides useBytes; the loop below reads the raw
            // verticalPositionBytes and applies the mask itself.
            var bytes = verticalPositionBytes
            if (bytes != null) {
                sequenceB = (sequenceA + 87) % 128
                val length = bytes.size
                val decoded = ByteArray(length)
                for (i in 0 until length) {
                    decoded[i] = (bytes[i].toLong() xor KEY_MASK).toInt().toByte()
                }
                bytes = decoded
            }
            val useBytes: Boolean
            if (bytes != null) {
                useBytes = true
            } else {
                sequenceB = (sequenceA + 85) % 128
                useBytes = false
            }
            // count starts at 1 because one character is already written, so the loop adds value -
            // 1 more. For example, value 4 gives three iterations.
            codeValue.count = 1
            while (codeValue.count < value) {
                if (useBytes) {
                    // Parity of sequenceB + 83 picks the formula for each character. On an even
                    // step, the next char is the previous char plus ((masked byte + keyD) as byte)
                    // XOR keyA, with index moving down.
                    val step = sequenceB + 83
                    sequenceA = step % 128
                    val next: Int
                    if (step % 2 == 0) {
                        val b1 = (verticalPositionBytes!![codeValue.index--].toLong() xor KEY_MASK).toInt().toByte()
                        next = codeValue.previous.code + ((b1 + keyD).toByte().toInt() xor keyA.toInt())
                    } else {
                        val table = verticalPositionBytes
                        val current = codeValue.index
                        codeValue.index = current shl 1
                        val b1 = (table!![current] + KEY_MASK).toInt().toByte()
                        next = codeValue.previous.code % ((b1.toInt() shl keyD.toInt()).toByte().toInt() xor keyA.toInt())
                    }
                    codeValue.current = next.toChar()
                } else {
                    // On the short-table path, each char is the previous char plus ((masked short
                    // + keyD) as short) XOR keyA, read downward.
                    val s1 = (performanceTracker!![codeValue.index--].toLong() xor KEY_MASK).toInt().toShort()
                    codeValue.current = (codeValue.previous + ((s1 + keyD).toShort().toInt() xor keyA.toInt())).toChar()
                }
                sb.append(codeValue.current)
                // Each character is derived from the one before it, so previous must be updated
                // after every append.
                codeValue.previous = codeValue.current
                codeValue.count++
            }
        }
        // res[0] is written on every path that returns normally.
        res[0] = sb.toString()
    }

    private fun initKeys() {
        // These fixed values are the keys decodeString reads. A non-null empty
        // verticalPositionBytes selects the byte-table paths over performanceTracker.
        displayHintKey = 2003422927
        cancelKey = 511382465
        yKey = -79454011
        verticalPositionBytes = byteArrayOf()
    }

    override fun invoke(mediaCodecInfo: MediaCodecInfo): Boolean {
        // drawableState is advanced around the check, but the result comes only from
        // supportedEncoder.
        drawableState = (attemptsSettings + 39) % 128
        val result = supportedEncoder(mediaCodecInfo)
        drawableState = (attemptsSettings + 95) % 128
        return result
    }

    // Decodes a short literal from the string table into res[0].
    private fun decodeLiteral(offset: Short, length: Short, base: Short, res: Array<Any?>) {
        // The output has 1 - 2 * length bytes. Every call here passes length 0, which gives one
        // byte whose value is 106 - base.
        var value = 106 - base
        val table = stringTable
        var index = 3 - offset * 2
        val size = 1 - length * 2
        val bArr2 = ByteArray(size)
        val last = size - 1
        var position = 0
        // When stringTable is null, the first byte becomes index minus that value.
        if (table == null) {
            value = index + -value
        }
        while (true) {
            bArr2[position] = value.toByte()
            index++
            val next = position + 1
            // The loop ends when position reaches last, so the table is read only for outputs
            // longer than one byte.
            if (position == last) {
                res[0] = String(bArr2, Charsets.ISO_8859_1)
                return
            }
            // Each further byte is the running value minus the next table byte, reading forward
            // from 4 - 2 * offset.
            val b = table!![index]
            position = next
            value += -b
        }
    }

    private fun initStringTable() {
        // decodeLiteral reads this table only when it produces more than one byte.
        stringTable = byteArrayOf()
        stringTableSeed = 52
    }
}
