/*
 * Builds a ReferenceChecker on demand: invoke delegates to createFocusable, which wraps a
 * FocusableProvider from ServiceLocator when one is registered and otherwise throws
 * NotImplementedError. The error message is the provider's simple name followed by text rebuilt at
 * run time by decodeString. decodeString walks a CipherState through the data characters, calling
 * reflective helpers cached in ReflectionCache whose method names come from decodeSegment. The
 * object's init must run initTables and initKeys first, because both decoders read encodedBytes,
 * decodeKey and the three xor keys that those methods set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0

/**
 * Implements Function0 so that the object itself can be passed wherever a no-argument factory of
 * ReferenceChecker is expected.
 */
internal object FocusableFactory : Function0<ReferenceChecker> {
    /**
     * The three xor keys are set only by initKeys and are masked again before use in decodeString.
     */
    private var xorKeyChar: Char = '\u0000'
    private var xorKeyLong: Long = 0L
    private var xorKeyInt: Int = 0
    /**
     * Byte table for decodeSegment, which reads it as a running sum of signed deltas; initTables
     * sets it to an empty array.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * decodeKey feeds every decodeSegment call's offsets, so those offsets shift if initTables
     * changes it.
     */
    private var decodeKey: Int = 0
    private var decodeState: Int = 0
    private var decodeSeed: Int = 0
    /**
     * callState and callSeed are counters updated modulo 128 on each call; no returned value
     * depends on them.
     */
    private var callState: Int = 0
    private var callSeed: Int = 0

    init {
        decodeKey = 0
        initTables()
        decodeState = 0
        decodeSeed = 1
        callState = 0
        callSeed = 1
        initKeys()
        // With callState at 0, next is 41, so callSeed becomes 41 and the odd value skips the
        // branch.
        val next = callState + 41
        callSeed = next % 128
        if (next % 2 == 0) {
            8 / 0
        }
    }

    /**
     * Returns a fresh checker on each call, or lets the NotImplementedError from createFocusable
     * propagate.
     */
    override fun invoke(): ReferenceChecker {
        callState = (callSeed + 101) % 128
        val checker = createFocusable()
        callState = (callSeed + 91) % 128
        return checker
    }

    fun initKeys() {
        xorKeyLong = 6839738066101246680L
        xorKeyInt = 1521392344
        xorKeyChar = '\ueb49'
    }

    fun initTables() {
        encodedBytes = byteArrayOf()
        decodeKey = 1
    }

    /**
     * Produces an ISO-8859-1 string of runLen*2+1 bytes, so runLen 0 yields a single byte and
     * never touches the table.
     */
    private fun decodeSegment(offset: Short, runLen: Int, baseOffset: Int, out: Array<Any?>) {
        val length: Int = runLen * 2 + 1
        var srcOffset: Int = baseOffset + 4
        // The first output byte is offset+113. Each later byte adds the next table byte to the
        // previous value, reading from baseOffset+5 onward.
        var charOffset: Int = offset + 113
        val encoded: ByteArray? = encodedBytes
        val result = ByteArray(length)
        var index: Int
        if (encoded == null) {
            charOffset += srcOffset
            index = 0
        } else {
            index = 0
        }
        // The index is checked after each write, so the loop stops exactly at length bytes.
        while (true) {
            result[index] = charOffset.toByte()
            srcOffset++
            if (++index == length) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            charOffset += encoded!![srcOffset]
        }
    }

    /**
     * The registered provider always takes priority; the message-building path below is reached
     * only when resolve returns null.
     */
    fun createFocusable(): ReferenceChecker {
        val registryFactory = ServiceLocator.resolve(FocusableProvider::class)
        if (registryFactory != null) {
            return ProvidedReferenceChecker(registryFactory as FocusableProvider)
        }
        val simpleName: String? = FocusableProvider::class.simpleName
        val shift: Int = ExpandableListView.getPackedPositionGroup(0L)
        val elapsed: Long = SystemClock.elapsedRealtime()
        // The key character depends only on the sign of elapsedRealtime; a positive uptime gives
        // 36629.
        val keyChar: Char = (36630 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar()
        val decodedStr: Array<Any?> = arrayOfNulls(1)
        // The empty data string gives a zero-length result, so the message suffix comes from
        // whatever decodeString writes into decodedStr.
        decodeString(shift, keyChar, "\u0000\u0000\u0000\u0000", "", "", decodedStr)
        throw NotImplementedError(simpleName + (decodedStr[0] as String).intern())
    }

    // Decodes an obfuscated string with reflective helpers cached in ReflectionCache.
    private fun decodeString(shift: Int, keyChar: Char, seed: String?, data: String?, key: String?, out: Array<Any?>) {
        // Key and data must be non-null because of the !! below. keyBuf is indexed modulo 4, so
        // the key needs at least four characters whenever data is non-empty.
        val keyChars: CharArray? = key?.toCharArray()
        val dataChars: CharArray? = data?.toCharArray()
        val seedChars: CharArray? = if (seed != null) {
            decodeState = (decodeSeed + 97) % 128
            seed.toCharArray()
        } else {
            null
        }
        val state = CipherState()
        val keyLength: Int = keyChars!!.size
        val keyBuf = CharArray(keyLength)
        val seedLength: Int = seedChars!!.size
        val seedBuf = CharArray(seedLength)
        System.arraycopy(keyChars, 0, keyBuf, 0, keyLength)
        System.arraycopy(seedChars, 0, seedBuf, 0, seedLength)
        // Only the first key character and the third seed character are perturbed, by keyChar and
        // shift respectively, before the loop starts.
        keyBuf[0] = (keyBuf[0].code xor keyChar.code).toChar()
        seedBuf[2] = (seedBuf[2].code + shift).toChar()
        val resultLength: Int = dataChars!!.size
        val result = CharArray(resultLength)
        state.index = 0
        // Produces one output character per data character, with the shared CipherState carrying
        // index and nextChar between the helper calls.
        while (state.index < resultLength) {
            decodeState = (decodeSeed + 27) % 128
            val values = ReflectionCache.values
            val mixIndex: Int
            val swapIndex: Int
            try {
                // Each reflective Method is looked up once under a fixed integer key and reused
                // from ReflectionCache on later iterations.
                var method: Any? = values.get(-1733323225)
                if (method == null) {
                    val classIndex: Int = TextUtils.lastIndexOf("", '0', 0, 0) + 1768
                    val nameLength: Int = 52 - TextUtils.getOffsetAfter("", 0)
                    val uptime: Long = SystemClock.uptimeMillis()
                    val cls = ReflectionCache.loadClass(classIndex, nameLength,
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar()) as Class<*>
                    val segKey: Int = decodeKey
                    val segByte: Byte = (segKey - 1).toByte()
                    val name: Array<Any?> = arrayOfNulls(1)
                    decodeSegment(segByte.toShort(), segByte.toInt(), (-segKey).toByte().toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java)
                    values.put(-1733323225, method)
                }
                // mixIndex picks the seed character that is fed to the next helpers, and swapIndex
                // picks the key and seed slot that is overwritten this round.
                mixIndex = (method as Method).invoke(null, state) as Int
                var method2: Any? = values.get(351683580)
                if (method2 == null) {
                    val classIndex: Int = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1976
                    val nameLength: Int = View.MeasureSpec.getMode(0) + 35
                    val degrees: Double = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ReflectionCache.loadClass(classIndex, nameLength,
                            (58425 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()) as Class<*>
                    val segKey: Int = decodeKey
                    val segByte: Byte = (segKey + 4).toByte()
                    val name: Array<Any?> = arrayOfNulls(1)
                    decodeSegment(segByte.toShort(), (segByte - 5).toByte().toInt(), (-segKey).toByte().toInt(), name)
                    method2 = cls.getMethod(name[0] as String, Any::class.java)
                    values.put(351683580, method2)
                }
                swapIndex = (method2 as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Unwraps the InvocationTargetException thrown by Method.invoke so callers see the
                // helper's own exception.
                throw e.cause ?: e
            }
            // The key character at index modulo 4 is scaled by 32718 and passed with the mixed
            // seed character to a helper that updates state.
            val offsetVal: Int = keyBuf[state.index % 4].code * 32718
            val expandedC: Char = seedBuf[mixIndex]
            try {
                var method: Any? = values.get(1203819248)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(android.os.Process.getGidForName("") + 1727,
                            41 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (-16749800 - Color.rgb(0, 0, 0)).toChar()) as Class<*>
                    val segKey: Int = decodeKey
                    val name: Array<Any?> = arrayOfNulls(1)
                    decodeSegment((segKey or 6).toByte().toShort(), (segKey - 1).toByte().toInt(), (-segKey).toByte().toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values.put(1203819248, method)
                }
                (method as Method).invoke(null, state, offsetVal, expandedC.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val cVal: Int = keyBuf[swapIndex].code * 32718
            val mixedC: Char = seedBuf[mixIndex]
            val swapped: Char
            try {
                var method: Any? = values.get(-439014654)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(ExpandableListView.getPackedPositionChild(0L) + 176,
                            MotionEvent.axisFromString("") + 37,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()) as Class<*>
                    method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values.put(-439014654, method)
                }
                swapped = (method as Method).invoke(null, cVal, mixedC.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing back into seedBuf and keyBuf makes each output character depend on every
            // earlier round.
            seedBuf[swapIndex] = swapped
            keyBuf[swapIndex] = state.nextChar
            val idx: Int = state.index
            val dataChar: Char = dataChars[idx]
            // Each xor key is first xored with the same 64-bit mask. The int and char keys are
            // then narrowed, combined with the key-data xor, and truncated to one UTF-16 char.
            result[idx] = ((keyBuf[swapIndex].code xor dataChar.code).toLong()
                    xor (xorKeyLong xor 0x5eeba1885aae9ad8L)
                    xor (xorKeyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                    xor (xorKeyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = idx + 1
        }
        // The result has exactly as many characters as the data string.
        out[0] = String(result)
    }
}
