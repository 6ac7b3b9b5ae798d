/*
 * Supplies a DefaultComponentGateway wrapped around the CaptureComponent registered in
 * ServiceLocator, and otherwise throws NotImplementedError whose message is the component type's
 * simple name plus a string built by decode. invoke calls createGateway, which calls decode only
 * when the locator has nothing. decode shifts each source character by offset, maps it through a
 * reflective transform keyed by cipherKey, steps state through a second reflective call, and then
 * rotates and may reverse the result. The methods' names come from decodeName, and the methods are
 * cached in ReflectionCache.values. Counters are stepped modulo 128 with parity choosing branches,
 * and init must set nameBytes and cipherKey before decode runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object ComponentGatewayProvider : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Read by decodeName; initNameBytes sets it to an empty array from init.
     */
    private var nameBytes: ByteArray? = null

    private var nameSeed = 0
    /**
     * Passed as the second argument of the reflective transform for every character.
     */
    private var cipherKey = 0
    private var decodeBranch = 0
    private var decodeSeed = 0
    /**
     * branchSeed is written only in init, where it ends at 73; invoke reads it and writes
     * branchState.
     */
    private var branchState = 0
    private var branchSeed = 0

    init {
        initNameBytes()
        decodeBranch = 0
        decodeSeed = 1
        branchState = 0
        branchSeed = 1
        initCipherKey()
        // branchState is 0 here, so step is 73 and branchSeed becomes 73; the odd sum skips the
        // even branch.
        val step = branchState + 73
        branchSeed = step % 128
        if (step % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val ch2 = 30 / 0
        }
    }

    // Decodes an obfuscated string: shifts each character, maps it through a reflectively
    // loaded transform, then rotates and optionally reverses the result.
    private fun decode(rotation: Int, length: Int, reverse: Boolean, source: String?, offset: Int, out: Array<Any?>) {
        // With a null source sourceChars stays null, so any positive length fails at the first
        // read below.
        val sourceChars = if (source != null) {
            val charsStep = decodeSeed + 13
            decodeBranch = charsStep % 128
            source.toCharArray()
        } else {
            null
        }
        val state = CipherState()
        var result = CharArray(length)
        state.index = 0
        val startStep = decodeSeed + 87
        decodeBranch = startStep % 128
        // The loop never changes state.index itself; its end depends on the reflective advance
        // call moving state.index forward.
        while (state.index < length) {
            val index = state.index
            state.current = sourceChars!![index]
            result[index] = (offset + state.current.code).toChar()
            val shifted = result[index]
            val key = cipherKey
            val values = ReflectionCache.values
            try {
                // Keys -1726857978 and 2137376619 are the same ones ComponentFacadeProvider uses
                // in ReflectionCache.values; each Method is looked up once and then reused.
                var transform = values[-1726857978]
                if (transform == null) {
                    val classId = 1502 - View.getDefaultSize(0, 0)
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        61 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        (12645 - View.MeasureSpec.getSize(0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    transform = owner.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                    values[-1726857978] = transform
                }
                // The transform receives the shifted code and cipherKey; source code 10 with
                // offset 272 is passed in as 282.
                result[index] = (transform as Method).invoke(null, shifted.code, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                var advance = values[2137376619]
                if (advance == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.getOffsetBefore("", 0) + 2894,
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 39,
                        (6952 - View.combineMeasuredStates(0, 0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[2137376619] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Moves the first rotation characters to the end: length 4 and rotation 1 turn abcd into
        // bcda; rotation must not exceed length.
        if (rotation > 0) {
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // reversed[i] takes result[length - 1 - i], so for length 3 abc becomes cba.
                reversed[state.index] = result[length - state.index - 1]
                try {
                    val values = ReflectionCache.values
                    var advance = values[2137376619]
                    if (advance == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 2893,
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 39,
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 6952).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2137376619] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val reverseStep = decodeSeed + 73
                decodeBranch = reverseStep % 128
            }
            // Rotation is applied before reversal, so the final text is the rotated string read
            // backwards.
            result = reversed
        }
        out[0] = String(result)
    }

    internal fun initCipherKey() {
        cipherKey = -678669983
    }

    /**
     * branchSeed stays 73 after init, so nextStep is always 90, even, and the gateway from
     * createGateway is returned.
     */
    override fun invoke(): Any? {
        val step = branchSeed + 51
        branchState = step % 128
        val gateway = createGateway()
        val nextStep = branchSeed + 17
        branchState = nextStep % 128
        if (nextStep % 2 == 0) {
            return gateway
        }
        @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
        val ch2 = 82 / 0
        return gateway
    }

    fun createGateway(): ComponentGateway {
        // Only a non-null locator result is wrapped; the cast expects a CaptureComponent for that
        // class.
        val component = ServiceLocator.resolve(CaptureComponent::class)
        if (component != null) {
            return DefaultComponentGateway(component as CaptureComponent)
        }
        val simpleName = CaptureComponent::class.simpleName
        val rotation = Process.getGidForName("") + 16
        val length = 28 - KeyEvent.keyCodeFromString("")
        val offset = Color.alpha(0) + 272
        val message = arrayOfNulls<Any>(1)
        // Unlike ComponentFacadeProvider, this message is decoded with reverse set, so it is
        // rotated and then reversed.
        decode(rotation, length, true, "", offset, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    // Builds a short name from the byte table; each byte is read as a Latin-1 character.
    private fun decodeName(start: Byte, lengthSeed: Int, valueSeed: Int, out: Array<Any?>) {
        // Writes length bytes starting from valueSeed * 2 + 112, subtracting each following
        // nameBytes entry read from index 4 - start * 3 onward.
        val table = nameBytes
        var position = 3 - start * 3
        // Both callers pass lengthSeed 0, so length is 1 and the loop returns after the first byte
        // without reading the table.
        val length = 1 - lengthSeed * 3
        var value = valueSeed * 2 + 112
        val bytes = ByteArray(length)
        var index = -1
        val last = length - 1
        // With no table the first value becomes last minus the computed value.
        if (table == null) {
            value = last + -value
        }
        while (true) {
            index++
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += -table!![position]
        }
    }

    /**
     * Must run before decodeName; init calls it first.
     */
    internal fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 122
    }

}
