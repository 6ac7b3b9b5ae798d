/*
 * Gathers a snapshot of device state, namely whether the keyboard reports no keys, whether a
 * global integer setting equals 1 and whether the external storage state equals a decoded string,
 * and merges it with five values from a DeviceInfoSource into a DeviceEnvironment. Every string
 * constant it needs is produced at run time by the companion's decode, which transforms a
 * character table through static methods found by reflection and cached in ReflectionCache.values.
 * decodeName builds the names of those methods from nameTable. The companion init must fill
 * nameTable and cipherChars before any decode call, because both helpers read them.
 * collectEnvironment is the only instance method callers can reach, and it calls
 * isDevelopmentEnabled and then the info source in a fixed order.
 */
package io.unico.sdk.capture

import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.media.AudioTrack
import android.os.Environment
import android.provider.Settings
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Collects the keyboard, global setting and external storage state of the device
 * together with the values reported by a [DeviceInfoSource].
 */
class DeviceEnvironmentCollector(
    private val context: Context,
    private val infoSource: DeviceInfoSource
) : DeviceEnvironmentProvider {
    /**
     * Shared state for the string decoder; every value here is class-wide, so all instances and
     * all decode calls read and update the same counters and tables.
     */
    companion object {
        /**
         * Byte deltas read by decodeName; null until initNameTable runs.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        /**
         * Source characters that decode maps and slices; when null, decode skips the mapping step.
         */
        private var cipherChars: CharArray? = null
        /**
         * cipherCounterLow and cipherCounterHigh are rewritten with "% 128" during decode, so for
         * non-negative sums they stay within 0..127; their parity is tested at several points in
         * decode.
         */
        private var cipherCounterLow = 0
        private var cipherCounterHigh = 1
        /**
         * flowCounter and flowToggle are updated the same way by the init block and
         * isDevelopmentEnabled; no returned value depends on them.
         */
        private var flowCounter = 0
        private var flowToggle = 1

        @JvmField
        var settingKeyA: String

        @JvmField
        var settingKeyB: String

        /**
         * Order matters: decode reads cipherChars and decodeName reads nameTable, so both tables
         * are filled before the two keys are decoded.
         */
        init {
            initNameTable()
            initCipherChars()
            val keyAOut = arrayOfNulls<Any>(1)
            decode("", intArrayOf(), false, keyAOut)
            // intern makes equal decoded strings share one instance from the JVM string pool.
            settingKeyA = (keyAOut[0] as String).intern()
            val keyBOut = arrayOfNulls<Any>(1)
            decode("", intArrayOf(), false, keyBOut)
            settingKeyB = (keyBOut[0] as String).intern()
            val step = flowCounter + 17
            flowToggle = step % 128
        }

        /**
         * decode reads this table but never writes it back, so each decode call starts from the
         * same characters.
         */
        internal fun initCipherChars() {
            cipherChars = charArrayOf()
        }

        /**
         * nameSeed is later masked in decode to choose the first argument passed to decodeName.
         */
        internal fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 23
        }

        /**
         * Decodes an obfuscated string constant described by [key] and stores it in out[0].
         * Lookups of the helper methods are cached in [ReflectionCache.values].
         */
        private fun decode(encoded: String?, key: IntArray, reverse: Boolean, out: Array<Any?>) {
            val toggle = cipherCounterHigh + 37
            cipherCounterLow = toggle % 128
            if (toggle % 2 != 0) {
                throw NullPointerException()
            }
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val state = CipherState()
            // The key is read as four fields: the start offset and length of the slice taken from
            // the mapped table, a per-character subtraction, and a rotation count. Example: offset
            // 2 and length 3 take table characters 2, 3 and 4.
            val offset = key[0]
            val length = key[1]
            val shift = key[2]
            val rotation = key[3]
            var source = cipherChars
            if (source != null) {
                val mapped = CharArray(source.size)
                // Each table character is passed through a one-argument static method. The mapped
                // table has the same size, so offset and length still index the same positions.
                for (position in source.indices) {
                    val current = source[position]
                    mapped[position] = try {
                        val values = ReflectionCache.values
                        // The Method is cached under a fixed integer key, so the class load and
                        // getMethod lookup happen only once; later characters and later decode
                        // calls reuse it.
                        var method = values.get(183929420)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            // The three loadClass arguments are computed from platform calls made
                            // with zero or empty inputs rather than written as literals.
                            val owner = ReflectionCache.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1048,
                                60 - Gravity.getAbsoluteGravity(0, 0),
                                (7349 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values.put(183929420, method)
                        }
                        (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the target's
                        // own exception, and the caught exception itself is rethrown when it has
                        // no cause.
                        throw e.cause ?: e
                    }
                }
                source = mapped
            }
            var chars = CharArray(length)
            // Copies length characters starting at offset; an offset plus length past the table
            // end makes arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(source, offset, chars, 0, length)
            if (bytes != null) {
                val counter = cipherCounterHigh + 67
                cipherCounterLow = counter % 128
                val mixed = if (counter % 2 != 0) CharArray(length) else CharArray(length)
                state.index = 0
                // Each character is mixed with the previous output character, starting from the
                // zero character at position 0.
                var previous = '\u0000'
                while (true) {
                    val position = state.index
                    if (position >= length) {
                        chars = mixed
                        break
                    }
                    if (bytes[position].toInt() == 1) {
                        val current = chars[position]
                        mixed[position] = try {
                            val values = ReflectionCache.values
                            var method = values.get(-1886657437)
                            if (method == null) {
                                val first = TextUtils.getCapsMode("", 0, 0) + 963
                                val second = 43 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                                ) as Class<*>
                                // With nameSeed 23, "23 and 1" is 1 and index becomes 0, so
                                // decodeName receives (1, 0, 0), and lengthSeed 0 yields a
                                // one-character name.
                                val seed = (nameSeed and 1).toByte()
                                val index = (seed - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(seed.toInt(), index, index.toInt(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values.put(-1886657437, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val step = cipherCounterHigh + 35
                        cipherCounterLow = step % 128
                    } else {
                        val current = chars[position]
                        mixed[position] = try {
                            val values = ReflectionCache.values
                            var method = values.get(1583391445)
                            if (method == null) {
                                val first = 2970 - View.resolveSizeAndState(0, 0, 0)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val owner = ReflectionCache.loadClass(
                                    first,
                                    43 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                                ) as Class<*>
                                // With nameSeed 23, "23 and 0xa" is 2 and index becomes 0, so
                                // decodeName receives (2, 0, 0): again one character, but from a
                                // different start value.
                                val seed = (nameSeed and 0xa).toByte()
                                val index = (seed - 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(seed.toInt(), index, index.toInt(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values.put(1583391445, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Recorded after the write so that mixing at the next position receives this
                    // output character.
                    previous = mixed[state.index]
                    // The loop reads its position only from state.index, and nothing else in the
                    // loop changes it, so moving to the next position depends on this reflective
                    // call updating the shared CipherState.
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(-1833498568)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                KeyEvent.getDeadChar(0, 0) + 141,
                                34 - ExpandableListView.getPackedPositionType(0L),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(-1833498568, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var cursor = 0
            // Rotates left by rotation places, moving the first rotation characters to the end.
            // Example: length 5, rotation 2 and split 3 turn abcde into cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Writes the characters back to front; with length 3, positions 0, 1 and 2 receive
            // source characters 2, 1 and 0. Rotation runs first, and the two steps do not commute.
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    state.index = cursor
                    cursor = state.index
                    if (cursor >= length) {
                        break
                    }
                    val step = cipherCounterHigh + 15
                    cipherCounterLow = step % 128
                    if (step % 2 != 0) {
                        @Suppress("DIVISION_BY_ZERO")
                        reversed[cursor] = chars[(length shl cursor) / 0]
                        cursor += 0
                        continue
                    }
                    reversed[cursor] = chars[length - cursor - 1]
                    cursor++
                }
                chars = reversed
            }
            // Subtracts the shift from every character code. For example, code 100 with shift 3
            // becomes 97, and codes below the shift wrap around the 16-bit char range.
            if (shift > 0) {
                val step = cipherCounterHigh + 43
                cipherCounterLow = step % 128
                var position = 0
                while (true) {
                    state.index = position
                    position = state.index
                    if (position >= length) {
                        break
                    }
                    val round = cipherCounterLow + 99
                    cipherCounterHigh = round % 128
                    chars[position] = (chars[position].code - key[2]).toChar()
                    position++
                }
            }
            // The result goes into out[0] rather than being returned; each caller allocates a
            // one-element array and casts that slot to String.
            out[0] = String(chars)
        }

        /** Builds a reflective method name from [nameTable] and stores it in out[0]. */
        private fun decodeName(valueSeed: Int, tableIndex: Byte, lengthSeed: Int, out: Array<Any?>) {
            val table = nameTable
            // Each tableIndex step skips four table entries; tableIndex 0 starts reading at entry
            // 4.
            var index = tableIndex * 4 + 4
            var value = 110 - valueSeed
            // The output length falls as lengthSeed rises: lengthSeed 0 gives 1 byte, -1 gives 4
            // and -2 gives 7.
            val size = 1 - lengthSeed * 3
            val result = ByteArray(size)
            val last = size - 1
            var position = 0
            // With no table loaded, the first byte is index plus last instead of 110 minus
            // valueSeed.
            if (table == null) {
                value = index + last
                index++
            }
            // Each byte after the first equals the previous byte plus the next table entry, so the
            // table stores differences rather than characters. With size 1 the loop writes one
            // byte and returns before it reads the table.
            while (true) {
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                val delta = table!![index]
                index++
                position = next
                value = delta + value
            }
        }
    }

    /**
     * Reads one Global setting as an integer and uses 0 when it is absent or not an integer, so
     * the result is true only when the stored value is exactly 1.
     */
    private fun isDevelopmentEnabled(): Boolean {
        val step = flowCounter + 45
        flowToggle = step % 128
        val contentResolver: ContentResolver = context.contentResolver
        val keyOut = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, keyOut)
        return if (Settings.Global.getInt(contentResolver, (keyOut[0] as String).intern(), 0) == 1) {
            val enabledStep = flowCounter + 47
            flowToggle = enabledStep % 128
            true
        } else {
            val disabledStep = flowCounter + 57
            flowToggle = disabledStep % 128
            false
        }
    }

    override fun collectEnvironment(): DeviceEnvironment {
        // True only when the current configuration reports KEYBOARD_NOKEYS; other keyboard types,
        // including KEYBOARD_UNDEFINED, give false.
        val noKeyboard = context.resources.configuration.keyboard == Configuration.KEYBOARD_NOKEYS
        val developmentEnabled = isDevelopmentEnabled()
        val storageOut = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, storageOut)
        // Kotlin's == compares strings by content, so this is true exactly when the current
        // storage state equals the decoded constant.
        val storageMatches = (storageOut[0] as String).intern() == Environment.getExternalStorageState()
        // The info source values are requested in order, first through fifth, and the setting name
        // is decoded between the second and third calls.
        val firstValue = infoSource.firstValue()
        val secondValue = infoSource.secondValue()
        val settingOut = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, settingOut)
        // The decoded setting name itself is stored in the result, not its value from Settings.
        val settingName = (settingOut[0] as String).intern()
        return DeviceEnvironment(noKeyboard,
            developmentEnabled,
            storageMatches,
            firstValue,
            secondValue,
            settingName,
            infoSource.thirdValue(),
            infoSource.fourthValue(),
            infoSource.fifthValue())
    }
}
