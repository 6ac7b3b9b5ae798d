/*
 * Holds six optional text settings for a capture flow and gives them value equality, a hash, a
 * key/value map and a readable string. toMap and toString do not hold their keys and labels as
 * literals. They rebuild each one through one of two private companion decoders. Each decoder
 * walks a character table and passes each character through helper methods that it looks up by
 * reflection. Those methods are cached in ReflectionCache.values under fixed int keys, so each
 * lookup runs at most once per key. Every instance shares the companion's counters and tables, and
 * the equality, hash, map and string results never depend on those counters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Every property is a nullable String defaulting to null, so a CaptureSettings() with no arguments
 * is valid. equals, hashCode and toString are overridden in the class body, so the generated
 * versions are replaced.
 */
public data class CaptureSettings (
    val precisionMode: String? = null,
    val autoClose: String? = null,
    val msgSelfie: String? = null,
    val msgSelfieClose: String? = null,
    val timeoutMessageSelfie: String? = null,
    val timeoutMessage: String? = null,
) {
    public companion object {
        /**
         * Byte table read by decodeMethodName. Each entry is a difference added to a running
         * value, not a character in its own right.
         */
        private val methodNameBytes: ByteArray? = byteArrayOf()
        private val byteTableSeed = 9
        /**
         * Two pairs of counters, decodeCounter/decodeState and accessCounter/accessState, are
         * rewritten as (other + constant) % 128. They stay in 0..127 and are shared by every
         * instance. Only decodeCounter's parity changes behaviour, and only in decodeKeyedString.
         */
        private var decodeCounter = 0
        private var decodeState = 1
        private var accessCounter = 0
        private var accessState = 1
        /**
         * Source table for decodeTableString. If it is non-null, it is mapped character by
         * character through a reflected helper before any window is copied out of it.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Source table for decodeKeyedString. That method reads one char per output position,
         * starting at its offset argument.
         */
        private var keyedTable: CharArray = charArrayOf()
        /**
         * Passed unchanged as the third argument of the reflected stream helper in
         * decodeKeyedString, together with the base value, the position and the key char.
         */
        private var streamKey = -738823757562121228L

        // Decodes a string from the shared character table, using reflectively resolved helpers
        private fun decodeTableString(source: String?, indices: IntArray, reverse: Boolean, out: Array<Any?>) {
            // This counter update does not feed into the decoded result. Only decodeKeyedString
            // branches on counter parity.
            val seed = decodeCounter + 115
            decodeState = seed % 128
            val bytes = if (source != null) (source as java.lang.String).getBytes("") else null
            // Mutable index shared between this loop and the reflected step helper. It is passed
            // by reference, so the helper can move it.
            val counter = IndexHolder()
            // Layout of indices: [0] start offset in the table, [1] number of chars to take, [2]
            // amount subtracted from each char code, [3] left-rotation count.
            val from = indices[0]
            val length = indices[1]
            val shift = indices[2]
            val rotation = indices[3]
            var table = charTable
            // Maps the whole table first. Each char is handed to a one-int-argument helper, and
            // the result replaces it in a new array, leaving charTable itself unchanged.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    val mappedChar = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.values
                        // The helper is resolved once. After that, the cached Method under this
                        // key is reused for every char and every later call.
                        var method = cache[183929420]
                        if (method == null) {
                            // The class and method names are built at run time from platform calls
                            // on constant inputs and decodeMethodName, rather than written out.
                            val owner = ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 1048,
                                60 - Color.blue(0),
                                (ExpandableListView.getPackedPositionType(0L) + 7349).toChar()) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toInt(), b1.toShort(), b1.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[183929420] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // A failure inside the invoked helper arrives wrapped, so its cause is
                        // rethrown. Callers then see the helper's own exception, or the throwable
                        // itself if it has no cause.
                        throw e.cause ?: e
                    }
                    mapped[i] = mappedChar
                }
                table = mapped
            }
            var result = CharArray(length)
            // Takes the window [from, from + length) of the mapped table. It throws if that window
            // runs past the table's end.
            System.arraycopy(table, from, result, 0, length)
            // Only a non-null source enables the per-char pass. Without it, the copied window goes
            // straight on to rotation, reversal and shift.
            if (bytes != null) {
                val decoded = CharArray(length)
                counter.index = 0
                var previous = '\u0000'
                // This loop never changes counter.index itself. It ends only once the reflected
                // call at the bottom has moved the index up to length.
                while (true) {
                    val index = counter.index
                    if (index >= length) {
                        val step = decodeState + 69
                        decodeCounter = step % 128
                        result = decoded
                        break
                    }
                    // The flag byte at each position picks one of two helpers. A 1 uses the helper
                    // cached under -1886657437, and any other value uses the one under 1583391445.
                    // Both take the current char and the previously decoded char.
                    if (bytes[index] == 1.toByte()) {
                        val current = result[index]
                        val decodedChar = try {
                            // The arguments are filled in as (current, previous). Swapping them
                            // would change the decoded char, because the helper receives them
                            // positionally.
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionCache.values
                            var method = cache[-1886657437]
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val owner = ReflectionCache.loadClass(1011 - AndroidCharacter.getMirror('0').code,
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 43,
                                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar()) as Class<*>
                                val b: Byte = -1
                                val b1 = (-b).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(b.toInt(), b1.toShort(), (b1 - 1).toByte().toInt(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1886657437] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedChar
                    } else {
                        val current = result[index]
                        val decodedChar = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionCache.values
                            var method = cache[1583391445]
                            if (method == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val owner = ReflectionCache.loadClass((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2970,
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 43,
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()) as Class<*>
                                val b: Byte = -1
                                val b1 = (b + 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(b.toInt(), b1.toShort(), (b1 - 2).toByte().toInt(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[1583391445] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedChar
                    }
                    previous = decoded[counter.index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = counter
                        args[0] = counter
                        val cache = ReflectionCache.values
                        var method = cache[-1833498568]
                        if (method == null) {
                            // The step helper takes the holder twice and returns nothing used
                            // here. Its only visible effect on this loop is on counter.index.
                            method = (ReflectionCache.loadClass(141 - (ViewConfiguration.getEdgeSlop() shr 16),
                                KeyEvent.keyCodeFromString("") + 34,
                                View.combineMeasuredStates(0, 0).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            cache[-1833498568] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places. For example, "abcde" with rotation 2 gives split 3:
            // copy[0..1] "ab" goes to result[3..4], and copy[2..4] "cde" goes to result[0..2],
            // giving "cdeab". A rotation larger than length makes split negative, and arraycopy
            // then throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            // Reverses the array into a fresh one. Continuing the example, "cdeab" becomes
            // "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                counter.index = 0
                val step = decodeCounter + 111
                decodeState = step % 128
                while (true) {
                    var index = counter.index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = result[length - index - 1]
                    index++
                    counter.index = index
                }
                result = reversed
            }
            // Subtracts indices[2] from every char code. With a shift of 3, 'd' (100) becomes 'a'
            // (97). A shift of 0 or less skips this step, so negative values never add to the
            // codes.
            if (shift > 0) {
                var index = 0
                while (true) {
                    // Writes the index into the holder and reads it straight back. The effect is
                    // that the holder ends at length once the loop exits.
                    counter.index = index
                    index = counter.index
                    if (index >= length) {
                        break
                    }
                    result[index] = (result[index].code - indices[2]).toChar()
                    index++
                }
            }
            // The string is returned through out[0] rather than as a return value. Each caller
            // passes a one-slot array and reads slot 0 afterwards.
            out[0] = String(result)
        }

        // Decodes a string from the keyed character table through a reflectively resolved key stream
        private fun decodeKeyedString(key: Char, count: Int, offset: Int, out: Array<Any?>) {
            // Works in two passes. The first builds one long per output position from keyedTable,
            // the key char and streamKey. The second narrows each long to a char. A count of 0
            // skips both loops and yields an empty string.
            val holder = IndexHolder()
            val stream = LongArray(count)
            holder.index = 0
            while (true) {
                val index = holder.index
                if (index >= count) {
                    break
                }
                // The parity of decodeCounter + 41 decides which branch builds this position. Both
                // branches use the same cache keys, so whichever runs first fills the cache for
                // both.
                val step = decodeCounter + 41
                decodeState = step % 128
                if (step % 2 != 0) {
                    // Reads keyedTable at offset + index. The last position read is offset + count
                    // - 1, and it must lie inside the table.
                    val c = keyedTable[offset + index]
                    // A one-int helper turns the table char into a long base value. The
                    // four-argument helper at 232 then combines that base with the position,
                    // streamKey and the key char to give the stream entry.
                    val base = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.values
                        var method = cache[-885876667]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val owner = ReflectionCache.loadClass((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 375,
                                ExpandableListView.getPackedPositionType(0L) + 36,
                                (View.resolveSize(0, 0) + 31242).toChar()) as Class<*>
                            val b: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toInt(), (b.toInt() and 0xc).toByte().toShort(), 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-885876667] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = holder.index.toLong()
                    val next = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = streamKey
                        // The position is the holder's current index widened to long. The same
                        // table char therefore yields different stream values at different
                        // positions.
                        args[1] = position
                        args[0] = base
                        val cache = ReflectionCache.values
                        var method = cache[1900452394]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(64 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                39 - (ViewConfiguration.getTapTimeout() shr 16),
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar()) as Class<*>
                            method = owner.getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1900452394] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    stream[index] = next
                    // Advances holder.index through the reflected step helper. The surrounding
                    // while loop only ends when this call brings the index to count.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        val cache = ReflectionCache.values
                        var method = cache[-895814892]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(640 - Color.alpha(0),
                                46 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                (12841 - View.combineMeasuredStates(0, 0)).toChar()) as Class<*>
                            val b: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toInt(), (b.toInt() and 6).toByte().toShort(), 0, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-895814892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val c = keyedTable[offset shr index]
                    val base = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.values
                        var method = cache[-885876667]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 375,
                                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 37,
                                (31242 - KeyEvent.keyCodeFromString("")).toChar()) as Class<*>
                            val b: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toInt(), (b.toInt() and 0xc).toByte().toShort(), 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-885876667] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = holder.index.toLong()
                    val next = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = streamKey
                        args[1] = position
                        args[0] = base
                        val cache = ReflectionCache.values
                        var method = cache[1900452394]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.loadClass((KeyEvent.getMaxKeyCode() shr 16) + 64,
                                TextUtils.indexOf("", "", 0) + 39,
                                (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()) as Class<*>
                            method = owner.getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1900452394] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    stream[index] = next
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        val cache = ReflectionCache.values
                        var method = cache[-895814892]
                        if (method == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(639 - TextUtils.indexOf("", '0'),
                                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 46,
                                (12841 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()) as Class<*>
                            val b: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toInt(), (b.toInt() and 6).toByte().toShort(), 0, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-895814892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Second pass. Each long is cut to its low 16 bits as a char. For example, 0x10041
            // gives toInt 65601, and toChar keeps 0x0041, which is 'A'.
            val chars = CharArray(count)
            holder.index = 0
            while (true) {
                val index = holder.index
                if (index >= count) {
                    val result = String(chars)
                    val step = decodeCounter + 47
                    decodeState = step % 128
                    if (step % 2 == 0) {
                        val unreachable = 76 / 0
                        out[0] = result
                        return
                    }
                    // This is where a finished string is returned, through out[0], as in
                    // decodeTableString.
                    out[0] = result
                    return
                }
                val step = decodeCounter + 83
                decodeState = step % 128
                if (step % 2 == 0) {
                    chars[index] = stream[index].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        val cache = ReflectionCache.values
                        var method = cache[-895814892]
                        if (method == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 641,
                                -16777171 - Color.rgb(0, 0, 0),
                                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 12841).toChar()) as Class<*>
                            val b: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toInt(), (b.toInt() and 6).toByte().toShort(), 0, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-895814892] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                // Fills this position from the stream built in the first pass, then advances the
                // holder the same way the first pass does.
                chars[index] = stream[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = holder
                    args[0] = holder
                    val cache = ReflectionCache.values
                    var method = cache[-895814892]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(640 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 44,
                            (TextUtils.indexOf("", "", 0) + 12841).toChar()) as Class<*>
                        val b: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(b.toInt(), (b.toInt() and 6).toByte().toShort(), 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-895814892] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a method name from the byte table
        private fun decodeMethodName(offset: Int, base: Short, length: Int, out: Array<Any?>) {
            // Produces size = length * 4 + 1 chars. The first char is 110 - base. Each later one
            // adds the next methodNameBytes entry to the running value, reading from offset + 5
            // onward.
            var value = 110 - base
            var position = offset + 4
            // For example, length 2 gives 9 bytes and reads the eight entries at offset + 5
            // through offset + 12. Length 0 gives a single char that comes from the starting value
            // alone and touches no table entry.
            val size = length * 4 + 1
            val table = methodNameBytes
            val bytes = ByteArray(size)
            var index = 0
            if (table == null) {
                value = position + size
            }
            while (true) {
                val next = index + 1
                // toByte keeps only the low 8 bits of the running value. The sum can grow past
                // 255, but each written byte wraps into -128..127.
                bytes[index] = value.toByte()
                position++
                if (next == size) {
                    // Each byte becomes a char with a zero high byte
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // position has already been incremented, so each step reads the entry after the
                // one used last. No entry is read after the final byte is written.
                val step = table!![position]
                index = next
                value += step
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Compares the six properties in declaration order and returns false at the first
        // difference. The accessCounter/accessState updates along the way never change the
        // outcome.
        val step = accessCounter + 73
        accessState = step % 128
        // An identity match short-circuits before the type check, so x.equals(x) is true without
        // any field being read.
        if (this === other) return true
        if (other !is CaptureSettings) return false
        // String comparison uses == on nullable values, so two nulls count as equal and null
        // versus non-null counts as different.
        if (precisionMode != other.precisionMode) return false
        if (autoClose != other.autoClose) {
            val next = accessCounter + 51
            accessState = next % 128
            return false
        }
        if (msgSelfie != other.msgSelfie) {
            val next = accessCounter + 85
            accessState = next % 128
            return false
        }
        // The remaining three fields are checked only when msgSelfieClose matches. Otherwise the
        // method falls through to the final false.
        if (msgSelfieClose == other.msgSelfieClose) {
            if (timeoutMessageSelfie != other.timeoutMessageSelfie) return false
            if (timeoutMessage != other.timeoutMessage) return false
            val next = accessCounter + 33
            accessState = next % 128
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Computes the usual 31-based polynomial over the six properties in declaration order,
        // with null counting as 0. It agrees with equals, so equal settings always hash alike.
        val first = precisionMode
        val firstHash: Int
        if (first == null) {
            var state = accessState
            val step = state + 121
            accessCounter = step % 128
            firstHash = 0
            state += 63
            accessCounter = state % 128
        } else {
            firstHash = first.hashCode()
            val state = accessCounter + 19
            accessState = state % 128
        }
        // Int arithmetic wraps on overflow. With only precisionMode = "a", the hash is 97 * 31^5 =
        // 2777027647, which wraps to -1517939649.
        val v1 = firstHash * 31
        val second = autoClose
        val secondHash: Int
        if (second == null) {
            val step = accessCounter + 99
            accessState = step % 128
            secondHash = 0
        } else {
            secondHash = second.hashCode()
            val step = accessState + 35
            accessCounter = step % 128
        }
        // Each running total is multiplied by 31 before the next field is added, so field order
        // matters. Swapping the values of two fields usually changes the hash.
        val v2 = (v1 + secondHash) * 31
        val v3 = (v2 + (msgSelfie?.hashCode() ?: 0)) * 31
        val v4 = (v3 + (msgSelfieClose?.hashCode() ?: 0)) * 31
        val v5 = (v4 + (timeoutMessageSelfie?.hashCode() ?: 0)) * 31
        // The last field is added without a multiplication. With only timeoutMessage = "a" set,
        // the hash is 97, and an all-null instance hashes to 0.
        return v5 + (timeoutMessage?.hashCode() ?: 0)
    }

    /**
     * Returns one entry per property. Each key is decoded on every call and then interned, and
     * each value is the property itself, which may be null.
     */
    fun toMap(): Map<String, Any?> {
        val step = accessCounter + 69
        accessState = step % 128
        val key0 = arrayOfNulls<Any>(1)
        // Both decoders write their string into a one-slot array, which is read back and cast to
        // String on the next line.
        decodeTableString("", intArrayOf(), false, key0)
        // Interning makes equal decoded keys share one String instance across calls.
        val pair0 = (key0[0] as String).intern() to precisionMode
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val key1 = arrayOfNulls<Any>(1)
        // The key char, count and offset are each derived from platform calls on constant inputs.
        // The count sets the key length, and the offset sets where reading starts in keyedTable.
        decodeKeyedString((ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
            MotionEvent.axisFromString("") + 4,
            if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1, key1)
        val pair1 = (key1[0] as String).intern() to autoClose
        val key2 = arrayOfNulls<Any>(1)
        decodeTableString("", intArrayOf(), true, key2)
        val pair2 = (key2[0] as String).intern() to msgSelfie
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val key3 = arrayOfNulls<Any>(1)
        decodeKeyedString(Gravity.getAbsoluteGravity(0, 0).toChar(),
            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 7,
            3 - View.MeasureSpec.getMode(0), key3)
        val pair3 = (key3[0] as String).intern() to msgSelfieClose
        val globalActionKeyTimeout1 = ViewConfiguration.getGlobalActionKeyTimeout()
        val key4 = arrayOfNulls<Any>(1)
        decodeKeyedString(Gravity.getAbsoluteGravity(0, 0).toChar(),
            (if (globalActionKeyTimeout1 < 0L) -1 else if (globalActionKeyTimeout1 == 0L) 0 else 1) + 8,
            11 - (ViewConfiguration.getLongPressTimeout() shr 16), key4)
        val pair4 = (key4[0] as String).intern() to timeoutMessageSelfie
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val key5 = arrayOfNulls<Any>(1)
        decodeKeyedString((1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
            6 - View.MeasureSpec.getSize(0),
            20 - TextUtils.getOffsetAfter("", 0), key5)
        val pair5 = (key5[0] as String).intern() to timeoutMessage
        // mapOf keeps insertion order, so iteration follows declaration order. If two decoded keys
        // were equal, the later pair would replace the earlier one and the map would hold fewer
        // than six entries.
        val v1 = mapOf(pair0, pair1, pair2, pair3, pair4, pair5)
        val next = accessState + 99
        accessCounter = next % 128
        return v1
    }

    override fun toString(): String {
        // Builds the text by alternating six decoded labels with the six property values. They run
        // in declaration order: label, precisionMode, label, autoClose, and so on.
        val part0 = arrayOfNulls<Any>(1)
        decodeKeyedString(View.resolveSizeAndState(0, 0, 0).toChar(),
            TextUtils.indexOf("", "", 0) + 17,
            26 - (ViewConfiguration.getKeyRepeatDelay() shr 16), part0)
        val s0 = (part0[0] as String).intern()
        val part1 = arrayOfNulls<Any>(1)
        decodeKeyedString(Color.red(0).toChar(),
            6 - (ViewConfiguration.getEdgeSlop() shr 16),
            43 - Color.alpha(0), part1)
        val s1 = (part1[0] as String).intern()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val part2 = arrayOfNulls<Any>(1)
        decodeKeyedString(((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 1).toChar(),
            16 - TextUtils.getCapsMode("", 0, 0),
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 49, part2)
        val s2 = (part2[0] as String).intern()
        val part3 = arrayOfNulls<Any>(1)
        // Labels 3 and 4 come from decodeTableString with reverse set. The other four come from
        // decodeKeyedString.
        decodeTableString("", intArrayOf(), true, part3)
        val s3 = (part3[0] as String).intern()
        val part4 = arrayOfNulls<Any>(1)
        decodeTableString("", intArrayOf(), true, part4)
        val s4 = (part4[0] as String).intern()
        val part5 = arrayOfNulls<Any>(1)
        decodeKeyedString(((ViewConfiguration.getLongPressTimeout() shr 16) + 26916).toChar(),
            9 - TextUtils.getOffsetBefore("", 0),
            TextUtils.getCapsMode("", 0, 0) + 65, part5)
        // String templates and concatenation render a null property as the text "null", so unset
        // settings still appear. The trailing "" adds nothing to the result.
        val v0_4 = s0 + precisionMode + s1 + autoClose + s2 + msgSelfie + s3 + msgSelfieClose + s4 +
                timeoutMessageSelfie + (part5[0] as String).intern() + timeoutMessage + ""
        // The counter update comes after the string is fully built and has no effect on what is
        // returned.
        val v0_7 = accessCounter + 7
        accessState = v0_7 % 128
        return v0_4
    }
}
