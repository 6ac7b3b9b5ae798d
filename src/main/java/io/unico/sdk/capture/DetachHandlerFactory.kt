/*
 * Supplies a DetachHandler built over the GestureExclusionSource registered in ServiceLocator
 * under a qualifier that decryptString produces at run time. A missing source throws
 * NotImplementedError with the type name and another decoded suffix. init fills the byte table,
 * key table and input flags first. decryptString maps key-table characters and a key offset
 * through reflectively loaded helpers cached in ReflectionCache.values. It then rebuilds text from
 * bytes, int codes or chars, and the parity of the cipher counters picks branches along the way.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object DetachHandlerFactory : () -> DetachHandler {
    /**
     * Byte table read by decodeName; init sets it before invoke can run, so decodeName's null
     * branch does not arise after init.
     */
    private var encodedBytes: ByteArray? = null
    private var decodeSeed: Int = 0
    /**
     * Key table whose characters decryptString maps one by one through a reflected helper before
     * indexing into the mapped copy.
     */
    private var keyTable: CharArray? = null
    /**
     * These flags pick decryptString's input path: byteInputEnabled takes the byte path, and
     * charInputEnabled false takes the int-code path; init sets both true.
     */
    private var byteInputEnabled: Boolean = false
    private var keyOffsetSeed: Int = 0
    private var charInputEnabled: Boolean = false
    /**
     * cipherCounter and cipherCounterAlt update each other modulo 128 inside decryptString, and
     * the parity of their sums picks between branches there.
     */
    private var cipherCounter: Int = 0
    private var cipherCounterAlt: Int = 1
    private var invokeCounter: Int = 0
    private var invokeCounterAlt: Int = 1

    /**
     * Kotlin runs this once, on first access of the object, so the tables are set before invoke or
     * createDetachHandler run.
     */
    init {
        initEncodedBytes()
        initKeyTables()
        // Starting from invokeCounter 0, this sets invokeCounterAlt to 99.
        val step = invokeCounter + 99
        invokeCounterAlt = step % 128
    }

    override fun invoke(): DetachHandler {
        // Example from init's values: invokeCounterAlt 99 gives invokeCounter 126, then 126 + 51 =
        // 177 gives invokeCounterAlt 49.
        val step = invokeCounterAlt + 27
        invokeCounter = step % 128
        val detach = createDetachHandler()
        val step2 = invokeCounter + 51
        invokeCounterAlt = step2 % 128
        return detach
    }

    fun createDetachHandler(): DetachHandler {
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        // getPackedPositionForGroup(0) gives 0, so the sign term is 0 and seed is 127.
        val seed = 127 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
        // chars and codes are null and a byte source is given, so with the init flags the byte
        // path produces the qualifier, which is interned before the lookup.
        val qualifier = decryptString(seed, null, null, "").intern()
        val source = ServiceLocator.resolveNamed(GestureExclusionSource::class, qualifier)
        // A non-null result is cast to GestureExclusionSource, so a registration of another type
        // fails with ClassCastException.
        if (source != null) {
            return DetachHandler(source as GestureExclusionSource)
        }
        val simpleName = GestureExclusionSource::class.simpleName
        // Color.argb(0, 0, 0, 0) is 0, so the message suffix is decoded with the same offset, 127,
        // as the qualifier.
        val messageSeed = Color.argb(0, 0, 0, 0) + 127
        val message = simpleName + decryptString(messageSeed, null, null, "").intern()
        throw NotImplementedError(message)
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        decodeSeed = 253
    }

    private fun initKeyTables() {
        keyTable = charArrayOf()
        keyOffsetSeed = 91495550
        charInputEnabled = true
        byteInputEnabled = true
    }

    // Decodes an obfuscated string from bytes, int codes or chars, depending on the enabled input mode.
    private fun decryptString(offset: Int, chars: String?, codes: IntArray?, byteSource: String?): String {
        val bytes: ByteArray? = if (byteSource != null) (byteSource as java.lang.String).getBytes("") else null
        val input: CharArray? = if (chars != null) {
            val step = cipherCounterAlt + 43
            cipherCounter = step % 128
            chars.toCharArray()
        } else {
            null
        }
        // cursor carries index and length between this method and the reflected advance helper.
        val cursor = CipherState()
        var table: CharArray? = keyTable
        if (table != null) {
            val step = cipherCounter + 77
            cipherCounterAlt = step % 128
            val decodedTable: CharArray
            val length: Int
            // Both branches allocate a table of the same size, so the parity only moves the
            // counter state.
            if (step % 2 == 0) {
                length = table.size
                decodedTable = CharArray(length)
            } else {
                length = table.size
                decodedTable = CharArray(length)
            }
            var position = 0
            // Each key-table character is replaced by the Char a reflected helper returns for its
            // code; the helper is cached under its own key after the first lookup.
            while (position < length) {
                val current = table[position]
                val decoded: Char = try {
                    val values = ReflectionCache.values
                    var method = values[-1704588320]
                    if (method == null) {
                        val loaded = ReflectionCache.loadClass(
                            1347 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            35 - TextUtils.indexOf("", '0', 0, 0),
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 32642).toChar()
                        ) as Class<*>
                        // decodeName(0, 0, 0) yields a one-byte method name; the keyOffset lookup
                        // below uses decodeName(0, 0, 1), another one-byte name.
                        val name = decodeName(0, 0, 0)
                        method = loaded.getMethod(name, Int::class.javaPrimitiveType)
                        values[-1704588320] = method
                    }
                    (method as Method).invoke(null, current.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedTable[position] = decoded
                position++
                val step2 = cipherCounter + 81
                cipherCounterAlt = step2 % 128
            }
            table = decodedTable
        }
        val offsetSeed = keyOffsetSeed
        // keyOffset is a reflected helper's result for keyOffsetSeed, and it is subtracted from
        // every table character the byte and int-code paths produce.
        val keyOffset: Int = try {
            val values = ReflectionCache.values
            var method = values[-1023055513]
            if (method == null) {
                val classIndex = TextUtils.indexOf("", '0', 0) + 2296
                val classLength = (KeyEvent.getMaxKeyCode() shr 16) + 42
                val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val loaded = ReflectionCache.loadClass(
                    classIndex,
                    classLength,
                    ((if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 40273).toChar()
                ) as Class<*>
                val name = decodeName(0, 0, 1)
                method = loaded.getMethod(name, Int::class.javaPrimitiveType)
                values[-1023055513] = method
            }
            (method as Method).invoke(null, offsetSeed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The byte path fills result from the back of bytes: each byte plus offset picks a table
        // entry, from which keyOffset is subtracted. For example, with length 4 and index 0 it
        // reads bytes[3].
        if (byteInputEnabled) {
            cursor.length = bytes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var remaining = cursor.length
                if (index >= remaining) {
                    return String(result)
                }
                remaining--
                result[index] = (table!![bytes[remaining - index] + offset].code - keyOffset).toChar()
                // Only the reflected helper advances cursor here; the loop returns once
                // cursor.index reaches cursor.length.
                try {
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3176,
                            52 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (-1 - Process.getGidForName("")).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // The int-code path runs only when the byte path is off and charInputEnabled is false:
        // codes are read in reverse, offset is subtracted, and the loop advances the index itself.
        if (!charInputEnabled) {
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            var index = 0
            while (true) {
                cursor.index = index
                index = cursor.index
                var remaining = cursor.length
                if (index >= remaining) {
                    break
                }
                remaining--
                result[index] = (table!![codes[remaining - index] - offset].code - keyOffset).toChar()
                index++
            }
            return String(result)
        }
        // On the char path, the parity of cipherCounter + 23 decides whether result filling starts
        // at index 0 or 1; both branches allocate the input's length.
        val step = cipherCounter + 23
        cipherCounterAlt = step % 128
        val result: CharArray
        val start: Int
        if (step % 2 == 0) {
            cursor.length = input!!.size
            result = CharArray(cursor.length)
            start = 1
        } else {
            cursor.length = input!!.size
            result = CharArray(cursor.length)
            start = 0
        }
        cursor.index = start
        while (true) {
            val index = cursor.index
            var remaining = cursor.length
            if (index >= remaining) {
                return String(result)
            }
            val step2 = cipherCounterAlt + 71
            cipherCounter = step2 % 128
            if (step2 % 2 != 0) {
                result[index] = (table!![input[remaining % 1 / index].code % offset].code shl keyOffset).toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val classIndex = 3176 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        val classLength = 51 - ExpandableListView.getPackedPositionChild(0L)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        method = (ReflectionCache.loadClass(
                            classIndex,
                            classLength,
                            (1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // Even-parity steps read input in reverse, subtract offset, index the table and
                // subtract keyOffset, as the byte path does.
                remaining--
                result[index] = (table!![input[remaining - index].code - offset].code - keyOffset).toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        val classIndex = TextUtils.lastIndexOf("", '0') + 3177
                        val classLength = 52 - View.resolveSize(0, 0)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        method = (ReflectionCache.loadClass(
                            classIndex,
                            classLength,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    // Builds a reflective member name from the encoded byte table.
    private fun decodeName(positionKey: Int, lengthKey: Int, base: Int): String {
        // With positionKey and lengthKey 0, length is 1 and value starts at base * 4 + 111, so the
        // loop writes one byte and returns without reading source.
        var position = 3 - positionKey * 2
        val length = 1 - lengthKey * 2
        var value = base * 4 + 111
        val source = encodedBytes
        val result = ByteArray(length)
        val last = length - 1
        var index = 0
        // A null source shifts value by the starting position 3 before the first write.
        if (source == null) {
            value = position + value
        }
        while (true) {
            position++
            result[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // The bytes are decoded as ISO-8859-1, so each byte maps to the char of the same
                // unsigned value.
                return String(result, Charsets.ISO_8859_1)
            }
            val current = source!![position]
            index = next
            value = current + value
        }
    }
}
