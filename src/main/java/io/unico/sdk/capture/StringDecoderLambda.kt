/*
 * Supplies a CaptureComponent on demand. Invoking the object asks ServiceLocator for a
 * CaptureDependency and wraps it in DefaultCaptureComponent. When no dependency is registered, it
 * builds an error message and throws NotImplementedError. The message's suffix comes from
 * decodeString, which transforms its input two characters at a time in sixteen rounds per pair;
 * each round calls a static method that is found by reflection and cached in
 * ReflectionCache.values, with names produced by decodeBytes. The integer counters are stepped
 * modulo 128 around these calls.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object StringDecoderLambda : Lambda<CaptureComponent>(0), () -> CaptureComponent {
    /**
     * Source bytes for decodeBytes, read from sourceIndex onward; each byte read is subtracted
     * from the running output value.
     */
    private var encodedBytes: ByteArray? = ByteArray(0)
    private var keyOffset: Int = 69
    /**
     * Set by initKeyChars during init. keyCharA and keyCharC are mixed into the round values,
     * while keyCharB and keyCharD are passed to the reflected round method.
     */
    private var keyCharA: Char = '\u0000'
    private var keyCharB: Char = '\u0000'
    private var keyCharC: Char = '\u0000'
    private var keyCharD: Char = '\u0000'
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var startDefault: Int = 0
    private var start: Int = 1

    /**
     * initKeyChars runs first, so the key characters are in place before decodeString can use
     * them.
     */
    init {
        initKeyChars()
        val i: Int = start
        val i2: Int = i + 29
        startDefault = i2 % 128
        val i3: Int = i2 % 2
    }

    /**
     * Returns its text through out[0] rather than as a return value; arg2 sets how many decoded
     * characters the resulting string keeps.
     */
    private fun decodeString(arg1: String, arg2: Int, out: Array<Any?>) {
        try {
            val i: Int = counterA + 111
            counterB = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            val chars: CharArray = arg1.toCharArray()
            val state = CipherState()
            val result = CharArray(chars.size)
            state.position = 0
            val tmp1 = CharArray(2)
            // Nothing in this method advances state.position, so the loop relies on the reflected
            // call at the end of each pass to move it on.
            while (state.position < chars.size) {
                val i: Int = counterB + 53
                counterA = i % 128
                val i4: Int = i % 2
                tmp1[0] = chars[state.position]
                tmp1[1] = chars[state.position + 1]
                // j starts at 58224 and falls by 40503 after each round: 17721 after the first,
                // -22782 after the second, and -589824 after all sixteen, which still fits in an
                // Int.
                var j: Int = 58224
                // 16 rounds over each pair of characters, each round resolved reflectively
                for (i2 in 0 until 16) {
                    val second: Char = tmp1[1]
                    val i5: Int = tmp1[0].code
                    val tmp9: Int = tmp1[0].code
                    val tmp10: Int = tmp9.shl(4)
                    val tmp11: Long = keyCharA.code.toLong().xor(0x4b08930356ffed9bL)
                    // Infix xor binds more loosely than +, so this is (i5 + j) xor (tmp10 + the
                    // low 16 bits of keyCharA xor the constant).
                    val mixedA: Int = i5 + j xor (tmp10 + tmp11.toInt().toChar().code)
                    val shiftedA: Int = tmp1[0].code.ushr(5)
                    val keyB: Char = this.keyCharB
                    tmp1[1] = try {
                        val args = arrayOf<Any?>(second.code, mixedA, shiftedA, keyB.code)
                        val values = ReflectionCache.values
                        // The method is looked up under a fixed key. The first use loads the class
                        // and resolves the method, and later rounds reuse the cached Method.
                        var method: Any? = values[-1908366260]
                        if (method == null) {
                            val maxVolume: Float = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.loadClass(
                                3014 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                View.resolveSize(0, 0) + 45,
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0.toByte(), 0.toByte(), 0.toByte(), nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            values[-1908366260] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the target's exception, so the cause is rethrown to
                        // surface the round method's own error.
                        throw e.cause ?: e
                    }
                    val first: Char = tmp1[0]
                    val mixedB: Int = tmp1[1].code + j xor (tmp1[1].code.shl(4) + keyCharC.code.toLong().xor(0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedB: Int = tmp1[1].code.ushr(5)
                    val keyD: Char = this.keyCharD
                    tmp1[0] = try {
                        val args = arrayOf<Any?>(first.code, mixedB, shiftedB, keyD.code)
                        val values = ReflectionCache.values
                        var method: Any? = values[-1908366260]
                        if (method == null) {
                            val packedPositionForChild: Long = ExpandableListView.getPackedPositionForChild(0, 0)
                            val globalActionKeyTimeout: Long = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ReflectionCache.loadClass(
                                3012 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                                46 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0.toByte(), 0.toByte(), 0.toByte(), nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            values[-1908366260] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    j += -40503
                }
                // The finished pair goes back into the same two positions it was read from.
                result[state.position] = tmp1[0]
                result[state.position + 1] = tmp1[1]
                try {
                    val values = ReflectionCache.values
                    var method: Any? = values[-1606477812]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 211,
                            TextUtils.getTrimmedLength("") + 45,
                            (56463 - TextUtils.indexOf("", "", 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values[-1606477812] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // arg2 must not exceed result's size, or the String constructor throws.
            out[0] = String(result, 0, arg2)
        } catch (th: Throwable) {
            // rethrow never returns normally, so this outer throw is not reached. Its
            // RuntimeException return type lets the call be written as a throw expression.
            throw rethrow(th)
        }
    }

    private fun initKeyChars() {
        keyCharC = '\ub0d5'
        keyCharD = '\ufa46'
        keyCharA = '\u22e2'
        keyCharB = '\u72ea'
    }

    /**
     * Updates the counters before and after creation and returns whatever createComponent
     * produced, or lets its NotImplementedError propagate.
     */
    public override fun invoke(): CaptureComponent {
        val i: Int = startDefault + 41
        start = i % 128
        val i1: Int = i % 2
        val invoke: CaptureComponent = createComponent()
        val i2: Int = start
        val i3: Int = i2 + 25
        startDefault = i3 % 128
        val i4: Int = i3 % 2
        return invoke
    }

    /**
     * Resolution comes first, so a registered dependency never reaches the decoding path.
     */
    fun createComponent(): CaptureComponent {
        val dependency: Any? = ServiceLocator.resolve(CaptureDependency::class)
        if (dependency != null) {
            return DefaultCaptureComponent(dependency as CaptureDependency)
        }
        val simpleName: String? = CaptureDependency::class.simpleName
        // The touch slop shifted right by 8 is 0 for any slop under 256, giving a length of 28.
        val length: Int = 28 - (ViewConfiguration.getTouchSlop() shr 8)
        val decoded = arrayOfNulls<Any>(1)
        decodeString("", length, decoded)
        // If simpleName is null, String?.plus inserts the text "null" in its place.
        val message: String = simpleName + (decoded[0] as String).intern()
        throw NotImplementedError(message)
    }

    /**
     * Output length is 1 - 2a, so a = 0 yields one byte, and the loop returns after writing it,
     * before it reads source.
     */
    private fun decodeBytes(a: Byte, b: Byte, c: Byte, out: Array<Any?>) {
        var index1: Int = c * 4 + 103
        val length: Int = 1 - (a * 2)
        val source: ByteArray? = encodedBytes
        var sourceIndex: Int = 3 - (b * 3)
        val resultBytes = ByteArray(length)
        var i2: Int = 0
        // With no source, the starting value is recomputed from sourceIndex and index1. The source
        // is dereferenced later only when more than one byte is needed.
        if (source == null) {
            index1 = sourceIndex + -index1
        }
        while (true) {
            sourceIndex++
            val next: Int = i2 + 1
            resultBytes[i2] = index1.toByte()
            if (next == length) {
                // ISO-8859-1 maps each byte to exactly one char, so the string has length
                // characters.
                out[0] = String(resultBytes, Charsets.ISO_8859_1)
                return
            }
            val current: Byte = source!![sourceIndex]
            i2 = next
            index1 += -current
        }
    }

    private fun rethrow(arg1: Throwable): RuntimeException {
        throw arg1
    }
}
