/*
 * Supplies a CaptureTransform when called as a no-argument function: invoke hands off to
 * resolveTransform, which returns the instance registered in ServiceLocator. When nothing is
 * registered, resolveTransform builds a message suffix through decryptText and throws
 * NotImplementedError. decryptText turns each char into a long through a method fetched by
 * reflection and cached in ReflectionCache.values, masks it with cipherKey, and moves a shared
 * CipherState forward through a second cached method whose name comes from decryptName. The init
 * block must set nameTable and cipherKey before any decoding runs, because decryptName and
 * decryptText read those fields.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 so the singleton can be passed wherever a
 * Function0<CaptureTransform> is expected; all its state lives in these fields and is shared by
 * every call.
 */
internal object TransformLambda : Lambda<CaptureTransform>(0), Function0<CaptureTransform> {
    private var nameTable: ByteArray? = null
    private var nameTableMarker = 0
    /**
     * Stays 0 until initCipherKey runs in init; decryptText XORs it with a fixed constant to form
     * the mask for every decoded value.
     */
    private var cipherKey: Long = 0L

    // Counters that only drive the opaque branch checks below
    private var decodeCounter = 0
    private var decodeBase = 0
    private var invokeCounter = 0
    private var resolveCounter = 0

    /**
     * Kotlin runs this block once, on first access to the object, so invoke and resolveTransform
     * always see the table and key already set.
     */
    init {
        initEncoding()
        decodeCounter = 0
        decodeBase = 1
        invokeCounter = 0
        resolveCounter = 1
        initCipherKey()
        val i = resolveCounter + 83
        invokeCounter = i % 128
        if (i % 2 != 0) {
            val i1 = 39 / 0
        }
    }

    /**
     * Both branches get the result from resolveTransform, so the returned transform does not
     * depend on invokeCounter.
     */
    override fun invoke(): CaptureTransform {
        val i = invokeCounter + 15
        resolveCounter = i % 128
        val transform: CaptureTransform
        if (i % 2 == 0) {
            transform = resolveTransform()
            val i1 = 92 / 0
        } else {
            transform = resolveTransform()
        }
        return transform
    }

    fun resolveTransform(): CaptureTransform {
        val i = resolveCounter + 77
        invokeCounter = i % 128
        val i1 = i % 2
        // A registered instance is returned directly; only a missing registration reaches the
        // error path below.
        val transform = ServiceLocator.resolve(CaptureTransform::class)
        if (transform != null) {
            val i2 = resolveCounter + 21
            invokeCounter = i2 % 128
            if (i2 % 2 != 0) {
                throw NullPointerException()
            }
            return transform as CaptureTransform
        }
        // simpleName can be null; Kotlin's nullable string concatenation then puts the text "null"
        // at the front of the message.
        val name: String? = CaptureTransform::class.simpleName
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // Thread CPU time is never negative, so compareTo(-1L) yields 1 and the key is 25322 - 1 =
        // 25321.
        val key = 25322 - currentThreadTimeMillis.compareTo(-1L)
        val c2 = arrayOfNulls<Any>(1)
        decryptText("", key, c2)
        // decryptText returns through c2[0] instead of a return value; the string is interned
        // before it is appended to the type name.
        val intern = (c2[0] as String).intern()
        throw NotImplementedError(
            name + intern
        )
    }

    private fun initCipherKey() {
        cipherKey = -5890016579680556874L
    }

    /**
     * Builds a method name from the byte table; the result goes to the first slot of [out].
     */
    private fun decryptName(
        parserStatus: Short,
        serviceStatus: Short,
        offset: Int,
        out: Array<Any?>
    ) {
        val bArr = nameTable
        // The first output byte is 121 - 2 * offset, the output length is serviceStatus * 4 + 1,
        // and table reads start at index parserStatus * 3 + 4.
        var value = 121 - offset * 2
        val s2 = serviceStatus * 4 + 1
        var s3 = parserStatus * 3 + 4
        val bArr3 = ByteArray(s2)
        val i4 = s2 - 1
        var s4: Int
        if (bArr == null) {
            value = i4 + -s3
            s3++
            s4 = 0
        } else {
            s4 = 0
        }
        // Each later byte is the previous value minus the next table byte. With all three
        // arguments zero, the length is 1 and i4 is 0, so the loop stores one byte and returns
        // before reading nameTable. That is why the empty table set by initEncoding is enough for
        // the calls in decryptText.
        while (true) {
            bArr3[s4] = value.toByte()
            if (s4 == i4) {
                // each byte becomes the char with the same low eight bits
                out[0] = String(bArr3, Charsets.ISO_8859_1)
                return
            }
            s4++
            value += -bArr!![s3]
            s3++
        }
    }

    /**
     * Decodes [str] with reflectively loaded helpers; the result goes to the first slot of [objArr].
     */
    private fun decryptText(str: String, key: Int, objArr: Array<Any?>) {
        // Works in two passes over the input. The first turns chars into masked longs, and the
        // second turns the longs back into chars. The code never changes state.index itself, so
        // each loop ends only because the reflected step method moves the index forward.
        val cArr = str.toCharArray()
        val state = CipherState()
        state.key = key
        val length = cArr.size
        val jArr = LongArray(length)
        state.index = 0
        val i = decodeBase + 55
        decodeCounter = i % 128
        val i1 = i % 2
        try {
            while (true) {
                val index = state.index
                if (index >= cArr.size) {
                    break
                }
                val c = cArr[index]
                val values = ReflectionCache.values
                // The Method is looked up once and stored under this key; later chars and later
                // calls reuse the cached entry.
                var decodeMethod = values[-811286927]
                if (decodeMethod == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val globalActionKeyTimeout1 = ViewConfiguration.getGlobalActionKeyTimeout()
                    // The platform calls only supply the sign of their results; for example,
                    // convertQuartSecToDecDegrees(0) returns 0.0, so the second argument is 0 + 61
                    // = 61.
                    decodeMethod = (ReflectionCache.loadClass(
                        3116 - globalActionKeyTimeout.compareTo(0L),
                        (if (convertQuartSecToDecDegrees > 0.0) 1
                        else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 61,
                        (globalActionKeyTimeout1.compareTo(0L) + 33775).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    values[-811286927] = decodeMethod
                }
                // The receiver is null, so the reflected method must be static; it gets the char
                // code and the same CipherState twice.
                val longValue = (decodeMethod as Method).invoke(null, c.code, state, state) as Long
                // The mask is cipherKey XOR the constant, and it is the same for every char of one
                // call.
                jArr[index] = longValue xor (cipherKey xor 0x77e3debc8dcd6632L)
                var stepMethod = values[2103397338]
                if (stepMethod == null) {
                    val stepClass = ReflectionCache.loadClass(
                        2246 - TextUtils.indexOf("", "", 0, 0),
                        48 - MotionEvent.axisFromString(""),
                        TextUtils.indexOf("", "", 0, 0).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val os2 = arrayOfNulls<Any>(1)
                    decryptName(b.toShort(), b1.toShort(), b1.toInt(), os2)
                    // The method name comes from decryptName with all-zero arguments, so it is a
                    // one-character name.
                    stepMethod = stepClass.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                    values[2103397338] = stepMethod
                }
                (stepMethod as Method).invoke(null, state, state)
            }
            // This second pass restarts at index 0 and writes one char for every long stored by
            // the first pass.
            val cArr2 = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= cArr.size) {
                    break
                }
                val i2 = decodeBase + 103
                decodeCounter = i2 % 128
                if (i2 % 2 != 0) {
                    cArr2[index] = jArr[index].toInt().toChar()
                    val values = ReflectionCache.values
                    var stepMethod = values[2103397338]
                    if (stepMethod == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val stepClass = ReflectionCache.loadClass(
                            2247 - currentThreadTimeMillis.compareTo(-1L),
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 49,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any>(1)
                        decryptName(b.toShort(), b1.toShort(), b1.toInt(), os2)
                        stepMethod = stepClass.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                    val i3 = 91 / 0
                } else {
                    // toInt().toChar() keeps only the low 16 bits of each masked long.
                    cArr2[index] = jArr[index].toInt().toChar()
                    val values = ReflectionCache.values
                    var stepMethod = values[2103397338]
                    if (stepMethod == null) {
                        val i3 = 2246 - View.getDefaultSize(0, 0)
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val stepClass = ReflectionCache.loadClass(
                            i3,
                            elapsedCpuTime.compareTo(0L) + 48,
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any>(1)
                        decryptName(b.toShort(), b1.toShort(), b1.toInt(), os2)
                        stepMethod = stepClass.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                }
            }
            // The decoded text goes out through objArr[0]; callers read that slot after the call.
            val result = String(cArr2)
            val i2 = decodeBase + 95
            decodeCounter = i2 % 128
            if (i2 % 2 == 0) {
                objArr[0] = result
                return
            }
            throw NullPointerException()
        } catch (e: Throwable) {
            // reflective calls wrap the real failure
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    /**
     * Sets up the byte table used by decryptName.
     */
    private fun initEncoding() {
        // Replaces the null table with an empty one, so decryptName takes its non-null branch.
        nameTable = ByteArray(0)
        nameTableMarker = 16
    }
}
