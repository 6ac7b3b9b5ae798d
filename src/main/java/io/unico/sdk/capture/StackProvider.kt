/*
 * Supplies a ResolutionStack built from the ResourceMap registered in ServiceLocator, and when
 * none is registered it throws NotImplementedError whose message is produced at run time by
 * decryptString. decryptString decodes characters two at a time against a character table, calling
 * helper methods that it looks up by reflection once and then keeps in ReflectionCache.values
 * under integer keys. buildString supplies the method name for one of those lookups from keyBytes.
 * keyBytes, charTable and fallbackChar are set by init before any call, and the counter fields are
 * rewritten on every call, so the object carries mutable state shared by all callers.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

/**
 * Being a function type, the object can be passed wherever a provider of ResolutionStack is
 * expected; calling it runs invoke.
 */
internal object StackProvider : () -> ResolutionStack {

    /**
     * Source of the per-step deltas read by buildString, and keySeed sits beside it; both are
     * assigned only in initKeyBytes.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0

    /**
     * Table indexed as rows of width characters by decryptString; each entry is passed through a
     * reflected helper before use.
     */
    private var charTable: CharArray? = null
    private var fallbackChar: Char = '\u0000'

    /**
     * Counters kept modulo 128; decryptCounterA's final value decides whether decryptString
     * returns or throws.
     */
    private var decryptCounterA: Int = 0
    private var decryptCounterB: Int = 1
    private var invokeCounterA: Int = 0
    private var invokeCounterB: Int = 1

    /**
     * Both tables must be set before resolveStack can reach decryptString.
     */
    init {
        initKeyBytes()
        initCharTable()
        invokeCounterB = (invokeCounterA + 43) % 128
    }

    private fun initCharTable() {
        this.charTable = CharArray(0)
        this.fallbackChar = '\u8abc'
    }

    private fun initKeyBytes() {
        this.keyBytes = ByteArray(0)
        this.keySeed = 77
    }

    /**
     * The counter updates around the call do not change the returned stack.
     */
    override fun invoke(): ResolutionStack {
        this.invokeCounterA = (invokeCounterB + 59) % 128
        val stack = resolveStack()
        this.invokeCounterA = (invokeCounterB + 37) % 128
        return stack
    }

    /**
     * A registered ResourceMap wins; the decoding path is only taken when the locator has none.
     */
    fun resolveStack(): ResolutionStack {
        val map = ServiceLocator.resolve(ResourceMap::class)
        if (map != null) {
            return ResolutionStack(map as ResourceMap)
        }
        val simpleName = ResourceMap::class.simpleName
        // One-slot array used as an out parameter, because decryptString reports its result by
        // writing out[0] instead of returning it.
        val message = arrayOfNulls<Any>(1)
        decryptString(
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28,
            "",
            (67 - (ViewConfiguration.getEdgeSlop() shr 16)).toByte(),
            message
        )
        // The error message is the class's simple name followed by the decoded text, interned.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    // Builds a string from the key bytes; each byte becomes one char with a zero high byte.
    private fun buildString(start: Byte, offset: Int, halfLength: Int, out: Array<Any?>) {
        // Starting byte is 100 minus twice start, so start 0 gives 100 and start 2 gives 96.
        var current = 100 - start * 2
        val size = halfLength * 2 + 1
        // Offset 0 starts reading keyBytes at index 4 and offset 1 at index 1.
        var keyIndex = 4 - offset * 3
        val bytes = this.keyBytes
        val result = ByteArray(size)
        // Without key bytes, the start value and index are recomputed from the output size
        // instead.
        if (bytes == null) {
            current = -keyIndex + size
            keyIndex++
        }
        var position = 0
        while (true) {
            val next = position + 1
            result[position] = current.toByte()
            // With halfLength 0 the size is 1, so the first byte is written and the loop returns
            // before any key byte is read.
            if (next == size) {
                out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            // Each later byte is the previous one minus the next key byte, so 100 followed by a
            // delta of 3 gives 97.
            val delta = bytes!![keyIndex]
            keyIndex++
            position = next
            current = -delta + current
        }
    }

    // Decodes a protected string pairwise over a char table, using helper methods loaded at run time.
    private fun decryptString(length: Int, encoded: String?, key: Byte, out: Array<Any?>) {
        // The encoded text may be null; it is only dereferenced when a character actually has to
        // be read.
        val chars = encoded?.toCharArray()
        val state = CipherState()
        var table = this.charTable
        // The loop below runs once per table entry, so an empty table yields an empty decoded
        // table.
        if (table != null) {
            val source: CharArray = table
            val tableLength = source.size
            val decodedTable = CharArray(tableLength)
            var index = 0
            while (index < tableLength) {
                val entry = source[index]
                val decodedEntry = try {
                    val values = ReflectionCache.values
                    // This key is shared with the width lookup below, so whichever branch runs
                    // first loads the method and both reuse it afterwards.
                    var method = values[461659303]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass(
                            2011 - TextUtils.indexOf("", ""),
                            TextUtils.indexOf("", "", 0) + 43,
                            (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0, methodName)
                        // The method name comes from buildString and the method takes a single
                        // int.
                        method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        values[461659303] = method
                    }
                    (method as Method).invoke(null, entry.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so the cause is rethrown
                    // to surface the helper's own exception.
                    throw e.cause ?: e
                }
                decodedTable[index] = decodedEntry
                index++
                this.decryptCounterA = (this.decryptCounterB + 121) % 128
            }
            table = decodedTable
        }
        // The fallback character passed through the same helper gives the table width used for
        // every row and column computation below.
        val widthChar = try {
            val values = ReflectionCache.values
            var method = values[461659303]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    KeyEvent.keyCodeFromString("") + 2011,
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 43,
                    (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                ) as Class<*>
                val methodName = arrayOfNulls<Any>(1)
                buildString(0, 0, 0, methodName)
                method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                values[461659303] = method
            }
            (method as Method).invoke(null, this.fallbackChar.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val width = widthChar.code
        val output = CharArray(length)
        val pairLength: Int
        // An odd length leaves one trailing character outside the pairs; it is decoded alone by
        // subtracting key.
        if (length % 2 != 0) {
            this.decryptCounterB = (this.decryptCounterA + 9) % 128
            pairLength = length - 1
            output[pairLength] = (chars!![pairLength].code - key).toChar()
        } else {
            pairLength = length
        }
        // A length below two leaves no complete pair to decode.
        if (pairLength > 1) {
            state.position = 0
            while (true) {
                val position = state.position
                if (position >= pairLength) {
                    break
                }
                this.decryptCounterA = (this.decryptCounterB + 125) % 128
                state.firstChar = chars!![position]
                state.secondChar = chars[position + 1]
                // Equal characters in a pair skip the table and are each decoded by subtracting
                // key.
                if (state.firstChar != state.secondChar) {
                    val values = ReflectionCache.values
                    val columnCheck = try {
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width, state, state, width, state, state, width, state
                        )
                        var method = values[-597457912]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ReflectionCache.loadClass(
                                ViewConfiguration.getTouchSlop() shr 8,
                                31 - TextUtils.getOffsetBefore("", 0),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(
                                "",
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                Any::class.java
                            )
                            values[-597457912] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // When the helper's result equals the second column, a second helper supplies
                    // the first output index directly.
                    if (columnCheck == secondColumn) {
                        this.decryptCounterB = (this.decryptCounterA + 57) % 128
                        val shiftedIndex = try {
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state, width, width, state, width, state
                            )
                            var method = values[-1904893869]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    ImageFormat.getBitsPerPixel(0) + 176,
                                    TextUtils.indexOf("", '0') + 37,
                                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    "",
                                    Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                    Any::class.java, intType, intType, Any::class.java, intType, Any::class.java
                                )
                                values[-1904893869] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Table indices are row times width plus column, so row 1, column 3 with
                        // width 5 is index 8.
                        val secondIndex = state.secondRow * width + state.secondColumn
                        val pos = state.position
                        output[pos] = table!![shiftedIndex]
                        output[pos + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Same row: both columns move one to the left with wrap-around, so column
                        // 0 with width 5 becomes 4.
                        if (firstRow == secondRow) {
                            val firstColumn = (state.firstColumn + width - 1) % width
                            state.firstColumn = firstColumn
                            val shiftedSecondColumn = (secondColumn + width - 1) % width
                            state.secondColumn = shiftedSecondColumn
                            val pos = state.position
                            output[pos] = table!![firstRow * width + firstColumn]
                            output[pos + 1] = table[secondRow * width + shiftedSecondColumn]
                        } else {
                            // Different rows: the characters swap columns and keep their own rows.
                            val secondIndex = secondRow * width + state.firstColumn
                            val pos = state.position
                            output[pos] = table!![firstRow * width + secondColumn]
                            output[pos + 1] = table[secondIndex]
                        }
                    }
                } else {
                    // Subtracting key here matches the treatment of the odd trailing character.
                    output[position] = (state.firstChar.code - key).toChar()
                    output[position + 1] = (state.secondChar.code - key).toChar()
                }
                state.position += 2
            }
        }
        var index = 0
        while (index < length) {
            // Every output character, including the ones decoded by subtracting key, is finally
            // XORed with the same constant.
            output[index] = (output[index].code xor 13722).toChar()
            index++
            this.decryptCounterA = (this.decryptCounterB + 9) % 128
        }
        val decrypted = String(output)
        // Only the parity of this sum matters for the outcome below.
        val tail = this.decryptCounterA + 93
        this.decryptCounterB = tail % 128
        if (tail % 2 != 0) {
            out[0] = decrypted
            return
        }
        // An even counter ends the call with a NullPointerException.
        throw NullPointerException()
    }
}
