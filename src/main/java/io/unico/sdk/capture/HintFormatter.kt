/*
 * Formats a parameter string after putting a hint value into the caller's map under a key decoded
 * at call time. The object initializer sets the byte table and charKey, then decodes a key into
 * mapKey. Each lookup decodes a key again, stores hints under it and passes the map to
 * ParameterFormatter.format. decryptNameChars shifts each input char, transforms it through a
 * reflected static method keyed by charKey and advances a shared CipherState through a second
 * reflected method. It then optionally rotates and reverses the chars. decodeShortChars builds the
 * reflected method names, and the resolved methods are cached in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

object HintFormatter : ParameterFormatter() {
    private var encodedBytes : ByteArray? = null
    private var encodedSize : Int = 0
    private var charKey : Int = 0
    private var stepIndex : Int = 0
    private var stepCounter : Int = 1
    /**
     * Counter pairs shared by all callers, recomputed modulo 128 on each decode and lookup, so
     * concurrent calls update the same values.
     */
    private var flowIndex : Int = 0
    private var flowCounter : Int = 1
    /**
     * Set once in init from decryptNameChars and interned.
     */
    private val mapKey : String

    /**
     * Writes the decoded text to result[0]: each char is offset by jumpLength and transformed with
     * charKey, then rotated left by offsetAll when positive, then reversed when isBig is true.
     */
    private fun decryptNameChars(
        offsetAll: Int,
        encodedLength: Int,
        isBig: Boolean,
        name: String?,
        jumpLength: Int,
        result: Array<Any?>,
    ) {
        try {
            stepCounter = (stepIndex + 95).mod(128)
            val encodedChars = name?.toCharArray()
            val out = CipherState()
            // encodedLength, not the length of name, bounds every loop below.
            var unscrambledName = CharArray(encodedLength)
            out.index = 0

            while (true) {
                val position = out.index
                if (position >= encodedLength) break
                stepCounter = (stepIndex + 43).mod(128)
                out.current = encodedChars!![position]
                // Adds jumpLength to the char code before the transform; for example jumpLength
                // 261 turns 0x41 into 0x146.
                unscrambledName[position] = (jumpLength + out.current.code).toChar()
                val c = unscrambledName[position]
                val key = charKey
                val charValue = try {
                    val values = ReflectionCache.values
                    // The char transform is resolved once and cached under -1726857978, taking the
                    // shifted code and charKey as its two int arguments.
                    var method = values[-1726857978]
                    if (method == null) {
                        val classId = 1502 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 60,
                            (Color.argb(0, 0, 0, 0) + 12645).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeShortChars(0, 1, 0, methodName)
                        method = cls.getMethod(
                            methodName[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values[-1726857978] = method
                    }
                    (method as Method).invoke(null, c.code, key) as Char
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke so the caller sees
                    // the reflected method's own exception.
                    throw e.cause ?: e
                }
                unscrambledName[position] = charValue

                // Atualiza o estado da cifra.
                try {
                    val values = ReflectionCache.values
                    // State-update method cached under 2137376619 and shared with the reversal
                    // loop; both loops end only when it moves out.index forward.
                    var method = values[2137376619]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val classId = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 2893
                        val classSize = 38 - android.os.Process.getGidForName("")
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            classSize,
                            ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 6951).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeShortChars(0, 0, 0, methodName)
                        method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        values[2137376619] = method
                    }
                    (method as Method).invoke(null, out, out)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates left by offsetAll, which must not exceed encodedLength. With length 7 and
            // offsetAll 3, ABCDEFG becomes DEFGABC: chars 3..6 move to the front and chars 0..2 to
            // the end.
            if (offsetAll > 0) {
                // Realiza a troca posicional dos caracteres.
                out.rotation = offsetAll
                val temp = CharArray(encodedLength)
                System.arraycopy(unscrambledName, 0, temp, 0, encodedLength)
                System.arraycopy(
                    temp,
                    0,
                    unscrambledName,
                    encodedLength - out.rotation,
                    out.rotation
                )
                System.arraycopy(
                    temp,
                    out.rotation,
                    unscrambledName,
                    0,
                    encodedLength - out.rotation
                )
                stepIndex = (stepCounter + 65).mod(128)
            }

            if (isBig) {
                // Reverses into a separate buffer, so position i takes char encodedLength-1-i and
                // ABC becomes CBA; the buffer replaces the array only after the loop finishes.
                val temp = CharArray(encodedLength)
                out.index = 0

                // Altera a ordem dos caracteres da palavra.
                while (true) {
                    val position = out.index
                    if (position >= encodedLength) {
                        stepIndex = (stepCounter + 111).mod(128)
                        unscrambledName = temp
                        break
                    }
                    temp[position] = unscrambledName[encodedLength - position - 1]

                    // Atualiza o estado da cifra.
                    try {
                        val values = ReflectionCache.values
                        var method = values[2137376619]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val cls = ReflectionCache.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2894,
                                39 - KeyEvent.keyCodeFromString(""),
                                (6951 - TextUtils.indexOf("", '0')).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeShortChars(0, 0, 0, methodName)
                            method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            values[2137376619] = method
                        }
                        (method as Method).invoke(null, out, out)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            result[0] = String(unscrambledName)
        } catch (undeclaredException: Throwable) {
            throw undeclaredException
        }
    }

    /**
     * Adiciona [hints] ao mapa [layoutId] sob uma chave fixa e formata [parameters] com esse mapa.
     *
     * @param layoutId mapa que recebe o valor de [hints].
     * @param parameters texto passado ao formatador.
     */
    @JvmStatic
    fun lookup(layoutId: MutableMap<String, Any>, parameters: String, hints: String) : String? {
        // flowCounter is updated before decoding and flowIndex after formatting, so flowIndex ends
        // up derived from this call's counter.
        flowCounter = (flowIndex + 111).mod(128)
        val decoded = arrayOfNulls<Any>(1)
        // The key is decoded again on every call; mapKey is not read here. The arguments come from
        // ViewConfiguration and MeasureSpec calls plus fixed offsets.
        decryptNameChars(4 - (ViewConfiguration.getPressedStateDuration() shr 16) , View.MeasureSpec.getSize(0) + 7, false, "", 261 - (ViewConfiguration.getJumpTapTimeout() shr 16), decoded)
        // Changes the caller's map in place: an existing value under this key is replaced by
        // hints, and the entry remains after formatting.
        layoutId[(decoded[0] as String).intern()] = hints
        // Returns whatever ParameterFormatter.format produces for the updated map, including null.
        val result = ParameterFormatter.format(parameters, layoutId)
        flowIndex = (flowCounter + 113).mod(128)
        return result
    }

    @JvmStatic
    internal fun initCharKey() {
        // Second argument of the reflected char transform; init calls this before the first
        // decode, so the transform does not receive the default 0.
        charKey = -678670006
    }

    /**
     * Same running-sum scheme as decodeChars: result length is 1 - 2*offsetAll and table reading
     * starts at 3 - 3*length, so with offsetAll 0 the single byte is the start value and the table
     * is not read.
     */
    private fun decodeShortChars(length: Short, offsetLength: Int, offsetAll: Short, result: Array<Any?>,) {
        val encryptData = encodedBytes
        val encodeLength =  1 - offsetAll * 2
        val jumpBase = 3 - length * 3
        val encodeAll = offsetLength * 2 + 112
        val name = ByteArray(encodeLength)
        val size = name.size - 1

        var jumpIndex = 0
        var encodeIndex = encodeAll
        var endl = jumpBase

        // Without a table, the start value is shifted by the read position and reading moves one
        // entry later.
        if (encryptData == null) {
            encodeIndex += jumpBase
            endl++
        }
        while (true) {
            name[jumpIndex] = encodeIndex.toByte()
            if (jumpIndex == size) break
            jumpIndex++
            encodeIndex += encryptData!![endl]
            endl++
        }
        result[0] = String(name, Charsets.ISO_8859_1)
    }

    internal fun initEncodedData() {
        encodedBytes = byteArrayOf()
        encodedSize = 141
    }

    init {
        // Order matters: the byte table and charKey must be set before decryptNameChars runs
        // below.
        initEncodedData()
        initCharKey()
        val decodedStrings = arrayOfNulls<Any>(1)
        decryptNameChars(3 - TextUtils.indexOf(
            "",
            '0',
            0
        ), TextUtils.getOffsetAfter("", 0) + 7, false, "", 261 - (ViewConfiguration.getTapTimeout() shr 16), decodedStrings)
        mapKey = (decodedStrings[0] as String).intern()
        // Leaves flowIndex derived from the initial flowCounter, matching the update at the end of
        // lookup.
        flowIndex = (flowCounter + 113).mod(128)
    }
}
