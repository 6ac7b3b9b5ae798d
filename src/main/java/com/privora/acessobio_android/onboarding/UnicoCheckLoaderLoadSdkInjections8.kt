/*
 * Supplies an SdkInjection on demand: invoke delegates to resolveInjection. resolveInjection wraps
 * the InjectionDependency registered with ServiceLocator. When none is found, it throws
 * NotImplementedError, whose message is the dependency's simple name followed by text from
 * decryptString. decryptString shifts each char, passes it through a reflectively loaded method
 * with faceInferenceState, and advances a shared CipherState through a second reflective method;
 * it then optionally rotates and reverses the chars. Method names come from decodeBytesToString,
 * and each resolved Method is cached in ReflectionCache.values, so its class lookup runs once per
 * key. The init block must run first, because it sets the byte table and faceInferenceState that
 * these steps read.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration

import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.InjectionDependency
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.SdkInjection

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

internal object UnicoCheckLoaderLoadSdkInjections8 : Lambda<SdkInjection>(0), Function0<SdkInjection> {
    // Builds a reflective method name from the seeds and the encoded byte table
    private fun decodeBytesToString(seedA: Short, seedB: Byte, seedC: Short, output: Array<Any?>) {
        // The output length is 1 - 3*seedC and the first byte is 114 - 2*seedB. Each later byte is
        // the previous byte plus the next table entry, read from index 3 - 2*seedA + 1 onward.
        val i = 1 - seedC * 3
        var i1 = 114 - seedB * 2
        val bs = encodedBytes
        var i2 = 3 - seedA * 2
        val bs1 = ByteArray(i)
        val i3 = i - 1
        var i4 = 0
        // A null table is usable only for a one-byte result, since every later byte dereferences
        // the table with !!.
        if (bs == null) {
            i1 = i2 + i1
        }
        while (true) {
            bs1[i4] = i1.toByte()
            // Breaking right after writing index i3 fills exactly i bytes; a length of zero or
            // less fails at allocation or at the first store.
            if (i4 == i3) break
            i4++
            i2++
            i1 = bs!![i2] + i1
        }
        // This is the hibyte String constructor, so each byte becomes a char whose high byte is
        // zero.
        output[0] = java.lang.String(bs1, 0).toString()
    }

    /**
     * Table walked by decodeBytesToString; initEncoded sets it to an empty array.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Second int argument to the reflective per-char transform in decryptString, set once by
     * initFaceInference.
     */
    private var faceInferenceState = 0
    private var indexCursorB = 0
    private var keySeed = 0
    private var indexCursorA = 0
    private var stateA = 0
    private var stateB = 0
    private fun initEncoded() {
        encodedBytes = ByteArray(0)
        keySeed = 37
    }

    private fun initFaceInference() {
        faceInferenceState = -678669897
    }

    // Decodes an encoded string: shifts and maps each char, then optionally rotates and reverses the result
    private fun decryptString(rotation: Int, length: Int, reverse: Boolean, encoded: String?, shift: Int, output: Array<Any?>) {
        var cs: CharArray? = null
        // cs stays null when encoded is null, so any length above zero then fails at cs!!; a
        // non-null encoded string must be at least length chars long.
        if (encoded != null) {
            val i2 = indexCursorA + 49
            indexCursorB = i2 % 128
            val i3 = i2 % 2
            cs = encoded.toCharArray()
        }
        val sdk = CipherState()
        var toCharArray = CharArray(length)
        sdk.index = 0
        while (sdk.index < length) {
            sdk.cipherValue = cs!![sdk.index].code
            // Adds shift to the char code, for example 'a' (97) with shift 3 gives 100, before the
            // transform below replaces it.
            toCharArray[sdk.index] = (shift + sdk.cipherValue).toChar()
            // Reflective lookups are cached in the registry under fixed integer keys
            val values = ReflectionCache.values
            try {
                var method = values[-1726857978]
                if (method == null) {
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(0, 0, 0, nameOut)
                    method = (ReflectionCache.loadClass(
                        1502 - Color.argb(0, 0, 0, 0),
                        TextUtils.indexOf("", "") + 61,
                        (12645 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                    ) as Class<*>).getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values[-1726857978] = method
                }
                // The transform receives the shifted code plus faceInferenceState, and its result
                // must be a Char for the cast to succeed.
                toCharArray[sdk.index] = (method as Method).invoke(null, toCharArray[sdk.index].code, faceInferenceState) as Char
            } catch (e: Throwable) {
                // Unwrapping the cause makes the reflected method's own exception reach the
                // caller, while lookup errors without a cause are rethrown unchanged.
                throw e.cause ?: e
            }
            // Advances the cipher state to the next position
            try {
                var method = values[2137376619]
                if (method == null) {
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytesToString(0, 1, 0, nameOut)
                    method = (ReflectionCache.loadClass(
                        2894 - KeyEvent.keyCodeFromString(""),
                        39 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        (Drawable.resolveOpacity(0, 0) + 6952).toChar()
                    ) as Class<*>).getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    values[2137376619] = method
                }
                (method as Method).invoke(null, sdk, sdk)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by rotation, which must not exceed length: with "abcde" and rotation 2,
        // "ab" goes to positions 3 to 4 and "cde" to 0 to 2, giving "cdeab".
        if (rotation > 0) {
            val i3 = indexCursorB + 29
            indexCursorA = i3 % 128
            val i4 = i3 % 2
            sdk.rotation = rotation
            val toCharArray2 = CharArray(length)
            System.arraycopy(toCharArray, 0, toCharArray2, 0, length)
            System.arraycopy(toCharArray2, 0, toCharArray, length - sdk.rotation, sdk.rotation)
            System.arraycopy(toCharArray2, sdk.rotation, toCharArray, 0, length - sdk.rotation)
            val i5 = indexCursorB + 107
            indexCursorA = i5 % 128
            val i6 = i5 % 2
        }
        if (reverse) {
            val toCharArray3 = CharArray(length)
            sdk.index = 0
            // The loop has no increment of its own, so it ends only because the invoked method
            // advances sdk.index.
            while (sdk.index < length) {
                toCharArray3[sdk.index] = toCharArray[length - sdk.index - 1]
                try {
                    val values = ReflectionCache.values
                    var method = values[2137376619]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytesToString(0, 1, 0, nameOut)
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 2894,
                            39 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            ((ViewConfiguration.getTouchSlop() shr 8) + 6952).toChar()
                        ) as Class<*>).getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values[2137376619] = method
                    }
                    (method as Method).invoke(null, sdk, sdk)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            toCharArray = toCharArray3
        }
        output[0] = String(toCharArray)
    }

    /**
     * Order matters: the table and faceInferenceState must be set before any decryptString call
     * reads them.
     */
    init {
        initEncoded()
        indexCursorA = 0
        indexCursorB = 1
        stateA = 0
        stateB = 1
        initFaceInference()
        val i = stateA + 9
        stateB = i % 128
        val i2 = i % 2
    }

    override operator fun invoke(): SdkInjection {
        val i = stateA + 59
        stateB = i % 128
        val i2 = i % 2
        val injections = resolveInjection()
        val i4 = stateA + 61
        stateB = i4 % 128
        val i5 = i4 % 2
        return injections
    }

    fun resolveInjection(): SdkInjection {
        // A null result from the locator leads to the error path below instead of a returned
        // injection.
        val obj = ServiceLocator.resolve(InjectionDependency::class)
        if (obj != null) {
            return SdkInjection(obj as InjectionDependency)
        }
        val s = ""
        var s2 = InjectionDependency::class.simpleName
        val i = 26 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val i2 = 29 + TextUtils.lastIndexOf("", '0', 0)
        val i3 = 189 - Process.getGidForName("")
        val objArr = arrayOfNulls<Any>(1)
        decryptString(i, i2, true, s, i3, objArr)
        // The decoded suffix is interned, and a null simpleName would appear as the text "null" in
        // the message.
        s2 = s2 + (objArr[0] as String).intern()
        throw NotImplementedError(s2)
    }
}
