/*
 * Supplies the registered DocumentComponent, through a direct call to supply or by invoking the
 * object as a function, and throws NotImplementedError when nothing is registered. The error
 * message is the component's simple name followed by text built by decodeString. decodeString maps
 * a character table and an integer key through methods it finds by reflection and caches in
 * ReflectionCache.values, then reverses and offsets its input characters, ints or bytes.
 * decodeChars builds the names used in those lookups from encodedBytes. The keys and flags are set
 * once in init, while the four sequence counters change on every call and some of their parities
 * choose branches in decodeString.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Acts as a function type so callers can take it as a plain supplier; calling it gives the same
 * result as supply.
 */
internal object DocumentSupplier : () -> DocumentComponent {

    /**
     * Byte source for decodeChars, whose running sum grows by each byte it reads.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedSeed: Int = 0
    /**
     * The sequence counters are always reduced modulo 128, so they stay in 0..127; decodeString
     * tests the parity of some of them to pick a branch.
     */
    private var sequenceA: Int = 0
    private var sequenceB: Int = 0
    private var sequenceC: Int = 0
    private var sequenceD: Int = 0
    /**
     * Character table used by decodeString; when null, no table mapping is done.
     */
    private var charKey: CharArray? = null
    /**
     * Seed passed through a reflected method to get the value that decodeString subtracts from
     * every looked-up table character.
     */
    private var key: Int = 0
    /**
     * With useBytes false, this flag decides between the char source and the int source; useBytes
     * true sends decoding down the byte path instead.
     */
    private var useCharBranch: Boolean = false
    private var useBytes: Boolean = false

    /**
     * The encoded bytes are set before the counters and keys, and sequenceD is changed once more
     * after initKeys.
     */
    init {
        initEncodedBytes()
        sequenceA = 0
        sequenceB = 1
        sequenceC = 0
        sequenceD = 1
        initKeys()
        sequenceD = (sequenceC + 5) % 128
    }

    private fun initKeys() {
        charKey = charArrayOf()
        key = 91495598
        useCharBranch = true
        useBytes = true
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        encodedSeed = 86
    }

    /**
     * Looks up the registered [DocumentComponent]; fails when none is registered.
     */
    fun supply(): DocumentComponent {
        // The counter updates before and after the lookup do not affect the resolved value.
        sequenceD = (sequenceC + 95) % 128
        val resolved = ServiceLocator.resolve(DocumentComponent::class)
        // A non-null lookup result is cast and returned; only a null result reaches the error path
        // below.
        if (resolved != null) {
            var step = sequenceD + 39
            step %= 128
            sequenceC = step
            step += 117
            sequenceD = step % 128
            return resolved as DocumentComponent
        }
        val simpleName = DocumentComponent::class.simpleName
        val shift = (KeyEvent.getMaxKeyCode() shr 16) + 127
        val out = arrayOfNulls<Any>(1)
        // The string is passed as byteData with null char and int data, so decodeString decodes
        // from bytes and writes its result to out[0].
        decodeString(shift, null, null, "", out)
        // The decoded suffix is interned before being added to the class's simple name to form the
        // message.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Delegates to supply, so it throws the same error when nothing is registered.
     */
    override fun invoke(): DocumentComponent {
        sequenceC = (sequenceD + 23) % 128
        val document = supply()
        sequenceD = (sequenceC + 89) % 128
        return document
    }

    /**
     * Decodes an obfuscated string from one of the given sources into out[0].
     * The character table and key are resolved reflectively and cached.
     */
    private fun decodeString(
        shift: Int,
        charData: String?,
        intData: IntArray?,
        byteData: String?,
        out: Array<Any?>
    ) {
        // Only a non-null byteData is turned into bytes, using ISO-8859-1 so that each char maps
        // to one byte.
        val bytes: ByteArray? = if (byteData != null) {
            val step = sequenceB + 99
            sequenceA = step % 128
            if (step % 2 != 0) {
                byteData.toByteArray(Charsets.ISO_8859_1)
                throw NullPointerException()
            }
            byteData.toByteArray(Charsets.ISO_8859_1)
        } else {
            null
        }
        val chars = charData?.toCharArray()
        val state = CipherState()
        // Each table character is passed through a reflected method, and the resulting table
        // replaces the original for this call only; charKey itself is never changed.
        var table = charKey
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            val step = sequenceA + 43
            sequenceB = step % 128
            for (position in 0 until length) {
                val c = table[position]
                val mappedChar = try {
                    val args = arrayOf<Any?>(c.code)
                    val values = ReflectionCache.values
                    // The Method is cached under a fixed key, so the class load and the
                    // decodeChars name lookup run only while the cache lacks it.
                    var method = values[-1704588320]
                    if (method == null) {
                        val classId = 1347 - (Process.myTid() shr 22)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            classId,
                            globalActionKeyTimeout.sign + 35,
                            (View.resolveSize(0, 0) + 32642).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChars(0, 0, 0, nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        values[-1704588320] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap their exceptions, so the cause is rethrown to surface
                    // the invoked method's own exception; the Throwable itself is rethrown when it
                    // has no cause.
                    throw e.cause ?: e
                }
                mapped[position] = mappedChar
            }
            table = mapped
        }
        // keyValue is computed once per call and subtracted from every output character on each
        // path.
        val keySeed = key
        val keyValue = try {
            val args = arrayOf<Any?>(keySeed)
            val values = ReflectionCache.values
            var method = values[-1023055513]
            if (method == null) {
                val classId = TextUtils.getOffsetBefore("", 0) + 2295
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val type = ReflectionCache.loadClass(
                    classId,
                    41 - packedPosition.sign,
                    (40273 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeChars(0, 1, 0, nameOut)
                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                values[-1023055513] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (!useBytes) {
            if (useCharBranch) {
                state.length = chars!!.size
                val result = CharArray(state.length)
                state.index = 0
                // This loop never increments state.index itself and depends on the reflected call
                // that receives state twice to move it forward.
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    // Because length is reduced by one, position index reads chars[size-1-index],
                    // so the output is the input reversed; for example, with size 3, index 0 reads
                    // chars[2].
                    length--
                    result[index] =
                        (table!![chars[length - index].code - shift].code - keyValue).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val values = ReflectionCache.values
                        var method = values[1172771494]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0', 0) + 3177,
                                (Process.myPid() shr 22) + 52,
                                TextUtils.getTrimmedLength("").toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values[1172771494] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Int path: each element, less shift, indexes the table, read from the end just as in
            // the char path.
            state.length = intData!!.size
            val result = CharArray(state.length)
            state.index = 0
            // This loop advances state.index locally; for example, with 4 ints, index 0 reads
            // intData[3] and index 3 reads intData[0].
            while (true) {
                var index = state.index
                var length = state.length
                if (index >= length) {
                    break
                }
                // sequenceA is set twice from the same counter value, and the value after the loop
                // is counter plus 79 modulo 128.
                val counter = sequenceB
                sequenceA = (counter + 25) % 128
                length--
                result[index] = (table!![intData[length - index] - shift].code - keyValue).toChar()
                index++
                state.index = index
                sequenceA = (counter + 79) % 128
            }
            out[0] = String(result)
            return
        }
        // Both parity branches set the same length and array, so the parity only changes sequenceB
        // here.
        val step = sequenceA + 59
        sequenceB = step % 128
        val result: CharArray
        if (step % 2 == 0) {
            state.length = bytes!!.size
            result = CharArray(state.length)
        } else {
            state.length = bytes!!.size
            result = CharArray(state.length)
        }
        state.index = 0
        // Byte loop: every iteration leaves state.index to the reflected call made at the end of
        // its branch.
        while (true) {
            val index = state.index
            var length = state.length
            if (index >= length) {
                out[0] = String(result)
                return
            }
            // The parity of sequenceB plus 117 chooses which index and shift formula reads the
            // current byte.
            val branch = sequenceB + 117
            sequenceA = branch % 128
            if (branch % 2 != 0) {
                result[index] =
                    (table!![bytes[length * 1 shr index].toInt() ushr shift].code - keyValue).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            -16774040 - Color.rgb(0, 0, 0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 52,
                            View.resolveSizeAndState(0, 0, 0).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // Even branch: the byte at size-1-index, plus shift, indexes the table, so the
                // bytes are read in reverse.
                length--
                result[index] = (table!![bytes[length - index] + shift].code - keyValue).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val values = ReflectionCache.values
                    var method = values[1172771494]
                    if (method == null) {
                        val classId = (ViewConfiguration.getWindowTouchSlop() shr 8) + 3176
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        method = (ReflectionCache.loadClass(
                            classId,
                            elapsedCpuTime.sign + 51,
                            (Process.myTid() shr 22).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[1172771494] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * Decodes a short name from [encodedBytes] into out[0], each byte taken as a Latin-1 char.
     */
    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decodeChars(offset: Short, base: Int, lengthFactor: Byte, out: Array<Any?>) {
        // When lengthFactor is 0, length is 1, so the first value written is also the last and
        // data is never read.
        val length = 1 - lengthFactor * 3
        val data = encodedBytes
        // The running value starts from base; each later byte adds data[position] to it, and
        // position starts at 4 minus offset times 4.
        var value = base * 4 + 111
        var position = 4 - offset * 4
        val result = ByteArray(length)
        val last = length - 1
        var index = 0
        // With no data, the starting value comes from position and last instead of base, and
        // position moves forward by one.
        if (data == null) {
            value = position + last
            position++
        }
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                // The deprecated String constructor with high byte 0 turns each byte into the char
                // of the same Latin-1 code.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            index++
            val next = data!![position]
            position++
            value = next + value
        }
    }

}
