/*
 * Supplies a capture injection on demand, wrapping the dependency found in the service locator or
 * failing with an error whose message ends in a string rebuilt at run time. invoke delegates to
 * createInjections, and only the failure path reaches decode. decode runs a per-character loop
 * over a CipherState, calling helper methods found through ReflectionCache; decodeName supplies
 * those method names from decodeTable. The init block must run initDecodeTable and initKeys before
 * any decode, because decode and decodeName read the state those two set.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CaptureDependency
import io.unico.sdk.capture.CaptureInjection
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.ReflectionCache

import java.lang.reflect.Method

/**
 * A singleton, so every field below is shared by all calls to invoke and decode.
 */
internal object UnicoCheckLoaderLoadSdkInjections11 : Function0<Any> {
    /**
     * Stays null until initDecodeTable runs; decodeName reads it by index.
     */
    private var decodeTable: ByteArray? = null
    private var decodeTableSeed = 0
    private var charKey = '\u0000'
    private var intKey = 0
    private var longKey = 0L
    /**
     * decodeSeed is set to 0 in init and is not reassigned in this object, so decode computes seed
     * 61, which is odd, and takes the decoding branch.
     */
    private var decodeSeed = 0
    private var decodeTurn = 0
    private var invokeTurn = 0
    private var invokeSeed = 0

    /**
     * The order matters: the table and keys are set before any caller can reach createInjections.
     */
    init {
        initDecodeTable()
        decodeSeed = 0
        decodeTurn = 1
        invokeTurn = 0
        invokeSeed = 1
        initKeys()
        val i = invokeSeed + 83
        invokeTurn = i % 128
        if ((if (i % 2 != 0) 85 else 14) != 14) {
            val quotient = 87 / 0
        }
    }

    /**
     * The counter arithmetic around the call does not change the returned value, which is exactly
     * what createInjections produced.
     */
    override fun invoke(): Any {
        val i = invokeSeed + 57
        invokeTurn = i % 128
        val parity = i % 2
        val injections = createInjections()
        val next = invokeTurn + 111
        invokeSeed = next % 128
        val nextParity = next % 2
        return injections
    }

    fun createInjections(): CaptureInjection {
        // A registered dependency short-circuits, so the decode work below runs only when nothing
        // is registered.
        val dependency = ServiceLocator.resolve(CaptureDependency::class)
        if (dependency != null) {
            return CaptureInjection(dependency as CaptureDependency)
        }
        // simpleName is nullable; Kotlin's nullable plus writes "null" into the message in that
        // case.
        val simpleName = CaptureDependency::class.simpleName
        val blue = Color.blue(0)
        val key = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 54731).toChar()
        val out = arrayOfNulls<Any>(1)
        decode(blue, key, "\u0000\u0000\u0000\u0000", "", "", out)
        // intern returns the pooled instance of the decoded text, so equal messages share one
        // String.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Rebuilds a protected string into out[0], using helper methods looked up by reflection.
    private fun decode(shift: Int, keyXor: Char, stateText: String, dataText: String, keyText: String, out: Array<Any?>) {
        // Only an odd seed decodes; an even one falls through to the NullPointerException at the
        // end.
        val seed = decodeSeed + 61
        decodeTurn = seed % 128
        if (seed % 2 != 0) {
            val keySource = keyText.toCharArray()
            val data = dataText.toCharArray()
            val stateSource = stateText.toCharArray()
            val state = CipherState()
            val keyLength = keySource.size
            val keyChars = CharArray(keyLength)
            val stateLength = stateSource.size
            val stateChars = CharArray(stateLength)
            // Works on copies, so the changes to key and state characters below stay inside this
            // call.
            System.arraycopy(keySource, 0, keyChars, 0, keyLength)
            System.arraycopy(stateSource, 0, stateChars, 0, stateLength)
            // This needs at least one key character and three state characters, or these writes go
            // out of bounds.
            keyChars[0] = (keyChars[0].code xor keyXor.code).toChar()
            stateChars[2] = (stateChars[2].code + shift.toChar().code).toChar()
            val dataLength = data.size
            val output = CharArray(dataLength)
            state.index = 0
            val turn = decodeSeed + 1
            decodeTurn = turn % 128
            val parity = turn % 2
            // Produces one output character per data character, with state.index as the shared
            // position read by the helpers.
            while (state.index < dataLength) {
                val first = try {
                    // The Method is looked up once and then cached under this fixed key, so later
                    // iterations and calls skip the class load and name decoding.
                    var method = ReflectionCache.values[-1733323225]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1767 - (android.os.Process.myTid() shr 22),
                            52 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, (zero.toInt() or 7).toByte().toShort(), zero.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.values[-1733323225] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause lets callers see the helper's own exception.
                    throw e.cause ?: e
                }
                val second = try {
                    var method = ReflectionCache.values[351683580]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val laterRealtime = SystemClock.elapsedRealtime()
                        val type = ReflectionCache.loadClass(
                            1977 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (if (laterRealtime < 0L) -1 else if (laterRealtime == 0L) 0 else 1) + 34,
                            (58425 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val two = (zero + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, two.toShort(), (two - 2).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.values[351683580] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The index modulo 4 means the key must hold at least four characters.
                val scrambled = keyChars[state.index % 4].code * 32718
                // first, returned by the first helper, is used as an index into the state
                // characters.
                val stateChar = stateChars[first]
                try {
                    var method = ReflectionCache.values[1203819248]
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            1726 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                            40 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (27416 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), zero.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.values[1203819248] = method
                    }
                    (method as Method).invoke(null, state, scrambled, stateChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val scrambledKey = keyChars[second].code * 32718
                val nextStateChar = stateChars[first]
                val mixed = try {
                    var method = ReflectionCache.values[-439014654]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                            175 - ExpandableListView.getPackedPositionGroup(0L),
                            37 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                        ) as Class<*>
                        method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.values[-439014654] = method
                    }
                    (method as Method).invoke(null, scrambledKey, nextStateChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing the mixed character and state.current back at index second changes the
                // tables that later iterations read.
                stateChars[second] = mixed
                keyChars[second] = state.current
                val position = state.index
                // Each output character is the data character XOR the updated key character XOR
                // values derived from the three fixed keys, then cut to 16 bits by
                // toInt().toChar().
                output[position] = (data[position].code.toLong()
                        xor keyChars[second].code.toLong()
                        xor (longKey xor 0x5eeba1885aae9ad8L)
                        xor (intKey.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                        xor (charKey.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            }
            // out[0] is set only after every character is produced; if a helper throws, out keeps
            // its previous contents.
            out[0] = String(output)
            return
        }
        throw NullPointerException()
    }

    // Keys mixed into every character produced by decode.
    internal fun initKeys() {
        longKey = 6839738066101246680L
        intKey = 1521392344
        charKey = '\u78d1'
    }

    // Builds a reflective method name from the decode table into out[0].
    private fun decodeName(offset: Byte, shift: Short, count: Int, out: Array<Any?>) {
        // Reading starts at offset*3+4 and the name has count*3+1 bytes; for example, count 2
        // gives a 7-byte name.
        var index = offset * 3 + 4
        val table = decodeTable
        val length = count * 3 + 1
        // The first byte is 120 minus shift; each later byte comes from the previous one.
        var value = 120 - shift
        val bytes = ByteArray(length)
        val last = length - 1
        var pos: Int
        // With no table, the start value is negated and moved by last, and reading starts one
        // entry further on.
        if (table == null) {
            value = -value + last
            index++
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            bytes[pos] = value.toByte()
            val next = pos + 1
            // The check comes after the write, so the final byte is stored before returning.
            if (pos == last) {
                // ISO-8859-1 maps each byte to exactly one character in the range 0 to 255.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // Each following byte is the previous value minus the next table entry.
            value = -table!![index] + value
            index++
            pos = next
        }
    }

    /**
     * Called from init before initKeys; decodeName depends on decodeTable being set here.
     */
    internal fun initDecodeTable() {
        decodeTable = byteArrayOf()
        decodeTableSeed = 194
    }
}
