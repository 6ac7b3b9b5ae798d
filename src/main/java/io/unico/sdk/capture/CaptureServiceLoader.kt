/*
 * Supplies the capture service as a zero-argument function. Invoking the object looks up the
 * registered CaptureService in ServiceLocator and returns it, or throws NotImplementedError when
 * none is registered. The error text is the service's simple name followed by a string built at
 * run time by decodeString. decodeString runs each input character through static methods found by
 * reflection and cached in ReflectionCache, and decodeBytes builds the name of one of those
 * methods. The init block sets every counter and the mask once, so decodeMask is in place before
 * any decoding runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Inicializador preguiçoso que obtém a instância de [CaptureService] a partir do [ServiceLocator].
 */
internal object CaptureServiceLoader : () -> CaptureService {

    /**
     * Bytes read by decodeBytes; init replaces the null with an empty array.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * Mask combined with every per-character code in decodeString's first pass; set by initMask.
     */
    private var decodeMask: Long = 0L
    /**
     * Receives (decodeOffset + k) % 128 in decodeString; decodeOffset stays 1 and its parity picks
     * the branch, e.g. 1 + 115 = 116 is even.
     */
    private var decodeIndex: Int = 0
    private var decodeOffset: Int = 0
    /**
     * Receives (phaseOffset + k) % 128 in invoke and resolve; phaseOffset stays 1 after init.
     */
    private var phaseIndex: Int = 0
    private var phaseOffset: Int = 0

    init {
        nameBytes = byteArrayOf()
        nameSeed = 20
        decodeIndex = 0
        decodeOffset = 1
        phaseIndex = 0
        phaseOffset = 1
        // Must precede any decodeString call, since each code is combined with decodeMask; then 1
        // + 75 = 76 becomes phaseIndex.
        initMask()
        val i = phaseOffset + 75
        phaseIndex = i % 128
        val i1 = i % 2
    }

    /**
     * Lets the object serve as a () -> CaptureService provider; the result comes from resolve.
     */
    override fun invoke(): CaptureService {
        val i = phaseOffset + 101
        phaseIndex = i % 128
        val i1 = i % 2
        val id = resolve()
        val i2 = phaseOffset + 53
        phaseIndex = i2 % 128
        // With phaseOffset at 1, i2 is 54, which is even, so the resolved instance is returned
        // here.
        if (i2 % 2 == 0) {
            return id
        }
        val i3 = 0 / 0
        return id
    }

    /**
     * Retorna a instância de [CaptureService] registrada no [ServiceLocator].
     *
     * @throws NotImplementedError quando nenhuma implementação do serviço está registrada.
     */
    fun resolve(): CaptureService {
        // The lookup is keyed by the service's KClass; a null result means no implementation is
        // registered.
        val instance = ServiceLocator.resolve(CaptureService::class)
        if (instance != null) {
            val id = instance as CaptureService
            val i = phaseOffset

            val i1 = i + 107
            phaseIndex = i1 % 128

            val i2 = i1 % 2
            val i3 = i + 91
            phaseIndex = i3 % 128
            // phaseOffset 1 gives i3 = 92, which is even, so the found instance is returned.
            if (i3 % 2 == 0) {
                return id
            }
            throw NullPointerException()
        }
        val simpleName = CaptureService::class.simpleName
        // Color.red(0) takes bits 16 to 23 of 0, which are 0, so the seed is 3691.
        val seed = 3691 - Color.red(0)
        val result = arrayOfNulls<Any>(1)
        decodeString("", seed, result)
        // intern() yields the pooled copy of the decoded suffix before it is appended to the
        // simple name.
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    /**
     * Decodifica [string] com métodos resolvidos por reflexão e guarda o texto em `result[0]`.
     */
    private fun decodeString(string: String, seed: Int, result: Array<Any?>) {
        // Works in two passes: first each char becomes a Long code, then each code is narrowed
        // back to a char. decodeState holds the seed as keyIndex and the cursor shared with the
        // reflected methods.
        val chars = string.toCharArray()
        val decodeState = CipherState()
        decodeState.keyIndex = seed
        val length = chars.size
        val codes = LongArray(length)
        decodeState.cursor = 0
        // Nothing here advances the cursor, so the loop ends only because the method invoked after
        // each code moves decodeState.cursor.
        while (decodeState.cursor < chars.size) {
            val cursor = decodeState.cursor
            val i = decodeOffset + 115
            decodeIndex = i % 128
            if (i % 2 != 0) {
                val code: Long
                try {
                    // getOrPut caches the Method under a fixed key, so class loading and getMethod
                    // run once. Both branches share this key, so whichever fills it first serves
                    // the other.
                    val method = ReflectionCache.values.getOrPut(-811286927) {
                        (ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionType(0L) + 3115,
                            Color.blue(0) + 61,
                            (33775 - Process.getGidForName("")).toChar()
                        ) as Class<*>).getMethod("", Int::class.java, Any::class.java, Any::class.java)
                    } as Method
                    // Static call (null receiver) with the character code and the state twice; the
                    // result must be a boxed Long or the cast fails.
                    code = method.invoke(null, chars[cursor].code, decodeState, decodeState) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException,
                    // and rethrowing the cause surfaces the original one.
                    throw e.cause ?: e
                }
                codes[cursor] = code + decodeMask / 8638993411641009714L
                try {
                    val method = ReflectionCache.values.getOrPut(2103397338) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val nameZero: Byte = 0
                        val nameStart = (nameZero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameZero, nameStart.toInt(), (nameStart + 1).toByte(), name)
                        (ReflectionCache.loadClass(
                            2246 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 49,
                            TextUtils.getOffsetAfter("", 0).toChar()
                        ) as Class<*>).getMethod(name[0] as String, Any::class.java, Any::class.java)
                    } as Method
                    method.invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val code: Long
                try {
                    // This branch is the one taken while decodeOffset is 1, because 116 is even.
                    val method = ReflectionCache.values.getOrPut(-811286927) {
                        val first = TextUtils.getOffsetBefore("", 0) + 3115
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        (ReflectionCache.loadClass(
                            first,
                            62 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 33776).toChar()
                        ) as Class<*>).getMethod("", Int::class.java, Any::class.java, Any::class.java)
                    } as Method
                    code = method.invoke(null, chars[cursor].code, decodeState, decodeState) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The code is XORed with decodeMask, which is itself XORed with a constant, so the
                // same mask value is applied to every character.
                codes[cursor] = code xor (decodeMask xor 0x77e3debc8dcd6632L)
                try {
                    // The method name comes from decodeBytes and is used only on the first lookup,
                    // before the Method is cached.
                    val method = ReflectionCache.values.getOrPut(2103397338) {
                        val nameZero: Byte = 0
                        val nameStart = (nameZero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameZero, nameStart.toInt(), (nameStart + 1).toByte(), name)
                        (ReflectionCache.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2246,
                            ((Process.getThreadPriority(0) + 20) shr 6) + 49,
                            (Process.myTid() shr 22).toChar()
                        ) as Class<*>).getMethod(name[0] as String, Any::class.java, Any::class.java)
                    } as Method
                    method.invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Second pass. toInt().toChar() keeps only the low 16 bits of each Long code.
        val decoded = CharArray(length)
        decodeState.cursor = 0
        while (decodeState.cursor < chars.size) {
            val cursor = decodeState.cursor
            val i = decodeOffset + 89
            decodeIndex = i % 128
            // decodeOffset 1 gives 90, which is even, so this block is skipped and the path below
            // runs.
            if (i % 2 != 0) {
                decoded[cursor] = codes[cursor].toInt().toChar()
                try {
                    val method = ReflectionCache.values.getOrPut(2103397338) {
                        val nameZero: Byte = 0
                        val nameStart = (nameZero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameZero, nameStart.toInt(), (nameStart + 1).toByte(), name)
                        (ReflectionCache.loadClass(
                            2246 - ExpandableListView.getPackedPositionGroup(0L),
                            KeyEvent.keyCodeFromString("") + 49,
                            Color.red(0).toChar()
                        ) as Class<*>).getMethod(name[0] as String, Any::class.java, Any::class.java)
                    } as Method
                    method.invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            decoded[cursor] = codes[cursor].toInt().toChar()
            try {
                val method = ReflectionCache.values.getOrPut(2103397338) {
                    val first = MotionEvent.axisFromString("") + 2247
                    val second = (ViewConfiguration.getFadingEdgeLength() shr 16) + 49
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val nameZero: Byte = 0
                    val nameStart = (nameZero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(nameZero, nameStart.toInt(), (nameStart + 1).toByte(), name)
                    (ReflectionCache.loadClass(
                        first,
                        second,
                        (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                    ) as Class<*>).getMethod(name[0] as String, Any::class.java, Any::class.java)
                } as Method
                // Advances decodeState.cursor, as in the first pass; without it this loop would
                // not end.
                method.invoke(null, decodeState, decodeState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val i1 = decodeOffset + 5
            decodeIndex = i1 % 128
            val i2 = i1 % 2
        }
        // The caller reads result[0] and casts it to String.
        result[0] = String(decoded)
    }

    private fun initMask() {
        decodeMask = 5149230618084076144L
    }

    /**
     * Monta o nome de um método a partir de [nameBytes] e guarda o texto em `result[0]`.
     */
    private fun decodeBytes(first: Byte, offset: Int, count: Byte, result: Array<Any?>) {
        // Every caller passes (0, -1, 0), which gives index 3, size 1, value 121 and last 0.
        var index = offset + 4
        val key = nameBytes
        val size = 1 - count * 3
        var value = first * 2 + 121
        val bytes = ByteArray(size)
        val last = size - 1
        var position: Int
        // For a null key the start value is lowered by last; with last 0 it is unchanged.
        if (key == null) {
            value += -last
            position = 0
        } else {
            position = 0
        }
        // Stores one byte per position, then subtracts key[index] to get the next value. With size
        // 1 it returns after the first byte without reading key.
        while (true) {
            bytes[position] = value.toByte()
            index++
            if (position == last) {
                // The (bytes, hibyte) String constructor with hibyte 0 reads each byte as
                // unsigned, giving a char from 0 to 255.
                result[0] = java.lang.String(bytes, 0).toString()
                return
            }
            position++
            value += -key!![index]
        }
    }

}
