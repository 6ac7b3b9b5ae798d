/*
 * CaptureSession holds a capture session's settings, and its toString prints each property after a
 * label that is rebuilt at runtime from encoded tables in the companion objects. The labels come
 * from three decoders. decodeText and decodeListenerText map table characters, chain them with a
 * key, then rotate, reverse and shift them. decodeBlocks runs a 16-round Feistel block routine
 * built on BlowfishMath. decodePairs substitutes character pairs through a grid. Every decoder
 * finds its helper methods with ReflectionCache.loadClass and getMethod and stores each Method in
 * ReflectionCache.values under a fixed int key, so only the first call per key pays for the
 * lookup. Each result comes back through a one-element out array.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * Because this is a data class, the generated equals, hashCode and copy cover all eight
 * constructor properties, including the private subtitle and enabled fields, while toString is
 * replaced below.
 */
data class CaptureSession(
    val title: String,
    private val subtitle: String,
    private val enabled: Boolean,
    val visible: Boolean,
    val required: Boolean,
    val listeners: List<SessionListener>,
    val timeout: Long,
    val cipher: CipherFlags,
) {
    /**
     * Appends a label and then the value for each property, in constructor order. The labels are
     * decoded again on every call; only the reflected Method objects and the interned label
     * strings are reused. listeners and cipher use the toString overrides of SessionListener and
     * CipherFlags.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append(titleLabel())
        builder.append(title)
        builder.append(subtitleLabel())
        builder.append(subtitle)
        builder.append(enabledLabel())
        builder.append(enabled)
        builder.append(visibleLabel())
        builder.append(visible)
        builder.append(requiredLabel())
        builder.append(required)
        builder.append(listenersLabel())
        builder.append(listeners.toString())
        builder.append(timeoutLabel())
        builder.append(timeout)
        builder.append(cipherLabel())
        builder.append(cipher.toString())
        builder.append("")
        return builder.toString()
    }

    /**
     * Gets the title label from decodeBlocks, with a requested length that comes from an
     * expression that is constant in practice.
     */
    private fun titleLabel(): String {
        val length = PointF.length(0.0f, 0.0f)
        val out = arrayOfNulls<Any>(1)
        // PointF.length(0, 0) is the length of a zero vector, 0.0f. The sign expression therefore
        // yields 0, and decodeBlocks is asked to keep 0 + 21 = 21 characters of its output.
        decodeBlocks(intArrayOf(), (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 21, out)
        // Each decoder returns its text only through out[0]. intern() returns the pooled instance,
        // so repeated toString calls share one String per label.
        return (out[0] as String).intern()
    }

    private fun subtitleLabel(): String {
        val out = arrayOfNulls<Any>(1)
        // A ViewConfiguration.getMaximumFlingVelocity() value below 65536 becomes 0 after shifting
        // right by 16, so the requested length is 13.
        decodeBlocks(intArrayOf(), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 13, out)
        return (out[0] as String).intern()
    }

    private fun enabledLabel(): String {
        val out = arrayOfNulls<Any>(1)
        // enabledLabel passes exactly the same arguments to decodeText as cipherLabel, with
        // reverse set to false.
        decodeText("", false, intArrayOf(), out)
        return (out[0] as String).intern()
    }

    private fun visibleLabel(): String {
        val out = arrayOfNulls<Any>(1)
        // visibleLabel and requiredLabel pass identical arguments, and both ask decodeText to
        // reverse the result.
        decodeText("", true, intArrayOf(), out)
        return (out[0] as String).intern()
    }

    private fun requiredLabel(): String {
        val out = arrayOfNulls<Any>(1)
        decodeText("", true, intArrayOf(), out)
        return (out[0] as String).intern()
    }

    private fun listenersLabel(): String {
        // The uptime is read only so that its sign can feed into the requested length below.
        val uptimeMillis = SystemClock.uptimeMillis()
        val out = arrayOfNulls<Any>(1)
        // uptimeMillis.compareTo(0L) returns 1 for any positive uptime, which gives a length of
        // 14. An uptime of exactly zero would give 13.
        decodeBlocks(intArrayOf(), uptimeMillis.compareTo(0L) + 13, out)
        return (out[0] as String).intern()
    }

    private fun timeoutLabel(): String {
        val out = arrayOfNulls<Any>(1)
        // TextUtils.getOffsetBefore returns 0 when the offset is already 0, so decodeBlocks keeps
        // 17 characters.
        decodeBlocks(intArrayOf(), TextUtils.getOffsetBefore("", 0) + 17, out)
        return (out[0] as String).intern()
    }

    private fun cipherLabel(): String {
        val out = arrayOfNulls<Any>(1)
        // The argument list is the same as enabledLabel's.
        decodeText("", false, intArrayOf(), out)
        return (out[0] as String).intern()
    }

    /**
     * Holds one name and value pair. Its toString joins two decoded labels with the two fields.
     */
    data class SessionListener(val name: String, val value: String) {
        override fun toString(): String {
            val out = arrayOfNulls<Any>(1)
            // The prefix and the separator come from two separate decodeListenerText calls that
            // use the same arguments.
            decodeListenerText("", intArrayOf(), false, out)
            val prefix = (out[0] as String).intern()
            val separatorOut = arrayOfNulls<Any>(1)
            decodeListenerText("", intArrayOf(), false, separatorOut)
            // The output has the form prefix, name, separator, value. Appending the empty string
            // adds no characters.
            return prefix + name + (separatorOut[0] as String).intern() + value + ""
        }

        companion object {
            /**
             * listenerChars is the source alphabet for decodeListenerText. Each character passes
             * through a reflected one-argument mapping before any character is copied out.
             */
            private val listenerChars: CharArray? = charArrayOf()
            /**
             * listenerTable supplies byte steps to listenerMethodName. Its first byte also seeds
             * the names of the reflected helper methods.
             */
            private val listenerTable: ByteArray? = byteArrayOf()

            /**
             * Works in five stages. It maps the whole listenerChars table, copies count characters
             * starting at offset, chains those characters with the key bytes, rotates them left by
             * rotation, optionally reverses them, and then lowers each by shift. params is read
             * positionally as offset, count, shift, rotation, so it needs at least four entries.
             */
            private fun decodeListenerText(key: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
                // When the key is null, bytes is null and the chaining stage below is skipped.
                val bytes = key?.toByteArray(charset(""))
                // cursor.index drives the chaining loop and is also passed to the reflected
                // advance call.
                val cursor = CipherState()
                val offset = params[0]
                val count = params[1]
                val shift = params[2]
                val rotation = params[3]
                var table = listenerChars
                if (table != null) {
                    val mapped = CharArray(table.size)
                    for (index in table.indices) {
                        val c = table[index]
                        mapped[index] = try {
                            val values = ReflectionCache.values
                            // Cache key 183929420 is also used by decodeText, so whichever decoder
                            // resolves this method first supplies the cached Method to both.
                            var method = values[183929420]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 1048,
                                    60 - TextUtils.indexOf("", "", 0),
                                    ((ViewConfiguration.getPressedStateDuration() shr 16) + 7349).toChar(),
                                ) as Class<*>
                                // The method name is built from the first listenerTable byte,
                                // which is used as both the length seed and the index seed.
                                val b = listenerTable!![0]
                                val b1 = b
                                val name = arrayOfNulls<Any>(1)
                                listenerMethodName(b, b1, b1.toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.java)
                                values[183929420] = method
                            }
                            (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps a thrown exception, so this rethrows the
                            // underlying cause when there is one. Otherwise it rethrows the
                            // exception as it was caught.
                            throw e.cause ?: e
                        }
                    }
                    table = mapped
                }
                // offset + count must stay within the mapped table, or System.arraycopy throws.
                var result = CharArray(count)
                System.arraycopy(table, offset, result, 0, count)
                if (bytes != null) {
                    val decoded = CharArray(count)
                    cursor.index = 0
                    // previous starts at NUL, so the first character is chained against code 0.
                    var previous = '\u0000'
                    while (true) {
                        val index = cursor.index
                        if (index >= count) {
                            result = decoded
                            break
                        }
                        val current = result[index]
                        // The key byte at each position selects between two chaining helpers. A
                        // byte other than 1 uses the method cached under 1583391445, and a byte of
                        // 1 uses the one cached under -1886657437. decodeText applies the same
                        // key-to-method pairing.
                        if (bytes[index].toInt() != 1) {
                            decoded[index] = try {
                                val values = ReflectionCache.values
                                var method = values[1583391445]
                                if (method == null) {
                                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                    val classOffset = currentThreadTimeMillis.compareTo(-1L) + 2969
                                    // Process.getThreadPriority(0) + 20 lies between 0 and 39 for
                                    // normal Linux priorities, so shifting right by 6 gives 0 and
                                    // the length argument is 43.
                                    val classLength = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 43
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val type = ReflectionCache.loadClass(
                                        classOffset,
                                        classLength,
                                        (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                    ) as Class<*>
                                    val b = listenerTable!![0]
                                    val b1 = b
                                    val name = arrayOfNulls<Any>(1)
                                    // The two chaining helpers differ only in the value seed
                                    // passed here: b + 2 in this branch and b + 1 in the other.
                                    listenerMethodName(b, b1, (b1 + 2).toByte().toInt(), name)
                                    method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                    values[1583391445] = method
                                }
                                (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            decoded[index] = try {
                                val values = ReflectionCache.values
                                var method = values[-1886657437]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        TextUtils.indexOf("", "", 0, 0) + 963,
                                        43 - ExpandableListView.getPackedPositionGroup(0L),
                                        Drawable.resolveOpacity(0, 0).toChar(),
                                    ) as Class<*>
                                    val b = listenerTable!![0]
                                    val b1 = b
                                    val name = arrayOfNulls<Any>(1)
                                    listenerMethodName(b, b1, (b1 + 1).toByte().toInt(), name)
                                    method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                    values[-1886657437] = method
                                }
                                (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        // previous takes the decoded output, not the input. Each character
                        // therefore depends on the result for the character before it.
                        previous = decoded[cursor.index]
                        // Advances the cursor
                        try {
                            val values = ReflectionCache.values
                            var method = values[-1833498568]
                            if (method == null) {
                                val classOffset = Color.blue(0) + 141
                                // Shifting ViewConfiguration.getScrollBarSize() right by 8 gives 0
                                // for sizes below 256, which yields a length argument of 34.
                                val classLength = 34 - (ViewConfiguration.getScrollBarSize() shr 8)
                                val maxVolume = AudioTrack.getMaxVolume()
                                method = (ReflectionCache.loadClass(
                                    classOffset,
                                    classLength,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                values[-1833498568] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Rotates left by rotation. For example, with count 5 and rotation 2, split is 3.
                // copy[0..1] moves to result[3..4] and copy[2..4] moves to result[0..2], so
                // "abcde" becomes "cdeab". rotation must not exceed count.
                if (rotation > 0) {
                    val copy = CharArray(count)
                    System.arraycopy(result, 0, copy, 0, count)
                    val split = count - rotation
                    System.arraycopy(copy, 0, result, split, rotation)
                    System.arraycopy(copy, rotation, result, 0, split)
                }
                // Builds a mirrored copy, so for count 4 the result[3] value lands in reversed[0].
                // cursor.index is kept in step with the local index.
                if (reverse) {
                    val reversed = CharArray(count)
                    cursor.index = 0
                    while (true) {
                        var index = cursor.index
                        if (index >= count) {
                            break
                        }
                        reversed[index] = result[count - index - 1]
                        index++
                        cursor.index = index
                    }
                    result = reversed
                }
                // Lowers every character by params[2]. A shift of 3 turns 'd' into 'a'. Characters
                // below the shift wrap around the Char range.
                if (shift > 0) {
                    var index = 0
                    while (true) {
                        cursor.index = index
                        index = cursor.index
                        if (index >= count) {
                            break
                        }
                        result[index] = result[index] - params[2]
                        index++
                    }
                }
                // The finished characters become the new String delivered through out.
                out[0] = String(result)
            }

            /**
             * Builds a Latin-1 string of length 1 - lengthSeed * 4. The first byte is 110 -
             * valueSeed, and each later byte is the previous one minus listenerTable[index]. index
             * starts at 3 - indexSeed * 2 and is incremented before each read. A lengthSeed of 0
             * gives one byte and never reads the table.
             */
            private fun listenerMethodName(lengthSeed: Byte, indexSeed: Byte, valueSeed: Int, out: Array<Any?>) {
                val table = listenerTable
                val length = 1 - lengthSeed * 4
                var value = 110 - valueSeed
                var index = 3 - indexSeed * 2
                val bytes = ByteArray(length)
                val last = length - 1
                // Without a table, the starting value becomes index minus value. The loop then
                // needs the table only when more than one byte is produced.
                if (table == null) {
                    value = index + -value
                }
                var position = 0
                while (true) {
                    bytes[position] = value.toByte()
                    index++
                    if (position == last) {
                        // Each byte is masked to 0..255 before becoming a char, so negative bytes
                        // map to code points 128..255 instead of sign-extended values.
                        out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    position++
                    value += -table!![index]
                }
            }
        }
    }

    /**
     * Holds three boolean flags. Its toString places a pair-decoded label before each flag.
     */
    data class CipherFlags(val first: Boolean, val second: Boolean, val third: Boolean) {
        override fun toString(): String {
            // With zero arguments, View.resolveSizeAndState returns 0, so the first length is 28.
            // AudioTrack.getMaxVolume reports a positive maximum, which makes the sign 1 and the
            // delta 42 - 1 = 41.
            val firstLength = View.resolveSizeAndState(0, 0, 0) + 28
            val maxVolume = AudioTrack.getMaxVolume()
            val firstDelta = (42 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte()
            val out = arrayOfNulls<Any>(1)
            decodePairs(firstLength, "", firstDelta, out)
            val prefix = (out[0] as String).intern()
            // Gravity.getAbsoluteGravity(0, 0) returns 0, so the length is 9.
            // AudioTrack.getMinVolume is 0.0f, which gives a sign of 0 and a delta of 31.
            val secondLength = 9 - Gravity.getAbsoluteGravity(0, 0)
            val minVolume = AudioTrack.getMinVolume()
            val secondDelta = (31 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toByte()
            val secondOut = arrayOfNulls<Any>(1)
            decodePairs(secondLength, "", secondDelta, secondOut)
            val secondLabel = (secondOut[0] as String).intern()
            // TextUtils.indexOf("", "") and View.resolveSize(0, 0) both return 0, giving a length
            // of 17 and a delta of 29.
            val thirdLength = 17 - TextUtils.indexOf("", "")
            val thirdDelta = (29 - View.resolveSize(0, 0)).toByte()
            val thirdOut = arrayOfNulls<Any>(1)
            decodePairs(thirdLength, "", thirdDelta, thirdOut)
            return prefix + first + secondLabel + second + (thirdOut[0] as String).intern() + third + ""
        }

        companion object {
            /**
             * pairChars is the grid read row by row. Each entry is mapped reflectively before
             * decodePairs uses it.
             */
            private val pairChars: CharArray? = charArrayOf()
            /**
             * gridKey is passed through the same mapping as the grid, and the resulting code is
             * used as the grid width.
             */
            private val gridKey: Char = '\u8abc'
            /**
             * pairTable supplies byte steps to flagsMethodName.
             */
            private val pairTable: ByteArray? = byteArrayOf()

            // Substitutes character pairs through a grid of mapped characters
            private fun decodePairs(length: Int, text: String?, delta: Byte, out: Array<Any?>) {
                // Works on text two characters at a time. A pair of equal characters is lowered by
                // delta. A pair in the same grid column takes two grid cells chosen from the
                // reflected coordinates. A pair in the same row moves each character one column
                // left, wrapping at the edge. Any other pair swaps columns across the rectangle
                // the two characters form. Finally every character is XORed with 0x359a. text must
                // hold at least length characters.
                val source = text?.toCharArray()
                val state = CipherState()
                var table = pairChars
                if (table != null) {
                    val mapped = CharArray(table.size)
                    for (index in table.indices) {
                        val c = table[index]
                        mapped[index] = try {
                            val values = ReflectionCache.values
                            // Cache key 461659303 is shared by the grid mapping and the width
                            // lookup below, so both use one Method.
                            var method = values[461659303]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    2010 - ImageFormat.getBitsPerPixel(0),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 43,
                                    TextUtils.getOffsetAfter("", 0).toChar(),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                flagsMethodName(0, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.java)
                                values[461659303] = method
                            }
                            (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = mapped
                }
                val keyChar = gridKey
                // width comes from the same one-argument mapping applied to gridKey. Cell (row,
                // column) sits at row * width + column in the mapped table.
                val width = try {
                    val values = ReflectionCache.values
                    var method = values[461659303]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 2011,
                            KeyEvent.keyCodeFromString("") + 43,
                            View.getDefaultSize(0, 0).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        flagsMethodName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        values[461659303] = method
                    }
                    ((method as Method).invoke(null, keyChar.code) as Char).code
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // An odd length leaves a final character with no partner, and that character is
                // only lowered by delta. For length 5, end is 4, decoded[4] = source[4] - delta,
                // and the pairs are (0,1) and (2,3).
                val decoded = CharArray(length)
                val end: Int
                if (length % 2 != 0) {
                    end = length - 1
                    decoded[end] = (source!![end].code - delta).toChar()
                } else {
                    end = length
                }
                // The pair loop runs only when end is at least 2, so a length of 0 or 1 skips
                // straight to the XOR stage.
                if (end > 1) {
                    state.position = 0
                    while (true) {
                        val position = state.position
                        if (position >= end) {
                            break
                        }
                        val first = source!![position]
                        // state.first and state.second are loaded before the reflected calls
                        // receive state, so those calls see the current pair.
                        state.first = first
                        val second = source[position + 1]
                        state.second = second
                        // Equal characters never touch the grid and are simply lowered by delta.
                        if (first == second) {
                            decoded[position] = (first.code - delta).toChar()
                            decoded[position + 1] = (second.code - delta).toChar()
                        } else {
                            // After this call the branches read row1, row2, column1 and column2
                            // from state. The returned value is compared with state.column2 to
                            // detect a shared column.
                            val values = ReflectionCache.values
                            val column = try {
                                var method = values[-597457912]
                                if (method == null) {
                                    val classOffset = (android.os.Process.getThreadPriority(0) + 20) shr 6
                                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val type = ReflectionCache.loadClass(
                                        classOffset,
                                        30 - packedPosition.compareTo(0L),
                                        (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                    ) as Class<*>
                                    val intType = Int::class.java
                                    method = type.getMethod(
                                        "",
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java,
                                    )
                                    values[-597457912] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width,
                                    state, state, width,
                                    state, state, width,
                                    state, state, width,
                                    state,
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val column2 = state.column2
                            // In the shared-column case, the second cell is at row2 * width +
                            // column2 and the first cell's index comes from a separate reflected
                            // helper.
                            if (column == column2) {
                                val firstIndex = try {
                                    var method = values[-1904893869]
                                    if (method == null) {
                                        val elapsedRealtime = SystemClock.elapsedRealtime()
                                        val type = ReflectionCache.loadClass(
                                            elapsedRealtime.compareTo(0L) + 174,
                                            35 - TextUtils.lastIndexOf("", '0', 0),
                                            (android.os.Process.myPid() shr 22).toChar(),
                                        ) as Class<*>
                                        val intType = Int::class.java
                                        method = type.getMethod(
                                            "",
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, intType, Any::class.java,
                                        )
                                        values[-1904893869] = method
                                    }
                                    (method as Method).invoke(
                                        null,
                                        state, state, width, width,
                                        state, state, width, width,
                                        state, width, state,
                                    ) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val secondIndex = state.row2 * width + state.column2
                                val pos = state.position
                                decoded[pos] = table!![firstIndex]
                                decoded[pos + 1] = table[secondIndex]
                            } else {
                                val row1 = state.row1
                                val row2 = state.row2
                                if (row1 == row2) {
                                    // Both columns move one to the left and wrap within the row.
                                    // With width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and
                                    // column 3 becomes 2. Adding width before the modulo keeps the
                                    // value non-negative.
                                    val column1 = (state.column1 + width - 1) % width
                                    state.column1 = column1
                                    val shiftedColumn2 = (column2 + width - 1) % width
                                    state.column2 = shiftedColumn2
                                    val pos = state.position
                                    decoded[pos] = table!![row1 * width + column1]
                                    decoded[pos + 1] = table[row2 * width + shiftedColumn2]
                                } else {
                                    // The rectangle rule: the first character takes row1 with
                                    // column2, and the second takes row2 with column1. With width
                                    // 5, row1 1, column1 0, row2 3 and column2 4, the indices are
                                    // 1*5+4 = 9 and 3*5+0 = 15.
                                    val secondIndex = row2 * width + state.column1
                                    val pos = state.position
                                    decoded[pos] = table!![row1 * width + column2]
                                    decoded[pos + 1] = table[secondIndex]
                                }
                            }
                        }
                        // Moves to the next pair. The loop stops once position reaches end, which
                        // is always even.
                        state.position += 2
                    }
                }
                var index = 0
                while (index < length) {
                    // The XOR runs on every output character, including the odd leftover and any
                    // equal pairs, and runs after all substitution is done.
                    decoded[index] = (decoded[index].code xor 0x359a).toChar()
                    index++
                }
                out[0] = String(decoded)
            }

            /**
             * Builds a Latin-1 name of length 1 - lengthSeed * 2 that starts at valueSeed * 4 +
             * 100, with each later byte lowered by pairTable[index]. The callers pass 0, 0, 0, so
             * the name is the single byte 100 and the table is never read.
             */
            private fun flagsMethodName(lengthSeed: Int, indexSeed: Int, valueSeed: Byte, out: Array<Any?>) {
                var index = indexSeed * 3 + 4
                val length = 1 - lengthSeed * 2
                val table = pairTable
                var value = valueSeed * 4 + 100
                val bytes = ByteArray(length)
                // Without a table, the start value becomes value - index and index moves on by
                // one. Any later steps would then start one entry further into the table.
                if (table == null) {
                    val nextIndex = index + 1
                    value = -index + value
                    index = nextIndex
                }
                var position = 0
                while (true) {
                    val next = position + 1
                    bytes[position] = value.toByte()
                    if (next == length) {
                        out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    val step = table!![index]
                    index++
                    position = next
                    value = -step + value
                }
            }
        }
    }

    /**
     * Holds the tables for decodeText and decodeBlocks, plus the helper that builds the names of
     * their reflected methods.
     */
    companion object {

        /**
         * keySchedule holds the subkeys for decodeBlocks, and each one is mapped reflectively
         * before use. The rounds read subkeys[0..17], so the schedule needs at least 18 entries.
         */
        private val keySchedule: IntArray? = intArrayOf()
        private val decodeChars: CharArray? = charArrayOf()
        private val decodeTable: ByteArray? = byteArrayOf()

        /**
         * Follows the same stages as decodeListenerText, except that reverse is the second
         * parameter and helper names come from decodeMethodName. params is read as offset, count,
         * shift, rotation. It shares cache keys 183929420, 1583391445, -1886657437 and -1833498568
         * with decodeListenerText, so the first decoder to resolve each key fixes the Method both
         * of them use.
         */
        private fun decodeText(key: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            val bytes = key?.toByteArray(charset(""))
            val cursor = CipherState()
            val offset = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = decodeChars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val c = table[index]
                    mapped[index] = try {
                        val values = ReflectionCache.values
                        var method = values[183929420]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                android.os.Process.getGidForName("") + 1049,
                                60 - Color.blue(0),
                                (7349 - (android.os.Process.myPid() shr 22)).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // Each helper name here is one byte, valueSeed + 65. For example, 0x2d
                            // gives 110.
                            decodeMethodName(0, 0, 0x2d, name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            values[183929420] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var result = CharArray(count)
            // As in the listener decoder, offset + count must fit inside the mapped table.
            System.arraycopy(table, offset, result, 0, count)
            if (bytes != null) {
                val decoded = CharArray(count)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= count) {
                        result = decoded
                        break
                    }
                    val current = result[index]
                    // A key byte of 1 selects the helper named from 0x2c, and any other byte
                    // selects the one named from 0x2b. This matches decodeListenerText's
                    // key-to-method pairing.
                    if (bytes[index].toInt() == 1) {
                        decoded[index] = try {
                            val values = ReflectionCache.values
                            var method = values[-1886657437]
                            if (method == null) {
                                val classOffset = TextUtils.getOffsetBefore("", 0) + 963
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val type = ReflectionCache.loadClass(
                                    classOffset,
                                    elapsedRealtimeNanos.compareTo(0L) + 42,
                                    (zoomControlsTimeout.compareTo(0L) - 1).toChar(),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0x2c, name)
                                method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                values[-1886657437] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            val values = ReflectionCache.values
                            var method = values[1583391445]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    2970 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    43 - Color.red(0),
                                    Color.argb(0, 0, 0, 0).toChar(),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0x2b, name)
                                method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                values[1583391445] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Chaining uses the decoded value, so an error in one character carries into
                    // the next.
                    previous = decoded[cursor.index]
                    // Advances the cursor
                    try {
                        val values = ReflectionCache.values
                        var method = values[-1833498568]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0, 0) + 141,
                                33 - TextUtils.indexOf("", '0'),
                                TextUtils.getTrimmedLength("").toChar(),
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[-1833498568] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // This is the same left rotation as the listener decoder: with count 4 and rotation 1,
            // "abcd" becomes "bcda".
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(result, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(count)
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    if (index >= count) {
                        break
                    }
                    reversed[index] = result[count - index - 1]
                    index++
                }
                result = reversed
            }
            // Subtracts the shift from each character after any rotation and reversal, so the
            // order of the three stages affects only positions, not values.
            if (shift > 0) {
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    if (index >= count) {
                        break
                    }
                    result[index] = result[index] - params[2]
                    index++
                    cursor.index = index
                }
            }
            out[0] = String(result)
        }

        // Decodes 64-bit blocks with 16 Feistel rounds
        private fun decodeBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // Reads data as pairs of ints. Each pair forms one 64-bit block as two 32-bit halves.
            // The decoded halves are written as four 16-bit chars, and the first length chars
            // become the result, so length must not exceed data.size * 2.
            val state = CipherState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            // keySchedule is mapped here and used only for its size. The same table is mapped
            // again below and copied into subkeys.
            var keys = keySchedule
            if (keys != null) {
                val mapped = IntArray(keys.size)
                for (index in keys.indices) {
                    mapped[index] = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            // Shifting getMaximumDrawingCacheSize right by 24 gives 0 for sizes
                            // below 16 MiB.
                            val classOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2211
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val elapsedCpuTime1 = android.os.Process.getElapsedCpuTime()
                            val type = ReflectionCache.loadClass(
                                classOffset,
                                elapsedCpuTime.compareTo(0L) + 34,
                                (elapsedCpuTime1.compareTo(0L) + 6492).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, keys[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                keys = mapped
            }
            // count equals keySchedule's size, and subkeys gets exactly that many mapped entries.
            val count = keys!!.size
            val subkeys = IntArray(count)
            var schedule = keySchedule
            if (schedule != null) {
                val mapped = IntArray(schedule.size)
                for (index in schedule.indices) {
                    mapped[index] = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2211 - Color.green(0),
                                35 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 6493).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, schedule[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                schedule = mapped
            }
            // Copies the mapped schedule into subkeys. The rounds then modify only this copy,
            // through the reverse calls.
            System.arraycopy(schedule, 0, subkeys, 0, count)
            state.index = 0
            while (true) {
                // state.index points at the first int of the current block. The advance call at
                // the end must move it by 2 for the blocks to follow one another.
                var index = state.index
                if (index >= data.size) {
                    out[0] = String(chars, 0, length)
                    return
                }
                // Splits each int into a high and a low 16-bit char. For example, 0x00410042 gives
                // block[0] = 0x0041 and block[1] = 0x0042.
                block[0] = (data[index] shr 16).toChar()
                block[1] = data[index].toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                index++
                block[3] = data[index].toChar()
                // Rebuilds each 32-bit half. The low char is under 65536, so adding it equals
                // OR-ing it into the shifted high char.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Reverses subkeys before the rounds and again after writing the block, so every
                // block begins from the same subkey order and runs its rounds with subkeys in
                // reverse.
                BlowfishMath.reverse(subkeys)
                for (round in 0 until 16) {
                    // Each round XORs the left half with the round's subkey, runs
                    // BlowfishMath.roundFunction on it, and lets the reflected helper combine that
                    // value with state to give the new right half.
                    state.left = state.left xor subkeys[round]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val result = try {
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2337 - (android.os.Process.myTid() shr 22),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 38,
                                (45424 - android.os.Process.getGidForName("")).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0x39, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java,
                            )
                            values[-264183923] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // This is the standard Feistel swap: the old right half becomes left, and the
                    // helper's result becomes right.
                    state.left = state.right
                    state.right = result
                }
                // The swap after the sixteenth round is undone here, and then the last two subkeys
                // are XORed in: subkeys[16] into the right half and subkeys[17] into the left
                // half.
                val left = state.left
                val swapped = state.right
                state.left = swapped
                state.right = left
                val right = left xor subkeys[16]
                state.right = right
                val newLeft = swapped xor subkeys[17]
                state.left = newLeft
                // ushr splits each half back into chars without sign extension, so a negative int
                // still produces its top 16 bits correctly.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (right ushr 16).toChar()
                block[3] = right.toChar()
                BlowfishMath.reverse(subkeys)
                val position = state.index
                // Output chars go to state.index * 2 through state.index * 2 + 3. With state.index
                // stepping by 2, block k fills chars[4k..4k+3].
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                // Advances to the next block
                try {
                    val values = ReflectionCache.values
                    var method = values[-1207453755]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2754 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            44 - TextUtils.indexOf("", '0'),
                            TextUtils.getOffsetAfter("", 0).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 2, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-1207453755] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Builds a Latin-1 name of length 1 - lengthSeed * 2 whose first byte is valueSeed + 65,
         * with each later byte lowered by decodeTable[index]. Every caller passes a lengthSeed of
         * 0, so each name is one byte, for example 65 for seed 0 and 122 for seed 0x39, and the
         * table is not read.
         */
        private fun decodeMethodName(lengthSeed: Short, indexSeed: Int, valueSeed: Byte, out: Array<Any?>) {
            val length = 1 - lengthSeed * 2
            var value = valueSeed + 65
            val table = decodeTable
            var index = 3 - indexSeed * 4
            val bytes = ByteArray(length)
            // With no table, the start value becomes index - length, which is 3 - 1 = 2 for the
            // zero seeds the callers pass.
            if (table == null) {
                value = index + -length
            }
            var position = 0
            while (true) {
                index++
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    // Masking with 0xff keeps each byte in the 0..255 range before it becomes a
                    // char.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Only names longer than one byte reach this line. Each of those steps reads
                // decodeTable at the incremented index.
                value += -table!![index]
                position = next
            }
        }
    }
}
