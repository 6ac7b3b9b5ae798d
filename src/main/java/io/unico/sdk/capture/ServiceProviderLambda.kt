/*
 * Supplies a ServiceProvider by looking up CaptureService in ServiceLocator and wrapping it in a
 * DefaultServiceProvider; with nothing registered, it throws NotImplementedError whose message is
 * the simple name plus a suffix from decodeMessage. decodeMessage rebuilds that suffix as a
 * running sum of characters read backwards from byteTable or shortTable, with each stored key and
 * entry unmasked against MASK, and it calls static helpers found by reflection and cached in
 * ReflectionCache.values. The companion's init must fill the tables and keys and create INSTANCE
 * before invoke runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Kotlin's Lambda with arity 0 and implements Function0, so INSTANCE can be handed over as
 * a no-argument factory.
 */
internal class ServiceProviderLambda : Lambda<ServiceProvider>(0), Function0<ServiceProvider> {

    /**
     * After init, invokeFlag is 11, so invokeCounter becomes 30 before createEvent and 114 after
     * it; neither value changes what is returned.
     */
    override fun invoke(): ServiceProvider {
        val i = invokeFlag + 19
        invokeCounter = i % 128
        val i1 = i % 2
        val event = createEvent()
        val i2 = invokeFlag + 103
        invokeCounter = i2 % 128
        val i3 = i2 % 2
        return event
    }

    /**
     * Each hit gets a fresh DefaultServiceProvider; only a missing registration reaches the error
     * path.
     */
    fun createEvent(): ServiceProvider {
        val instance = ServiceLocator.resolve(CaptureService::class)
        if (instance != null) {
            return DefaultServiceProvider(instance as CaptureService)
        }
        val simpleName = CaptureService::class.simpleName
        // combineMeasuredStates(0, 0) ORs two zeros, so xorKey is 0, and a positive maximum volume
        // makes addKey -98.
        val xorKey = View.combineMeasuredStates(0, 0).toByte()
        val maxVolume = AudioTrack.getMaxVolume()
        val addKey = (-97 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toShort()
        val appendArg = TextUtils.indexOf("", "") - 2118916675
        // A long-press timeout and an edge slop below 65536 shift to 0, leaving startIndex and
        // encodedLength at their literal parts.
        val startIndex = 884233787 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val encodedLength = -53 - (ViewConfiguration.getEdgeSlop() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeMessage(xorKey, addKey, appendArg, startIndex, encodedLength, out)
        // The simple name is nullable, so Kotlin's string plus would print a missing name as null
        // before the interned suffix.
        val message = simpleName + (out[0] as String).intern()
        throw NotImplementedError(message)
    }

    companion object {

        /* Mask applied to every stored key and table entry */
        private const val MASK = -0x40e70c3738ccdda6L

        /**
         * Bytes decodeName steps through to build reflected method names.
         */
        private var stringTable: ByteArray? = null

        private var stringTableKey = 0

        /**
         * Unmasked and added to each length read from a table, and also given as the second
         * argument to the length helper.
         */
        private var charOffsetKey = 0

        /**
         * Table of 16-bit entries that decodeMessage reads only when byteTable is null.
         */
        private var shortTable: ShortArray? = null

        /**
         * Table the length and characters are read from when present; initKeys sets it.
         */
        private var byteTable: ByteArray? = null

        /**
         * Unmasked offset added to startIndex when locating the length entry and the first
         * character.
         */
        private var indexKey = 0

        private var appendKey = 0

        /**
         * decodeCounter and decodeFlag are updated from each other's sums as decodeMessage runs,
         * and the parity of those sums picks branches, so a result can depend on how many decodes
         * ran before.
         */
        private var decodeCounter = 0

        private var decodeFlag = 0

        private var invokeCounter = 0

        private var invokeFlag = 0

        /**
         * The single instance, built in init after the tables and keys are set.
         */
        @JvmField
        val INSTANCE: ServiceProviderLambda

        /**
         * The string table and keys are filled and the counters reset before INSTANCE is built;
         * the last step makes i 11, which is odd, so the division by zero is never evaluated.
         */
        init {
            initStringTable()
            decodeCounter = 0
            decodeFlag = 1
            invokeCounter = 0
            invokeFlag = 1
            initKeys()
            INSTANCE = ServiceProviderLambda()
            val i = invokeCounter + 11
            invokeFlag = i % 128
            if ((if (i % 2 == 0) 83 else 41) == 83) {
                val ignored = 56 / 0
            }
        }

        /* Decodes an obfuscated message and stores it in out[0] */
        private fun decodeMessage(
            xorKey: Byte,
            addKey: Short,
            appendArg: Int,
            startIndex: Int,
            encodedLength: Int,
            out: Array<Any?>
        ) {
            // result carries the position, the previous and current characters and the loop index
            // across the appender and the loop below.
            val result = DeviceInfoResult()
            val builder = StringBuilder()
            val offsetKey = charOffsetKey
            var length: Int
            try {
                val values = ReflectionCache.values
                var method = values.get(210189728)
                if (method == null) {
                    val c = ReflectionCache.loadClass(
                        103 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        View.MeasureSpec.getSize(0) + 38,
                        (KeyEvent.getMaxKeyCode() shr 16).toChar()
                    ) as Class<*>
                    method = c.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values.put(210189728, method)
                }
                // The length helper combines encodedLength with charOffsetKey; a result of -1
                // sends decoding to the tables for the real length.
                length = (method as Method).invoke(null, encodedLength, offsetKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var tableFlag: Int
            // With -1, the parity of decodeCounter + 91 sets tableFlag; on the first call
            // decodeCounter is 0, giving 91, which is odd, so tableFlag is 1.
            if (length == -1) {
                val step = decodeCounter + 91
                decodeFlag = step % 128
                if ((if (step % 2 == 0) 0 else 1) == 1) {
                    tableFlag = 1
                } else {
                    tableFlag = 0
                }
            } else {
                tableFlag = 0
            }
            if ((if (tableFlag != 0) 83 else 73) != 73) {
                var bytes = byteTable
                if (bytes != null) {
                    val step = decodeFlag + 51
                    decodeCounter = step % 128
                    val parity = step % 2
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    // Each byte goes through a reflected static int mapping, cached under its own
                    // key, into a local copy.
                    for (index in 0 until size) {
                        val raw = bytes[index]
                        val decodedByte: Byte
                        try {
                            val values = ReflectionCache.values
                            var method = values.get(-1125455567)
                            if (method == null) {
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val c = ReflectionCache.loadClass(
                                    (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 1818,
                                    Color.green(0) + 33,
                                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                                ) as Class<*>
                                val nameSeed: Byte = 0
                                val nameSeedCopy: Byte = nameSeed
                                val names = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toShort(), nameSeedCopy, nameSeedCopy, names)
                                method = c.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                values.put(-1125455567, method)
                            }
                            decodedByte = (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedByte
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val table = byteTable
                    val closedKey = indexKey
                    val tableIndex: Int
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(210189728)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val c = ReflectionCache.loadClass(
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 103,
                                TextUtils.indexOf("", '0') + 39,
                                View.MeasureSpec.getSize(0).toChar()
                            ) as Class<*>
                            method = c.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            values.put(210189728, method)
                        }
                        // The same length helper turns startIndex and indexKey into the index of
                        // the length entry.
                        tableIndex = (method as Method).invoke(null, startIndex, closedKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The stored length is unmasked, added to the unmasked charOffsetKey and
                    // narrowed to a byte, so it lies in -128..127 and only a positive value yields
                    // characters.
                    length = ((table!![tableIndex].toLong() xor MASK).toInt().toByte()
                            + (charOffsetKey.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the length comes from shortTable at startIndex plus
                    // the unmasked indexKey, narrowed to a short.
                    length = ((shortTable!![startIndex + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (charOffsetKey.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // Reading starts at startIndex + length - 2 plus the unmasked indexKey, one
                // further when tableFlag is set; position then moves down one per character.
                result.position = startIndex + length - 2 + (indexKey.toLong() xor MASK).toInt() +
                        (if (tableFlag != 0) 1 else 0)
                val appendKeyValue = appendKey
                val appended: Any?
                try {
                    val values = ReflectionCache.values
                    var method = values.get(1462324301)
                    if (method == null) {
                        val classId = 2855 - TextUtils.lastIndexOf("", '0')
                        val classLength = 38 - ((Process.getThreadPriority(0) + 20) shr 6)
                        val minVolume = AudioTrack.getMinVolume()
                        val c = ReflectionCache.loadClass(
                            classId,
                            classLength,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 63891).toChar()
                        ) as Class<*>
                        val nameSeed: Byte = 0
                        val nameSeedCopy: Byte = nameSeed
                        val names = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toShort(), nameSeedCopy, (nameSeedCopy + 1).toByte(), names)
                        val name = names[0] as String
                        method = c.getMethod(
                            name,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        values.put(1462324301, method)
                    }
                    // The appender, resolved once under its own key, gets result, appendArg,
                    // appendKey and builder and returns the builder, which then receives the first
                    // character.
                    appended = (method as Method).invoke(null, result, appendArg, appendKeyValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(result.currentChar)
                result.previousChar = result.currentChar
                // Whether byteTable exists decides, through fromByteTable, which table the loop
                // reads.
                var bytes = byteTable
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    val step = decodeCounter + 103
                    decodeFlag = step % 128
                    val parity = step % 2
                    for (index in 0 until size) {
                        decoded[index] = (bytes[index].toLong() xor MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                val fromByteTable: Int
                if ((if (bytes != null) 0 else 1) != 0) {
                    fromByteTable = 0
                } else {
                    val step = decodeCounter + 121
                    decodeFlag = step % 128
                    val parity = step % 2
                    fromByteTable = 1
                }
                var next = 1
                // Each further character is the previous one plus the unmasked entry at position,
                // offset by addKey and XORed with xorKey, so one wrong entry shifts every later
                // character; loopIndex runs from 1 below length, giving length characters in all.
                while (true) {
                    result.loopIndex = next
                    if ((if (result.loopIndex < length) 0 else 1) != 0) {
                        break
                    }
                    val step = decodeFlag + 53
                    decodeCounter = step % 128
                    // Only an even decodeFlag + 53 continues; an odd sum ends the call with
                    // NullPointerException.
                    if (step % 2 == 0) {
                        if ((if (fromByteTable != 0) 0 else 1) != 0) {
                            val raw = (shortTable!![result.position--].toLong() xor MASK).toInt().toShort()
                            result.currentChar = (result.previousChar.code +
                                    ((raw + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val raw = (byteTable!![result.position--].toLong() xor MASK).toInt().toByte()
                            result.currentChar = (result.previousChar.code +
                                    ((raw + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(result.currentChar)
                        result.previousChar = result.currentChar
                        next = result.loopIndex + 1
                        continue
                    }
                    throw NullPointerException()
                }
            }
            // With a length of 0 or less, nothing was appended and out[0] is empty.
            out[0] = builder.toString()
        }

        /**
         * Sets the masked keys and the byte table decodeMessage reads; init calls it before
         * building INSTANCE.
         */
        @JvmStatic
        internal fun initKeys() {
            indexKey = 209225835
            charOffsetKey = -952950261
            appendKey = -1182844871
            byteTable = byteArrayOf()
        }

        /* Decodes a reflected method name from the string table into out[0] */
        private fun decodeName(offsetSeed: Short, lengthSeed: Byte, valueSeed: Byte, out: Array<Any?>) {
            // Builds 1 - lengthSeed * 2 bytes from a start of valueSeed * 3 + 66, each later byte
            // subtracting the next stringTable entry from offset 3 - offsetSeed * 4; both callers
            // pass lengthSeed 0, so one byte is written, and the appender's valueSeed of 1 gives
            // it a different name from the byte mapping's.
            val table = stringTable
            var value = valueSeed * 3 + 66
            val length = 1 - lengthSeed * 2
            var offset = 3 - offsetSeed * 4
            val bytes = ByteArray(length)
            val last = length - 1
            var position: Int
            if (table == null) {
                value = last + -offset
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                offset++
                value += -table!![offset]
            }
        }

        @JvmStatic
        internal fun initStringTable() {
            stringTable = byteArrayOf()
            stringTableKey = 210
        }
    }
}
