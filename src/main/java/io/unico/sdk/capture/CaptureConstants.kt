/*
 * Holds string constants for the capture flow, plus a nested decoder object whose init block fills
 * seven private string fields once, when the object is first used. Each field comes from a
 * decodeString call whose length and byte offset mix constants with Android framework calls; the
 * result is then interned. Before decoding, init runs initKeyBytes and initSeed, because
 * decodeString and buildString read the state those two set. Helper methods are found by
 * reflection and stored in ReflectionCache.values, and the first Method stored under a key is
 * reused from then on.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Only the nested object and the companion carry code; the interface declares no members of its
 * own.
 */
interface CaptureConstants {
    object StringDecoder {

        /**
         * buildString reads this as the table whose next byte it adds to the running value;
         * initKeyBytes sets it to an empty array.
         */
        private var keyBytes: ByteArray? = null
        private var KEY_SEED = 0
        private var seedChar = 0.toChar()
        /**
         * decodeString maps this table char by char through a reflected method before it does any
         * lookups; initSeed sets it empty, so that mapping has nothing to do.
         */
        private var seedChars: CharArray? = null
        /**
         * Running counters kept modulo 128; their parity picks branches in the pair loop and the
         * XOR loop, so results depend on the order of decodeString calls.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 0
        /**
         * Only init changes these; its last step folds scratchB into scratchA.
         */
        private var scratchA: Int = 0
        private var scratchB: Int = 0

        private lateinit var cameraXBaseActivity: String
        private lateinit var askPermissionActivity: String
        private lateinit var requestPermissionsResult: String
        private lateinit var timeoutFaceInference: String
        private lateinit var closedCameraTimeoutSession: String
        private lateinit var errorAcessoBio: String
        private lateinit var acessoBioListener: String

        /**
         * Order matters: the key bytes and seed must be set before the first decodeString call,
         * and the cursors are reset so that cursorB starts at 1.
         */
        init {
            initKeyBytes()
            cursorA = 0
            cursorB = 1
            scratchA = 0
            scratchB = 1
            initSeed()
            // A jump-tap timeout below 65536 shifted right by 16 gives 0, so length0 is 7; a pid
            // below 2^22 shifted by 22 likewise gives 0, so the offset is 117.
            val length0 = 7 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val offset0 = ((Process.myPid() shr 22) + 117).toByte()
            val output0 = arrayOfNulls<Any>(1)
            // The encoded string passed is empty; the one-slot array receives the decoded String,
            // which is cast and interned.
            decodeString(length0, "", offset0, output0)
            cameraXBaseActivity = (output0[0] as String).intern()
            val length1 = 2 - (ViewConfiguration.getTouchSlop() shr 8)
            // Color.rgb(0, 0, 0) is 0xFF000000, that is -16777216, so adding 16777339 gives 123 as
            // the offset.
            val offset1 = (Color.rgb(0, 0, 0) + 16777339).toByte()
            val output1 = arrayOfNulls<Any>(1)
            decodeString(length1, "", offset1, output1)
            askPermissionActivity = (output1[0] as String).intern()
            val length2 = 2 - TextUtils.getCapsMode("", 0, 0)
            val offset2 = (46 - View.getDefaultSize(0, 0)).toByte()
            val output2 = arrayOfNulls<Any>(1)
            decodeString(length2, "", offset2, output2)
            requestPermissionsResult = (output2[0] as String).intern()
            val length3 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2
            val offset3 = (70 - Color.alpha(0)).toByte()
            val output3 = arrayOfNulls<Any>(1)
            decodeString(length3, "", offset3, output3)
            timeoutFaceInference = (output3[0] as String).intern()
            // convertQuartSecToDecDegrees(0) is 0.0, so the sign expression yields 0 and length4
            // is 2.
            val decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val length4 = (if (decDegrees > 0.0) 1 else if (decDegrees == 0.0) 0 else -1) + 2
            // Thread priorities lie in -20..19, so adding 20 and shifting right by 6 gives 0, and
            // the offset is 90.
            val offset4 = (((Process.getThreadPriority(0) + 20) shr 6) + 90).toByte()
            val output4 = arrayOfNulls<Any>(1)
            decodeString(length4, "", offset4, output4)
            closedCameraTimeoutSession = (output4[0] as String).intern()
            // indexOf of an empty string in an empty string is 0, so length5 is 6.
            val length5 = TextUtils.indexOf("", "") + 6
            val offset5 = (KeyEvent.normalizeMetaState(0) + 3).toByte()
            val output5 = arrayOfNulls<Any>(1)
            decodeString(length5, "", offset5, output5)
            errorAcessoBio = (output5[0] as String).intern()
            val length6 = 4 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
            val offset6 = (51 - View.MeasureSpec.makeMeasureSpec(0, 0)).toByte()
            val output6 = arrayOfNulls<Any>(1)
            decodeString(length6, "", offset6, output6)
            acessoBioListener = (output6[0] as String).intern()
            // scratchB is 1 here, so counter is 68 and scratchA becomes 68.
            val counter = scratchB + 67
            scratchA = counter % 128
            val parity = counter % 2
        }

        // Decodes an obfuscated string of the given length into output[0]
        private fun decodeString(length: Int, encoded: String?, offset: Byte, output: Array<Any?>) {
            // A null encoded string leaves encodedChars null, and any branch that reads characters
            // then throws on the non-null assertion.
            val encodedChars: CharArray? = encoded?.toCharArray()
            // This object serves as a mutable record for the pair loop: its current index, the two
            // chars, and the row and column fields read after the reflected helpers, which receive
            // it as arguments.
            val state = Geolocation()
            var table: CharArray? = seedChars
            // When a table exists, each char goes through a reflected static method that takes an
            // int and returns a Char, filling a new array so seedChars itself stays as it was.
            if (table != null) {
                val size = table.size
                val decodedTable = CharArray(size)
                var i = 0
                while (i < size) {
                    val c = table[i]
                    val decoded: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val values = ReflectionCache.values
                        // The Method is resolved on first use and stored under this key; later
                        // calls, including the width lookup below, reuse whatever was stored
                        // first.
                        var method = values[461659303]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val cls = ReflectionCache.loadClass(
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 2010,
                                ExpandableListView.getPackedPositionChild(0L) + 44,
                                ExpandableListView.getPackedPositionGroup(0L).toChar()
                            ) as Class<*>
                            val b1: Byte = 0
                            val b2: Byte = b1
                            val nameOutput = arrayOfNulls<Any>(1)
                            // With a base of 0 and a length factor of 0, the size is 1, so
                            // buildString writes one byte and returns before it reads keyBytes.
                            buildString(b1, b2.toInt(), b2, nameOutput)
                            method = cls.getMethod(nameOutput[0] as String, Int::class.javaPrimitiveType)
                            values[461659303] = method
                        }
                        decoded = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions from the invoked method, so rethrowing the
                        // cause brings out the original exception.
                        throw e.cause ?: e
                    }
                    decodedTable[i] = decoded
                    i++
                }
                table = decodedTable
            }
            // The seed char goes through the same cached method, and its code becomes width, the
            // row length used to index the table as row * width + column.
            val seed = seedChar
            val width: Int
            try {
                val args = arrayOf<Any?>(seed.code)
                val values = ReflectionCache.values
                var method = values[461659303]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2011,
                        42 - Process.getGidForName(""),
                        (KeyEvent.getMaxKeyCode() shr 16).toChar()
                    ) as Class<*>
                    val b1: Byte = 0
                    val b2: Byte = b1
                    val nameOutput = arrayOfNulls<Any>(1)
                    buildString(b1, b2.toInt(), b2, nameOutput)
                    method = cls.getMethod(nameOutput[0] as String, Int::class.javaPrimitiveType)
                    values[461659303] = method
                }
                width = ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // An odd length decodes its last char alone by subtracting the offset, which leaves an
            // even count for the pair loop.
            val result = CharArray(length)
            val evenLength: Int
            if (length % 2 != 0) {
                evenLength = length - 1
                // With length 7, evenLength is 6 and result[6] is encodedChars[6] minus the
                // offset.
                result[evenLength] = (encodedChars!![evenLength].code - offset).toChar()
            } else {
                evenLength = length
            }
            if (evenLength > 1) {
                state.index = 0
                val startCounter = cursorB + 57
                cursorA = startCounter % 128
                val startParity = startCounter % 2
                while (true) {
                    var position = state.index
                    if (position >= evenLength) {
                        break
                    }
                    // The parity of cursorA + 73 picks how the second char is read; in the even
                    // branch, position ushr 0 equals position, so both chars match and the pair
                    // takes the plain offset path.
                    val pairCounter = cursorA + 73
                    cursorB = pairCounter % 128
                    val samePair = if (pairCounter % 2 == 0) {
                        state.firstChar = encodedChars!![position]
                        state.secondChar = encodedChars[position ushr 0]
                        state.firstChar == state.secondChar
                    } else {
                        state.firstChar = encodedChars!![position]
                        state.secondChar = encodedChars[position + 1]
                        state.firstChar == state.secondChar
                    }
                    // Matching chars are each shifted back by the offset; position++ moves only
                    // the local copy, and state.index still advances by 2 at the end.
                    if (samePair) {
                        result[position] = (state.firstChar.code - offset).toChar()
                        position++
                        result[position] = (state.secondChar.code - offset).toChar()
                    } else {
                        // For chars that differ, a reflected helper takes state and width and
                        // returns a column, and the rows and columns on state are read after it
                        // returns.
                        val values = ReflectionCache.values
                        val column: Int
                        try {
                            val args = arrayOf<Any?>(
                                state, state, width, state, state, width,
                                state, state, width, state, state, width, state
                            )
                            var method = values[-597457912]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.getCapsMode("", 0, 0),
                                    TextUtils.indexOf("", '0') + 32,
                                    Color.argb(0, 0, 0, 0).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val paramTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = cls.getMethod("", *paramTypes)
                                values[-597457912] = method
                            }
                            column = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Different columns and different rows: each char takes the other's column
                        // within its own row, e.g. width 5, firstRow 1, secondRow 3, firstColumn 2
                        // and secondColumn 4 give indices 9 and 17.
                        if (column != secondColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow != secondRow) {
                                val secondIndex = secondRow * width + state.firstColumn
                                val target = state.index
                                result[target] = table!![firstRow * width + secondColumn]
                                result[target + 1] = table[secondIndex]
                            } else {
                                // Same row: both columns step one place left and wrap around;
                                // adding width before the modulo keeps the result non-negative, so
                                // with width 5 a column of 0 becomes 4.
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecondColumn = state.secondColumn
                                val target = state.index
                                result[target] = table!![firstRow * width + firstColumn]
                                result[target + 1] = table[secondRow * width + shiftedSecondColumn]
                            }
                        } else {
                            // When the returned column equals secondColumn, a second reflected
                            // helper supplies the first table index, and the second char comes
                            // from secondRow and secondColumn as read after that call.
                            val tableIndex: Int
                            try {
                                val args = arrayOf<Any?>(
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                )
                                var method = values[-1904893869]
                                if (method == null) {
                                    val first = Color.blue(0) + 175
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val cls = ReflectionCache.loadClass(
                                        first,
                                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 36,
                                        ExpandableListView.getPackedPositionType(0L).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val paramTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = cls.getMethod("", *paramTypes)
                                    values[-1904893869] = method
                                }
                                tableIndex = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val target = state.index
                            result[target] = table!![tableIndex]
                            result[target + 1] = table[secondIndex]
                        }
                    }
                    // Moves on to the next pair; the loop ends once the index reaches evenLength.
                    state.index += 2
                }
            }
            // cursorB does not change inside this loop, so the parity is the same on every pass:
            // either every char is XORed with 0x359a, or only indices 0, 54, 108 and so on are
            // XORed with 0x2d56.
            var i = 0
            while (i < length) {
                val xorCounter = cursorB + 81
                cursorA = xorCounter % 128
                if (xorCounter % 2 != 0) {
                    result[i] = (result[i].code xor 0x2d56).toChar()
                    i += 54
                    continue
                }
                result[i] = (result[i].code xor 0x359a).toChar()
                i++
            }
            // The decoded chars become a new String in output[0], the slot that init reads back.
            output[0] = String(result)
        }

        /**
         * Empties the table and sets the seed char whose mapped code becomes width in
         * decodeString; init calls this before any decoding.
         */
        internal fun initSeed() {
            seedChars = charArrayOf()
            seedChar = '\u8abd'
        }

        // Builds a method name from the key bytes into output[0]
        private fun buildString(base: Byte, tableOffset: Int, lengthFactor: Byte, output: Array<Any?>) {
            // tableIndex starts at 3 - 2 * tableOffset and is incremented before each read, so
            // with an offset of 0 the first read is at index 4; size is 1 - 4 * lengthFactor, and
            // value starts at 3 * base + 100.
            var tableIndex = 3 - tableOffset * 2
            val size = 1 - lengthFactor * 4
            var value = base * 3 + 100
            val table = keyBytes
            val bytes = ByteArray(size)
            var index: Int
            // A null table adds size to the starting value; both branches begin writing at index
            // 0.
            if (table == null) {
                value += size
                index = 0
            } else {
                index = 0
            }
            // Each pass writes the running value as a byte and then adds the next table byte to
            // it, returning as soon as size bytes are written; ISO-8859-1 turns each byte into
            // exactly one char.
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    output[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                tableIndex++
                value = table!![tableIndex] + value
                index = next
            }
        }

        /**
         * Must run before buildString, which reads keyBytes as its table.
         */
        internal fun initKeyBytes() {
            keyBytes = byteArrayOf()
            KEY_SEED = 137
        }
    }

    /**
     * DECODER holds a reference to StringDecoder, so setting up the companion also runs
     * StringDecoder's init once.
     */
    companion object {
        const val EMPTY_ACESSO_BIO_LISTENER: String = ""
        const val EMPTY_CAMERA_X_BASE_ACTIVITY: String = ""
        const val EMPTY_ERROR_ACESSO_BIO: String = ""
        /**
         * Lowercase labels for the network type; the EMPTY_ constants above and below are empty
         * strings.
         */
        const val NETWORK_UNKNOWN: String = "unknown"
        const val NETWORK_WIFI: String = "wifi"
        const val NETWORK_MOBILE: String = "mobile"
        const val EMPTY_START: String = ""
        val DECODER = StringDecoder
    }
}
