/*
 * Supplies a DefaultComponentFacade wrapped around the CaptureComponent registered in
 * ServiceLocator, and otherwise throws NotImplementedError whose message is the component type's
 * simple name plus a string built by decode. invoke calls createFacade, and createFacade calls
 * decode only when the locator has nothing. decode turns a source string into characters through
 * two methods found reflectively, cached in ReflectionCache.values and named by decodeName, and
 * then rotates and may reverse them. Counters are stepped by fixed amounts modulo 128 and their
 * parity picks branches; init must set nameBytes and cipherKey before decode runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object ComponentFacadeProvider : Lambda<Any?>(0), Function0<Any?> {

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
     * branchState is written only in init, where it ends at 54; invoke reads it and writes
     * branchSeed.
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
        // branchSeed is 1 here, so step is 54 and the even branch lets init finish.
        val step = branchSeed + 53
        branchState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string: shifts each character, maps it through a reflectively
    // loaded transform, then rotates and optionally reverses the result.
    private fun decode(rotation: Int, length: Int, reverse: Boolean, source: String?, offset: Int, out: Array<Any?>) {
        // source must hold at least length characters whenever length is positive, since every
        // index up to length - 1 is read from it.
        val sourceChars = source?.toCharArray()
        val state = CipherState()
        var result = CharArray(length)
        state.index = 0
        val startStep = decodeSeed + 65
        decodeBranch = startStep % 128
        // This loop never changes state.index itself; its end depends on the reflective advance
        // call, given state twice, moving state.index forward.
        while (state.index < length) {
            val index = state.index
            val loopStep = decodeSeed + 41
            decodeBranch = loopStep % 128
            state.current = sourceChars!![index]
            result[index] = (offset + state.current.code).toChar()
            val shifted = result[index]
            val key = cipherKey
            val values = ReflectionCache.values
            try {
                // The Method is looked up and stored under its key the first time; later
                // characters and later calls reuse the cached one.
                var transform = values[-1726857978]
                if (transform == null) {
                    val owner = ReflectionCache.loadClass(
                        1502 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        60 - ImageFormat.getBitsPerPixel(0),
                        ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 12645).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    transform = owner.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                    values[-1726857978] = transform
                }
                // The transform receives the shifted code and cipherKey, and its result replaces
                // the shifted character; source code 10 with offset 101 is passed in as 111.
                result[index] = (transform as Method).invoke(null, shifted.code, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                var advance = values[2137376619]
                if (advance == null) {
                    val classId = 2894 - TextUtils.getTrimmedLength("")
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        40 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                        (TextUtils.indexOf("", '0', 0) + 6953).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[2137376619] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Moves the first rotation characters to the end: length 5 and rotation 2 turn abcde into
        // cdeab; rotation must not exceed length, or arraycopy throws IndexOutOfBoundsException.
        if (rotation > 0) {
            val rotateStep = decodeSeed + 15
            decodeBranch = rotateStep % 128
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
        }
        // Reversal writes result back to front into a new array, again relying on the advance call
        // to move state.index.
        if (reverse) {
            val reverseStep = decodeBranch + 97
            decodeSeed = reverseStep % 128
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                try {
                    val values = ReflectionCache.values
                    var advance = values[2137376619]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 2894,
                            39 - (ViewConfiguration.getTouchSlop() shr 8),
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 6952).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[2137376619] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        out[0] = String(result)
    }

    internal fun initCipherKey() {
        cipherKey = -678669858
    }

    /**
     * branchState stays 54 after init, so step is always 75, odd, and every call returns the
     * facade from createFacade.
     */
    override fun invoke(): Any? {
        val step = branchState + 21
        branchSeed = step % 128
        if (step % 2 != 0) {
            return createFacade()
        }
        createFacade()
        throw NullPointerException()
    }

    fun createFacade(): ComponentFacade {
        // Only a non-null locator result is wrapped; the cast expects the locator to return a
        // CaptureComponent for that class.
        val component = ServiceLocator.resolve(CaptureComponent::class)
        if (component != null) {
            return DefaultComponentFacade(component as CaptureComponent)
        }
        val simpleName = CaptureComponent::class.simpleName
        val rotation = 17 - TextUtils.indexOf("", '0', 0)
        val length = ((Process.getThreadPriority(0) + 20) shr 6) + 28
        val offset = Color.blue(0) + 101
        val message = arrayOfNulls<Any>(1)
        // The message is built without reversal; rotation, length and offset come from platform
        // calls on constant inputs.
        decode(rotation, length, false, "", offset, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    // Builds a short name from the byte table; each byte is read as a Latin-1 character.
    private fun decodeName(start: Int, valueSeed: Int, lengthSeed: Int, out: Array<Any?>) {
        // Both callers pass lengthSeed 0, so length is 1 and only the first value, 114 - valueSeed
        // * 2, is written before the loop returns without reading the table.
        val table = nameBytes
        val length = 1 - lengthSeed * 4
        var value = 114 - valueSeed * 2
        var position = 3 - start * 3
        val bytes = ByteArray(length)
        val last = length - 1
        var index = 0
        if (table == null) {
            // With no table the first value becomes last minus the start position.
            value = -position + last
        }
        while (true) {
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value = -table!![position] + value
        }
    }

    /**
     * Must run before decodeName; init calls it first.
     */
    internal fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 100
    }

}
