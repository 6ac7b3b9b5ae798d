/*
 * Supplies the CaptureComponent. Calling the object resolves a CaptureProvider from ServiceLocator
 * and wraps it in a CaptureProviderAdapter, or throws NotImplementedError when nothing is
 * registered. The error text joins the provider's simple name with a suffix from decryptString.
 * decryptString turns each input char into a Long through a reflected static method, mixes it with
 * xorKey, and narrows the results back to chars. Reflected methods are cached in
 * ReflectionCache.values under fixed keys, and their names are built by buildDecodedString. Two
 * pairs of mod-128 counters choose branches and decide whether init and invoke throw.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As a function object it fits wherever a () -> CaptureComponent factory is expected, and calling
 * it runs invoke.
 */
internal object CaptureProviderAdapterFactory: () -> CaptureComponent {

    /**
     * Read by buildDecodedString and filled in init through initStringTable.
     */
    private var stringTable: ByteArray? = null
    private var stringTableSeed = 0
    private var xorKey = 0L
    /**
     * decryptString advances taskIndex and taskCounter, while init and invoke set stateIndex and
     * stateCounter. Every update takes % 128 of a non-negative sum.
     */
    private var taskIndex = 0
    private var taskCounter = 1
    private var stateIndex = 0
    private var stateCounter = 1

    /**
     * stringTable and xorKey are filled here, before anything can build a name or decrypt a
     * string.
     */
    init {
        initStringTable()
        taskIndex = 0
        taskCounter = 1
        stateIndex = 0
        stateCounter = 1
        initKey()
        stateCounter = (stateIndex + 111) % 128
        // stateIndex is 0 at this point, so the sum is 111, which is odd. The condition is
        // therefore false and init completes without throwing.
        if (if ((stateIndex + 111) % 2 != 0) false else true) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string through cipher steps that are loaded by reflection
    private fun decryptString(input: String, startIndex: Int, result: Array<Any?>) {
        // Works in two passes: first each char becomes a Long in v, then each Long is narrowed
        // back to a char. holder carries key and index between the reflected calls.
        val i = taskCounter + 75
        taskIndex = i % 128
        i % 2
        val cv = input.toCharArray()
        val holder = CipherState()
        // startIndex reaches the reflected methods only through holder.key.
        holder.key = startIndex
        val l = cv.size
        val v = LongArray(l)
        holder.index = 0
        val i2 = taskIndex + 119
        taskCounter = i2 % 128
        i2 % 2
        // Assigned only on the catch paths. Code after the loop runs only after such a break,
        // because a full run returns from inside the loop.
        lateinit var failure: Throwable
        // The loop never increments holder.index itself. The index advances only through the
        // reflected step call on holder, and continue then moves on to the next char.
        while (true) {
            val index = holder.index
            if (index >= cv.size) {
                // Second pass: each Long is narrowed to Int and then to Char, keeping its low 16
                // bits, and the step method is called after each one. Empty input returns an empty
                // string at once.
                val v2 = CharArray(l)
                holder.index = 0
                while (true) {
                    val outIndex = holder.index
                    if (outIndex >= cv.size) {
                        result[0] = String(v2)
                        return
                    }
                    v2[outIndex] = v[outIndex].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(holder, holder)
                        val values = ReflectionCache.values
                        // This cache key is the same one the first-pass step calls use, so
                        // whichever lookup runs first fills the cache for all of them.
                        var method = values[2103397338]
                        if (method == null) {
                            val cipherClass = ReflectionCache.loadClass(
                                Color.red(0) + 2246,
                                (ViewConfiguration.getTouchSlop() shr 8) + 49,
                                ExpandableListView.getPackedPositionType(0L).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildDecodedString(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte().toShort(), name)
                            method = cipherClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[2103397338] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        failure = t
                        break
                    }
                }
                break
            }
            val i4 = taskCounter + 65
            taskIndex = i4 % 128
            // Counter parity chooses how the Long is combined with the mask: multiplied on an odd
            // sum, xor-ed on an even one. Both branches use the mask xorKey xor the same fixed
            // constant.
            if (i4 % 2 != 0) {
                val c = cv[index]
                val longValue = try {
                    val args = arrayOf<Any?>(c.code, holder, holder)
                    val values = ReflectionCache.values
                    var method = values[-811286927]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.loadClass(
                            3116 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            61 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            ((ViewConfiguration.getTapTimeout() shr 16) + 33776).toChar()
                        ) as Class<*>).getMethod(
                            "",
                            Integer.TYPE,
                            Any::class.java,
                            Any::class.java
                        )
                        values[-811286927] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (t: Throwable) {
                    failure = t
                    break
                }
                v[index] = longValue * (xorKey xor 0x77e3debc8dcd6632L)
                try {
                    val args = arrayOf<Any?>(holder, holder)
                    val values = ReflectionCache.values
                    var method = values[2103397338]
                    if (method == null) {
                        val cipherClass = ReflectionCache.loadClass(
                            AndroidCharacter.getMirror('0').code + 2198,
                            TextUtils.indexOf("", '0', 0) + 50,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildDecodedString(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte().toShort(), name)
                        method = cipherClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, *args)
                    // A successful step skips the break below and goes on to the next char.
                    continue
                } catch (t: Throwable) {
                    failure = t
                }
            } else {
                val c = cv[index]
                val longValue = try {
                    val args = arrayOf<Any?>(c.code, holder, holder)
                    val values = ReflectionCache.values
                    var method = values[-811286927]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 3116,
                            61 - ExpandableListView.getPackedPositionGroup(0L),
                            (33824 - AndroidCharacter.getMirror('0').code).toChar()
                        ) as Class<*>).getMethod(
                            "",
                            Integer.TYPE,
                            Any::class.java,
                            Any::class.java
                        )
                        values[-811286927] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (t: Throwable) {
                    failure = t
                    break
                }
                v[index] = longValue xor (xorKey xor 0x77e3debc8dcd6632L)
                try {
                    val args = arrayOf<Any?>(holder, holder)
                    val values = ReflectionCache.values
                    var method = values[2103397338]
                    if (method == null) {
                        val cipherClass = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0') + 2247,
                            49 - KeyEvent.getDeadChar(0, 0),
                            (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildDecodedString(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte().toShort(), name)
                        method = cipherClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, *args)
                    continue
                } catch (t: Throwable) {
                    failure = t
                }
            }
            // Reached only when the step call in the branch above failed.
            break
        }
        // Reflection wraps what the callee throws, so the cause is rethrown when present, and
        // otherwise the caught Throwable.
        val cause = failure.cause
        if (cause != null) {
            throw cause
        }
        throw failure
    }

    /**
     * This is the only place xorKey is set, and decryptString reads it.
     */
    private fun initKey() {
        xorKey = 7707080786497076985L
    }

    /**
     * Asks ServiceLocator on every call and builds a new adapter each time a provider is found.
     */
    fun createComponent(): CaptureComponent {
        val service = ServiceLocator.resolve(CaptureProvider::class)
        if (service != null) {
            return CaptureProviderAdapter(service as CaptureProvider)
        }
        // With no provider registered, the error message is the class's simple name followed by
        // the decrypted suffix.
        val simpleName = CaptureProvider::class.simpleName
        val key = 11820 - TextUtils.lastIndexOf("", '0', 0, 0)
        val message = arrayOfNulls<Any>(1)
        // decryptString writes its result into slot 0 of message.
        decryptString("", key, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * stateCounter is 111 after init, and nothing here changes it, so (111 + 89) is 200, which is
     * even, and the component is returned. Exceptions from createComponent pass through unchanged.
     */
    override fun invoke(): CaptureComponent {
        stateIndex = ((stateCounter + 1) % 128)
        (stateCounter + 1) % 2
        val result = createComponent()
        stateIndex = ((stateCounter + 89) % 128)
        if ((stateCounter + 89) % 2 == 0) {
            return result
        } else {
            throw NullPointerException()
        }
    }

    // Builds a string from consecutive offsets in the string table
    private fun buildDecodedString(base: Int, offset: Int, length: Short, result: Array<Any?>) {
        // The output holds 3*length + 1 bytes. Callers pass length 0, so a single byte is written
        // from the seed 4*base + 121, and the method returns before the table is read.
        var i4: Int = offset + 4
        val size = length * 3 + 1
        var i6 = (base * 4) + 121
        val table = stringTable
        val v1 = ByteArray(size)
        val last = size - 1
        var i5: Int
        // Without a table the seed comes from the offset instead, and the !! below is reached only
        // for lengths above 0.
        if (table == null) {
            i6 = i4 + last
            i5 = 0
        } else {
            i5 = 0
        }
        while (true) {
            // Each later byte adds the next table byte, from offset + 5 onward, to the running
            // seed. ISO-8859-1 then maps each byte to one char of the same value.
            v1[i5] = i6.toByte()
            if (i5 == last) {
                result[0] = String(v1, Charsets.ISO_8859_1)
                return
            }
            i5++
            i4++
            i6 += table!![i4]
        }
    }

    /**
     * Fills stringTable, which buildDecodedString reads, and its seed. Runs first in init.
     */
    private fun initStringTable() {
        stringTable = byteArrayOf()
        stringTableSeed = 95
    }
}
