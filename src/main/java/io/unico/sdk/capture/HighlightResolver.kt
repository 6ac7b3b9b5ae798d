/*
 * Supplies the registered Highlight implementation and builds the message text used when none is
 * registered. resolveHighlight asks ServiceLocator for Highlight; on a miss it calls decrypt to
 * build a message suffix and throws NotImplementedError. decrypt maps the key table and a key char
 * through a method found by reflection, then turns pairs of input chars into output chars by grid
 * lookups. decodeSegment builds the method names those lookups need. Found methods are stored in
 * ReflectionCache.values under fixed int keys so each is looked up once, and every call reads and
 * writes the counter fields held on the object.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * All state sits in private fields; the init block runs after the property initializers above it,
 * so the values it sets are the ones every method starts from.
 */
object HighlightResolver {

    /**
     * Deltas read by decodeSegment, one for each output byte after the first.
     */
    private var encodedBytes: ByteArray? = null
    private var keyOffset = 0
    /**
     * Key table for decrypt; its entries are mapped through the decoder into a fresh array before
     * use, so this array itself is never written there.
     */
    private var keyChars: CharArray? = null
    /**
     * Mapped through the same decoder in decrypt, its resulting code becomes the grid width used
     * to turn a row and column into a key-table index.
     */
    private var keyChar = '\u0000'

    // Parity counters advanced by the string decoder
    private var decryptCounter = 0
    private var decryptSeed = 1

    // Parity counters advanced by the resolver
    private var resolveCounter = 0
    private var resolveParity = 1

    init {
        initEncodedBytes()
        initKeys()
        // With the initial parity of 1, step is 54, so resolveCounter starts at 54.
        val step = resolveParity + 53
        resolveCounter = step % 128
    }

    /**
     * Method.invoke wraps a thrown exception in InvocationTargetException; throwing the cause lets
     * callers see the original exception, and a throwable with no cause is thrown as is. The
     * Nothing return type lets it stand as the value of a catch branch.
     */
    private fun rethrowFailure(throwable: Throwable): Nothing = throw (throwable.cause ?: throwable)

    /**
     * Decodes [encoded] into out[0] using a pair substitution over the key table;
     * the table width and cell positions come from reflectively resolved methods.
     */
    private fun decrypt(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
        // chars stays null when encoded is null, and later reads use chars!!, so a null input
        // needs length 0, which skips every read.
        val chars: CharArray?
        if (encoded == null) {
            chars = null
        } else {
            val step = decryptSeed + 67
            decryptCounter = step % 128
            if (step % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        }
        val status = CipherState()
        var keySchedule = keyChars

        if (keySchedule != null) {
            val step = decryptCounter + 43
            decryptSeed = step % 128
            val size = keySchedule.size
            val result = CharArray(size)

            var keyIndex = if (step % 2 == 0) 1 else 0
            while (keyIndex < size) {
                val keyCode = keySchedule[keyIndex]
                val decoded = try {
                    val values = ReflectionCache.values
                    // The decoder is looked up once and stored under this key; the grid-width
                    // lookup below uses the same key, so whichever runs first fills it for both.
                    var decoder = values[461659303]
                    if (decoder == null) {
                        val decoderClass = ReflectionCache.loadClass(
                            2011 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 43,
                            TextUtils.getOffsetAfter("", 0).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        // decodeSegment writes the method name into methodName[0]; the method
                        // found takes one int and is invoked statically with a char code,
                        // returning a Char.
                        decodeSegment(0, 0, 0, methodName)
                        decoder = decoderClass.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        values[461659303] = decoder
                    }
                    (decoder as Method).invoke(null, keyCode.code) as Char
                } catch (t: Throwable) {
                    rethrowFailure(t)
                }
                result[keyIndex] = decoded
                keyIndex++
            }

            // From here on the mapped copy is used, leaving keyChars unchanged.
            keySchedule = result
        }

        val currentKey = keyChar
        val gridWidth = try {
            val values = ReflectionCache.values
            var decoder = values[461659303]
            if (decoder == null) {
                val classKey = (ViewConfiguration.getLongPressTimeout() shr 16) + 2011
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val decoderClass = ReflectionCache.loadClass(
                    classKey,
                    44 - elapsedCpuTime.sign,
                    TextUtils.getOffsetBefore("", 0).toChar()
                ) as Class<*>
                val methodName = arrayOfNulls<Any>(1)
                decodeSegment(0, 0, 0, methodName)
                decoder = decoderClass.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                values[461659303] = decoder
            }
            ((decoder as Method).invoke(null, currentKey.code) as Char).code
        } catch (t: Throwable) {
            rethrowFailure(t)
        }

        // The output size comes from length, not from chars, so chars must hold at least length
        // chars.
        val output = CharArray(length)

        val cursor: Int
        // An odd length leaves one char without a partner; it is decoded alone by subtracting
        // shift, and pairing stops before it. For length 5, cursor is 4, output[4] comes from
        // chars[4], and pairs start at 0 and 2.
        if (length % 2 != 0) {
            cursor = length - 1
            output[cursor] = (chars!![cursor].code - shift).toChar()
        } else {
            cursor = length
        }
        // Pairing needs at least two chars before cursor.
        if (cursor > 1) {
            val step = decryptSeed + 113
            decryptCounter = step % 128
            var pairStart = 0
            while (true) {
                // The position of the current pair is kept in status so the reflected lookups
                // receive it along with both chars.
                status.index = pairStart
                var currentLetter = status.index
                if (currentLetter >= cursor) break

                val first = chars!![currentLetter]
                status.first = first
                val second = chars[currentLetter + 1]
                status.second = second

                // A pair of equal chars skips the grid and each char is shifted down by shift.
                if (first == second) {
                    output[currentLetter] = (first.code - shift).toChar()
                    currentLetter++
                    output[currentLetter] = (second.code - shift).toChar()
                } else {
                    val values = ReflectionCache.values
                    // The method is found by an empty name and thirteen parameter types and called
                    // with status and gridWidth in the matching slots; its int result is compared
                    // with status.secondColumn to pick one of three cases.
                    val row = try {
                        var rowLookup = values[-597457912]
                        if (rowLookup == null) {
                            val indexOf = TextUtils.indexOf("", "")
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val lookupClass = ReflectionCache.loadClass(
                                indexOf,
                                32 - uptimeMillis.sign,
                                (1 - elapsedRealtimeNanos.sign).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            val parameterTypes = arrayOf<Class<*>?>(
                                Any::class.java,
                                Any::class.java,
                                intType,
                                Any::class.java,
                                Any::class.java,
                                intType,
                                Any::class.java,
                                Any::class.java,
                                intType,
                                Any::class.java,
                                Any::class.java,
                                intType,
                                Any::class.java
                            )
                            rowLookup = lookupClass.getMethod("", *parameterTypes)
                            values[-597457912] = rowLookup
                        }
                        (rowLookup as Method).invoke(
                            null,
                            status,
                            status,
                            gridWidth,
                            status,
                            status,
                            gridWidth,
                            status,
                            status,
                            gridWidth,
                            status,
                            status,
                            gridWidth,
                            status
                        ) as Int
                    } catch (t: Throwable) {
                        rethrowFailure(t)
                    }

                    // Read after the row lookup call, so it holds whatever status carries once
                    // that call returns.
                    val secondColumn = status.secondColumn
                    if (row == secondColumn) {
                        val columnStep = decryptSeed + 89
                        decryptCounter = columnStep % 128
                        // column is used directly as a key-table index for the first output char.
                        val column = try {
                            var columnLookup = values[-1904893869]
                            if (columnLookup == null) {
                                val classKey = 175 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val lookupClass = ReflectionCache.loadClass(
                                    classKey,
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 35,
                                    Color.blue(0).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    intType,
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    intType,
                                    Any::class.java,
                                    intType,
                                    Any::class.java
                                )
                                columnLookup = lookupClass.getMethod("", *parameterTypes)
                                values[-1904893869] = columnLookup
                            }
                            (columnLookup as Method).invoke(
                                null,
                                status,
                                status,
                                gridWidth,
                                gridWidth,
                                status,
                                status,
                                gridWidth,
                                gridWidth,
                                status,
                                gridWidth,
                                status
                            ) as Int
                        } catch (t: Throwable) {
                            rethrowFailure(t)
                        }

                        // A cell's index is row times gridWidth plus column; with width 5, row 2
                        // and column 3 give 13.
                        val secondCell = status.secondRow * gridWidth + status.secondColumn
                        val index = status.index
                        output[index] = keySchedule!![column]
                        output[index + 1] = keySchedule[secondCell]
                        val nextStep = decryptSeed + 115
                        decryptCounter = nextStep % 128
                    } else {
                        val firstRow = status.firstRow
                        val secondRow = status.secondRow
                        // In the same row, each column moves one to the left with wrap; with width
                        // 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2.
                        if (firstRow == secondRow) {
                            val rowStep = decryptSeed + 31
                            decryptCounter = rowStep % 128
                            status.firstColumn = (status.firstColumn + gridWidth - 1) % gridWidth
                            val combined = status.firstColumn
                            status.secondColumn = (secondColumn + gridWidth - 1) % gridWidth
                            val numKeyLookup = status.secondColumn
                            val index = status.index

                            output[index] = keySchedule!![firstRow * gridWidth + combined]
                            output[index + 1] = keySchedule[secondRow * gridWidth + numKeyLookup]
                        } else {
                            // With different rows and columns, each char keeps its own row and
                            // takes the other char's column, so the two cells are opposite corners
                            // of one rectangle.
                            val top = secondRow * gridWidth + status.firstColumn
                            val offset = status.index

                            output[offset] = keySchedule!![firstRow * gridWidth + secondColumn]
                            output[offset + 1] = keySchedule[top]
                        }
                    }
                }

                // The next pair starts two past status.index as read now, not past pairStart.
                pairStart = status.index + 2
            }
        }

        // Every output char, including the odd tail and equal pairs, is XORed with the same
        // constant, so applying this step twice gives back its input.
        for (index in 0 until length) {
            output[index] = (output[index].code xor 0x359a).toChar()
        }

        // The result goes out through out[0] because the method returns nothing; callers cast it
        // to String.
        out[0] = String(output)
    }

    private fun initKeys() {
        // With an empty table, the mapping loop in decrypt runs zero times.
        keyChars = charArrayOf()
        keyChar = '\u8abc'
    }

    @JvmStatic
    fun resolveHighlight(): Highlight {
        val step = resolveCounter + 35
        resolveParity = step % 128
        // null here means no Highlight implementation is registered.
        val highlight = ServiceLocator.resolve(Highlight::class)
        if (highlight == null) {
            val simpleName = Highlight::class.simpleName
            // Length and shift are computed from TextUtils and SystemClock at call time; with a
            // positive uptime the shift is 1 + 2 = 3.
            val suffixLength = 27 - TextUtils.lastIndexOf("", '0', 0)
            val uptimeMillis = SystemClock.uptimeMillis()
            val suffixShift = (uptimeMillis.sign + 2).toByte()
            val suffix = arrayOfNulls<Any>(1)
            decrypt(suffixLength, "", suffixShift, suffix)
            // The message is the type's simple name followed by the decoded suffix.
            throw NotImplementedError(simpleName + (suffix[0] as String).intern())
        }
        // The counters change here only on the success path, since a miss throws first.
        val nextStep = resolveParity + 43
        var parity = nextStep % 128
        resolveCounter = parity
        parity += 13
        resolveParity = parity % 128
        return highlight as Highlight
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        keyOffset = 178
    }

    /** Builds a method name from [encodedBytes] into out[0]. */
    private fun decodeSegment(start: Int, keyIndex: Short, key: Int, out: Array<Any?>) {
        // The first byte starts at key * 4 + 100 and deltas are read from position start * 4 + 4;
        // the result has keyIndex * 3 + 1 bytes, so keyIndex 2 gives 7.
        var prefix = key * 4 + 100
        var index = start * 4 + 4
        val length = keyIndex * 3 + 1
        val bytes = encodedBytes
        val result = ByteArray(length)
        val last = length - 1
        var i: Int
        // Without a byte table the start value becomes index + last and the read position moves on
        // by one; a one-byte result still returns before any byte is read.
        if (bytes == null) {
            i = 0
            val next = index + 1
            prefix = index + last
            index = next
        } else {
            i = 0
        }
        while (true) {
            // toByte keeps the low eight bits, so running sums wrap; starting at 10 with deltas 3
            // and -1 gives bytes 10, 13, 12.
            result[i] = prefix.toByte()
            // Checked before any read, so exactly length bytes are written and length - 1 deltas
            // are consumed.
            if (i == last) {
                // Each byte maps to the char with the same low eight bits
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            i++
            val delta = bytes!![index]
            index++
            prefix += delta
        }
    }
}
