/*
 * Persists a list of SavedBounds records as one JSON string in a KeyValueStore, under a single key
 * computed at runtime. getBounds reads the stored string and parses it with Gson into a mutable
 * list, falling back to an empty list on any parse exception. add and remove both follow a
 * read-modify-write cycle: they load through getBounds, change the list, then call saveBounds,
 * which serializes the whole list and writes it back. The key comes from decodeString, which maps
 * a shared character table through cached reflective helpers, then applies optional rotation,
 * reversal and shift. Companion counters are static state shared by all instances.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method

/**
 * Instances keep no cached list, so each operation rereads the store before acting.
 */
class BoundsRepository : BoundsStorage {

    /**
     * Backing store that holds the entire serialized list as one string value under one key.
     */
    private val store: KeyValueStore
    /**
     * Used in both directions, so the JSON written by saveBounds must stay readable as an array by
     * getBounds.
     */
    private val gson: Gson

    companion object {
        /**
         * Byte source for decodeName, set by init0; decodeName reads it from index offsetByte + 5
         * onward, and only when the requested length exceeds one.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * Character source for decodeString, set by charTableInit; decodeString maps it into a
         * fresh array on each call and never writes the result back to this field.
         */
        private var charTable: CharArray? = null
        /**
         * Updated inside decodeString's loops; every update reduces the value modulo 128.
         */
        private var cursorIndex: Int = 0
        private var cursorStep: Int = 0
        /**
         * Updated by each public method and by saveBounds; % 128 keeps both values in 0..127.
         */
        private var stateIndex: Int = 0
        private var stateSeed: Int = 0

        /**
         * Assigned once in the companion initializer and interned there.
         */
        lateinit var emptyString: String

        /**
         * init0 and charTableInit must run before decodeString, because decodeString reads
         * charTable and decodeName reads keyBytes.
         */
        init {
            init0()
            cursorIndex = 0
            cursorStep = 1
            stateIndex = 0
            stateSeed = 1
            charTableInit()
            val params = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decodeString("", params, false, out)
            // Interning lets equal keys share a single String instance.
            emptyString = (out[0] as String).intern()
            val counter = stateIndex + 41
            stateSeed = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
        }

        internal fun charTableInit() {
            charTable = charArrayOf()
        }

        internal fun init0() {
            keyBytes = byteArrayOf()
            keySeed = 55
        }

        // Rebuilds a string from the character table; some steps resolve their helpers by reflection.
        private fun decodeString(source: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            // Each source byte flags one output position: a byte equal to 1 selects the first
            // two-argument helper, and any other value selects the second; a null source skips
            // that whole pass.
            val bytes = if (source != null) source.toByteArray(charset("")) else null
            // The loop below has no increment of its own; cursor.index changes only through the
            // reflective call made after each character.
            val cursor = CipherState()
            // params layout is offset into the table, output length, shift subtracted from each
            // character, and left-rotation count; the array must have at least four entries.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            // When the table is set, each character first goes through a one-argument static
            // helper before any slicing takes place.
            if (table != null) {
                val counter = cursorStep + 119
                cursorIndex = counter % 128
                val tableLength: Int
                val decoded: CharArray
                if (counter % 2 != 0) {
                    tableLength = table.size
                    decoded = CharArray(tableLength)
                } else {
                    tableLength = table.size
                    decoded = CharArray(tableLength)
                }
                var i = 0
                while (i < tableLength) {
                    val step = cursorStep + 55
                    cursorIndex = step % 128
                    val c = table[i]
                    val mapped: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val values = ReflectionCache.values
                        var method: Any? = values.get(183929420)
                        // The Method is resolved only on the first miss and then stored in
                        // ReflectionCache.values under a fixed key, so later calls skip the class
                        // and method lookup.
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1047 - TextUtils.lastIndexOf("", '0', 0),
                                60 - Color.argb(0, 0, 0, 0),
                                (View.MeasureSpec.getSize(0) + 7349).toChar()
                            ) as Class<*>
                            val lowByte: Byte = -1
                            val nameByte = (lowByte + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(lowByte, nameByte, (nameByte + 2).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values.put(183929420, method)
                        }
                        mapped = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause, so the helper's own exception reaches the caller
                        // instead of the reflection wrapper.
                        throw e.cause ?: e
                    }
                    decoded[i] = mapped
                    i++
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Takes length characters starting at offset; offset + length must not exceed the
            // table size, or arraycopy throws.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val result = CharArray(length)
                cursor.index = 0
                // previous holds the last output character and is passed as the second argument,
                // so each output depends on the one produced before it.
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        chars = result
                        break
                    }
                    if (bytes[index].toInt() == 1) {
                        val current = chars[index]
                        val mapped: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val values = ReflectionCache.values
                            var method: Any? = values.get(-1886657437)
                            if (method == null) {
                                val classId = (ViewConfiguration.getTapTimeout() shr 16) + 963
                                val nameLength = 43 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = ReflectionCache.loadClass(
                                    classId,
                                    nameLength,
                                    (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val lowByte: Byte = -1
                                val nameByte = (lowByte + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(lowByte, nameByte, (nameByte + 1).toByte(), nameOut)
                                val name = nameOut[0] as String
                                method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                values.put(-1886657437, method)
                            }
                            mapped = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = mapped
                    } else {
                        val current = chars[index]
                        val mapped: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val values = ReflectionCache.values
                            var method: Any? = values.get(1583391445)
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val owner = ReflectionCache.loadClass(
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2970,
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 43,
                                    View.getDefaultSize(0, 0).toChar()
                                ) as Class<*>
                                val lowByte: Byte = -1
                                val nameByte = (lowByte + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(lowByte, nameByte, nameByte, nameOut)
                                val name = nameOut[0] as String
                                method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                values.put(1583391445, method)
                            }
                            mapped = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = mapped
                    }
                    // Reads back the character just written, using the same cursor index, to feed
                    // the next step.
                    previous = result[cursor.index]
                    // Advances the cursor through a cached helper that receives the CipherState
                    // twice; without this call the loop would never reach length.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val values = ReflectionCache.values
                        var method: Any? = values.get(-1833498568)
                        if (method == null) {
                            val classId = (ViewConfiguration.getEdgeSlop() shr 16) + 141
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            method = (ReflectionCache.loadClass(
                                classId,
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 33,
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(-1833498568, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var position = 0
            // Left-rotates by rotation, e.g. length 5, rotation 2: "abcde" copies a,b to positions
            // 3,4 and c,d,e to 0..2, giving "cdeab"; rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    if (position >= length) {
                        break
                    }
                    val step = cursorStep + 61
                    cursorIndex = step % 128
                    if (step % 2 != 0) {
                        reversed[position] = chars[length shr position shl 1]
                        position = position ushr 1
                        continue
                    }
                    // Mirrors the index: with length 3, positions 0, 1, 2 read indices 2, 1, 0.
                    reversed[position] = chars[length - position - 1]
                    position++
                }
                chars = reversed
            }
            // Subtracts params[2], the same value as shift, from every character code; e.g. a
            // shift of 3 turns 'd' into 'a'.
            if (shift > 0) {
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    if (index >= length) {
                        break
                    }
                    chars[index] = chars[index] - params[2]
                    index++
                }
            }
            out[0] = String(chars)
        }

        // Builds a reflective method name from the key bytes.
        private fun decodeName(offsetByte: Byte, lengthByte: Byte, seedByte: Byte, out: Array<Any?>) {
            // Output length is 1 - 2 * lengthByte; each caller passes lengthByte 0, giving length
            // 1, so the loop writes one byte and returns without reading the table.
            val table = keyBytes
            val length = 1 - lengthByte * 2
            var index = offsetByte + 4
            var value = seedByte + 108
            val result = ByteArray(length)
            var position: Int
            // When keyBytes is unset the starting value is replaced by index + length; the table
            // is then dereferenced only if more than one byte is needed.
            if (table == null) {
                value = index + length
                position = 0
            } else {
                position = 0
            }
            // Each output byte is the running sum of the starting value and the table entries read
            // after it, truncated to a byte.
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                index++
                if (next == length) {
                    // ISO-8859-1 maps each byte to exactly one character in 0..255, so the string
                    // has the same length as the byte array.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += table!![index]
                position = next
            }
        }
    }

    /**
     * Both dependencies are supplied by the caller and kept for the lifetime of the instance.
     */
    constructor(store: KeyValueStore, gson: Gson) {
        this.store = store
        this.gson = gson
    }

    /**
     * Replaces the whole stored value with the given list; the two branches differ only in the
     * reverse flag passed to decodeString.
     */
    private fun saveBounds(cam: List<SavedBounds>) {
        val counter = stateIndex + 25
        stateSeed = counter % 128
        val json: String
        val target: KeyValueStore
        val key: Any?
        if (counter % 2 == 0) {
            json = gson.toJson(cam)
            target = this.store
            val params = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decodeString("", params, true, out)
            key = out[0]
        } else {
            json = gson.toJson(cam)
            target = this.store
            val params = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decodeString("", params, false, out)
            key = out[0]
        }
        // Interned before use, matching how getBounds prepares its key.
        val name = (key as String).intern()
        // A single put overwrites the previous list, so any entries missing from the list are
        // dropped from storage.
        target.put(name, json)
        val after = stateIndex + 19
        stateSeed = after % 128
    }

    /**
     * Either branch reads the raw string through KeyValueStore.readValue with the store and key;
     * the branches differ only in the reverse flag used to build the key.
     */
    override fun getBounds(): MutableList<SavedBounds> {
        val counter = stateSeed + 7
        stateIndex = counter % 128
        if (counter % 2 != 0) {
            val target = this.store
            val params = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decodeString("", params, true, out)
            val rawValue = KeyValueStore.readValue(
                arrayOf(target, (out[0] as String).intern()),
                -597977364, 597977364, System.identityHashCode(target)
            ) as String?
            return try {
                // If nothing is stored, Gson returns null for a null input, the non-null
                // declaration then throws, and the catch returns an empty list; malformed JSON
                // follows the same path.
                val parsed: Array<SavedBounds> = gson.fromJson(rawValue, Array<SavedBounds>::class.java)
                // Returns a new list, so callers may change it freely without affecting storage
                // until saveBounds runs.
                parsed.toMutableList()
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Any failure to read yields an empty list, so a later save after add or remove
                // overwrites unreadable data.
                ArrayList()
            }
        } else {
            val target = this.store
            val params = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decodeString("", params, false, out)
            val rawValue = KeyValueStore.readValue(
                arrayOf(target, (out[0] as String).intern()),
                -597977364, 597977364, System.identityHashCode(target)
            ) as String?
            return try {
                val parsed: Array<SavedBounds> = gson.fromJson(rawValue, Array<SavedBounds>::class.java)
                parsed.toMutableList()
            } catch (ex: Exception) {
                ex.printStackTrace()
                ArrayList()
            }
        }
    }

    /**
     * Removes only the first record whose key equals the argument; if none match, the unchanged
     * list is still written back.
     */
    override fun remove(key: String) {
        val list = getBounds()
        var found: SavedBounds? = null
        for (cam in list) {
            // The key is read through SavedBounds.readKey; == is null-safe, so a record with a
            // null key never matches a non-null argument.
            if ((SavedBounds.readKey(
                    arrayOf(cam),
                    -588020097, 588020097, System.identityHashCode(cam)
                ) as String?) == key) {
                val counter = stateSeed + 103
                stateIndex = counter % 128
                if (counter % 2 != 0) {
                    throw NullPointerException()
                }
                found = cam
                break
            }
        }
        // Removal uses equals on the record itself, which drops the first element equal to the
        // matched record.
        found?.let {
            val counter = stateSeed + 77
            stateIndex = counter % 128
            if (counter % 2 != 0) {
                list.remove(it)
                throw NullPointerException()
            }
            list.remove(it)
        }
        // Saves even when nothing was found, rewriting the same content.
        saveBounds(list)
    }

    /**
     * Appends without checking for an existing key, so duplicates can accumulate; remove then
     * deletes them one per call.
     */
    override fun add(cam: SavedBounds) {
        val counter = stateSeed + 11
        stateIndex = counter % 128
        if (counter % 2 == 0) {
            val list = getBounds()
            list.add(cam)
            saveBounds(list)
            return
        }
        val list = getBounds()
        list.add(cam)
        saveBounds(list)
        throw NullPointerException()
    }
}
