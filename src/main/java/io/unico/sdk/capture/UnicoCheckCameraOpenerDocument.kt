/*
 * Looks up the document camera dependency registered with ServiceLocator and returns it, or throws
 * with a message built at run time. resolve fetches the dependency, and on failure decryptString
 * turns a table-mapped input back into the message text. decryptString maps each char of charTable
 * through a static method found by reflection and shifts it by a value derived from charKey. The
 * reflected Method objects are cached in ReflectionCache.values, and decodeConstant supplies their
 * names. The init block must fill the tables and flags before either of these runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Holds shared mutable state in a singleton, so every caller sees the same tables, flags and
 * counters. Its initializer runs on first access, before resolve can run.
 */
object UnicoCheckCameraOpenerDocument {
    /**
     * Byte deltas that decodeConstant adds up into method names.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * When true, decryptString reads the byte input before it checks any other input kind.
     */
    private var useByteInput: Boolean = false
    /**
     * Passed to a reflected method whose Int result becomes the shift subtracted from or added to
     * each mapped char.
     */
    private var charKey: Int = 0
    /**
     * Only read when useByteInput is false. It then picks the char input over the int input.
     */
    private var useCharInput: Boolean = false
    /**
     * Source alphabet for decryptString. Each call builds a new mapped copy, so this array is
     * never modified.
     */
    private var charTable: CharArray? = null
    /**
     * Each pass through decryptString's loops updates these counters modulo 128. Their parity
     * picks which branch a step takes.
     */
    private var decodeCounterA: Int = 0
    private var decodeCounterB: Int = 0
    private var resolveCounterA: Int = 0
    private var resolveCounterB: Int = 0

    init {
        // Fills nameTable before decodeConstant can read it. The counters are then reset and
        // charTable, charKey and the flags are set.
        initNameTable()
        decodeCounterA = 0
        decodeCounterB = 1
        resolveCounterA = 0
        resolveCounterB = 1
        initCharTable()
        val temp1 = resolveCounterA + 45
        resolveCounterB = temp1 % 128
        val temp2 = temp1 % 2
    }

    /**
     * Returns the registered [DocumentCameraDependency]; throws when none is registered.
     */
    @JvmStatic
    fun resolve(): DocumentCameraDependency {
        // The counter update keeps the value in 0..127. It does not affect the lookup below.
        val temp1 = resolveCounterB + 105
        resolveCounterA = temp1 % 128
        val temp2 = temp1 % 2
        // A null result means no DocumentCameraDependency was registered, and it leads to the
        // NotImplementedError below.
        val dependency = ServiceLocator.get(DocumentCameraDependency::class)
        if (dependency != null) {
            val temp3 = resolveCounterA + 13
            resolveCounterB = temp3 % 128
            val temp4 = temp3 % 2
            if (dependency != null) {
                return dependency as DocumentCameraDependency
            }
            val messageOffset = 127 - Color.green(0)
            val decoded = arrayOfNulls<Any>(1)
            decryptString(messageOffset, null, null, "", decoded)
            throw NullPointerException((decoded[0] as String).intern())
        }
        // The error message starts with the Kotlin simple name of the interface. The decoded
        // suffix follows it.
        val simpleName = DocumentCameraDependency::class.simpleName
        // The message offset is computed from a platform call rather than written as a constant.
        // It becomes the index shift in decryptString.
        val messageOffset = 127 - KeyEvent.getDeadChar(0, 0)
        val decoded = arrayOfNulls<Any>(1)
        decryptString(messageOffset, null, null, "", decoded)
        throw NotImplementedError(simpleName + (decoded[0] as String).intern())
    }

    /**
     * Decodes a string through the character table, reading the byte, int or char input
     * depending on the table flags, and stores it in out[0].
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decryptString(offset: Int, charInput: String?, intInput: IntArray?, byteInput: String?, out: Array<Any?>) {
        // Stays null when byteInput is null. The byte path then fails on the non-null assertion.
        var byteData: ByteArray? = null
        if (byteInput != null) {
            val temp1 = decodeCounterA + 109
            decodeCounterB = temp1 % 128
            val temp2 = temp1 % 2
            byteData = (byteInput as java.lang.String).getBytes("")
        }
        val charData = charInput?.toCharArray()
        val cursor = CipherState()
        var table = charTable
        // Builds a new mapped alphabet so the stored charTable keeps its original contents.
        if (table != null) {
            val size = table.size
            val mapped = CharArray(size)
            for (position in 0 until size) {
                val step = decodeCounterA + 81
                decodeCounterB = step % 128
                // Both branches call the same reflected method and store into the same slot. Only
                // the way the owner class arguments are computed differs.
                if (step % 2 == 0) {
                    val source = table[position]
                    val mappedChar = try {
                        // The cache key identifies the mapping method. The first lookup loads its
                        // class, builds its name with decodeConstant and stores the Method, and
                        // later lookups reuse it.
                        var method: Any? = ReflectionCache.values[-1704588320]
                        if (method == null) {
                            val classId = ExpandableListView.getPackedPositionGroup(0L) + 1347
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.loadClass(classId,
                                    globalActionKeyTimeout.compareTo(0L) + 35,
                                    (32642 - View.resolveSizeAndState(0, 0, 0)).toChar()) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeConstant(first, second.toInt(), (second - 1).toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values[-1704588320] = method
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the target's failure in InvocationTargetException.
                        // Rethrowing the cause surfaces the original exception to the caller.
                        throw e.cause ?: e
                    }
                    mapped[position] = mappedChar
                } else {
                    val source = table[position]
                    val mappedChar = try {
                        var method: Any? = ReflectionCache.values[-1704588320]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass((Process.myPid() shr 22) + 1347,
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 36,
                                    ((Process.myPid() shr 22) + 32642).toChar()) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeConstant(first, second.toInt(), (second - 1).toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.values[-1704588320] = method
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[position] = mappedChar
                }
            }
            // From here on, table refers to the mapped copy. The decode loops below index into
            // this copy.
            table = mapped
        }
        val key = charKey
        // keyShift is computed once per call and applied to every output char.
        val keyShift: Int = try {
            var method: Any? = ReflectionCache.values[-1023055513]
            if (method == null) {
                val owner = ReflectionCache.loadClass(2294 - TextUtils.lastIndexOf("", '0'),
                        42 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        ((Process.myPid() shr 22) + 40273).toChar()) as Class<*>
                val first: Byte = 0
                val second: Byte = first
                val nameOut = arrayOfNulls<Any>(1)
                decodeConstant(first, second.toInt(), second.toShort(), nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.values[-1023055513] = method
            }
            (method as Method).invoke(null, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // initCharTable sets useByteInput to true, so calls after init take this branch. resolve
        // always passes a byte input.
        if (useByteInput) {
            // The output has one char per input byte.
            cursor.length = byteData!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                // The loop ends once the reflected helper has moved cursor.index up to
                // cursor.length. The result is then returned through out[0].
                if (index >= length) {
                    val result = String(decoded)
                    val temp1 = decodeCounterA + 39
                    decodeCounterB = temp1 % 128
                    val temp2 = temp1 % 2
                    out[0] = result
                    return
                }
                // Input is read back to front, so for three bytes index 0 reads byteData[2] and
                // index 2 reads byteData[0]. Each byte plus offset selects a mapped char, and
                // keyShift is then subtracted from it.
                length--
                decoded[index] = (table!![byteData[length - index] + offset].code - keyShift).toChar()
                // the reflected helper advances the cursor
                try {
                    var method: Any? = ReflectionCache.values[1172771494]
                    if (method == null) {
                        // The helper takes the cursor twice and is stored under its own cache key,
                        // apart from the mapping method.
                        method = (ReflectionCache.loadClass((ViewConfiguration.getFadingEdgeLength() shr 16) + 3176,
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 52,
                                TextUtils.indexOf("", "", 0, 0).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // This branch is reached only when both useByteInput and useCharInput are false. It then
        // decodes an int array.
        if (!useCharInput) {
            cursor.length = intInput!!.size
            val decoded = CharArray(cursor.length)
            var index = 0
            while (true) {
                cursor.index = index
                index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    break
                }
                val step = decodeCounterB + 61
                decodeCounterA = step % 128
                if (step % 2 != 0) {
                    decoded[index] = (table!![intInput[length / 1 * index] - offset].code + keyShift).toChar()
                    index *= 0
                    continue
                }
                // As on the byte path, reading is reversed. The offset is subtracted here, not
                // added.
                length--
                decoded[index] = (table!![intInput[length - index] - offset].code - keyShift).toChar()
                index++
            }
            out[0] = String(decoded)
            return
        }
        val temp1 = decodeCounterA + 49
        decodeCounterB = temp1 % 128
        val temp2 = temp1 % 2
        // This path reads a char array and treats each char's code as the table index.
        cursor.length = charData!!.size
        val decoded = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
            val index = cursor.index
            var length = cursor.length
            if (index >= length) {
                val result = String(decoded)
                val temp3 = decodeCounterA + 3
                decodeCounterB = temp3 % 128
                val temp4 = temp3 % 2
                out[0] = result
                return
            }
            // The parity of the counter picks which of the two decode steps runs for this char.
            val step = decodeCounterB + 53
            decodeCounterA = step % 128
            if (step % 2 != 0) {
                decoded[index] = (table!![charData[length % 1 / index].code + offset].code + keyShift).toChar()
                try {
                    var method: Any? = ReflectionCache.values[1172771494]
                    if (method == null) {
                        val classId = 3176 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val classSize = 51 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        method = (ReflectionCache.loadClass(classId, classSize,
                                (uptimeMillis.compareTo(0L) - 1).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // With two chars, index 0 reads charData[1] and index 1 reads charData[0]. The
                // offset is subtracted from each code before the table lookup.
                length--
                decoded[index] = (table!![charData[length - index].code - offset].code - keyShift).toChar()
                try {
                    var method: Any? = ReflectionCache.values[1172771494]
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val classId = currentThreadTimeMillis.compareTo(-1L) + 3175
                        val classSize = 52 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = (ReflectionCache.loadClass(classId, classSize,
                                (1 - elapsedRealtime.compareTo(0L)).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    @JvmStatic
    internal fun initCharTable() {
        charTable = charArrayOf()
        charKey = 91495617
        useCharInput = true
        useByteInput = true
    }

    /**
     * Builds a method name from the name table; each char is the running sum of table bytes.
     */
    private fun decodeConstant(base: Byte, multiplier: Int, offset: Short, out: Array<Any?>) {
        // For the calls in this document, base is 0, so size is 1 and last is 0. The loop writes
        // one byte and returns before it reads nameTable.
        var readIndex = 4 - offset * 3
        var value = 115 - multiplier * 4
        val size = base * 4 + 1
        val source = nameTable
        val decoded = ByteArray(size)
        var writeIndex = -1
        val last = size - 1
        // Only reached if nameTable was never set. The init block sets it first, so normal use
        // skips this.
        if (source == null) {
            value = readIndex + last
            writeIndex = -1
            readIndex++
        }
        while (true) {
            writeIndex++
            decoded[writeIndex] = value.toByte()
            if (writeIndex == last) {
                // ISO_8859_1 maps each byte to exactly one char, so the name has size chars.
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            value += source!![readIndex]
            readIndex++
        }
    }

    @JvmStatic
    internal fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 124
    }
}
