/*
 * Builds a DefaultFocusState from five provider types that it resolves through ServiceLocator;
 * invoke simply returns what create builds. Before resolving anything, create runs decryptString
 * to produce a text suffix, which is added to the NotImplementedError message whenever a provider
 * is missing. decryptString passes its key table through a reflected method, derives a shift value
 * from keyShift through a second reflected method, and then maps one of three inputs, chosen by
 * the bytesInput and charsInput flags. The init block fills the tables and flags first, because
 * decodeName and decryptString read them. The counter fields are shared across calls and change on
 * each one.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.reflect.KClass

/**
 * Builds a [FocusState] from the services registered in [ServiceLocator].
 */
internal object FocusStateFactory : () -> Any {

    /**
     * When non-null, every char of this table is passed through a reflected method before
     * decoding; output chars are looked up in it by index.
     */
    private var keyTable: CharArray? = null
    private var keyShift = 0
    private var charsInput = false
    /**
     * bytesInput takes priority over charsInput: bytes decode from base, otherwise a false
     * charsInput decodes from cipher, and only when both allow it is plain used.
     */
    private var bytesInput = false
    /**
     * Rolling values kept modulo 128; decodeParity picks which of two mapping paths the
     * plain-input loop takes.
     */
    private var decodeCounter = 0
    private var decodeParity = 1
    private var invokeCounter = 0
    private var invokeParity = 1
    /**
     * Supplies the per-byte increments that decodeName adds while building a name.
     */
    private var byteTable: ByteArray? = null
    private var keyOffset = 0

    /**
     * The tables and flags must be set before any decoding runs, because decryptString and
     * decodeName read them without null checks.
     */
    init {
        initByteTable()
        initKeyTable()
        val step = invokeParity + 81
        invokeCounter = step % 128
        if (step % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 30 / 0
        }
    }

    /**
     * Decodes an obfuscated string from [base], [cipher] or [plain] into `out[0]`.
     */
    private fun decryptString(
        offset: Int,
        plain: String?,
        cipher: IntArray?,
        base: String?,
        out: Array<Any?>,
    ) {
        // ISO-8859-1 gives one byte per char, but Kotlin bytes are signed, so a char above 127
        // becomes negative before offset is added to it.
        val baseBytes = base?.toByteArray(Charsets.ISO_8859_1)
        val plainChars = plain?.toCharArray()

        val state = CipherState()

        // A fresh array is built, so keyTable itself is never overwritten.
        var key = keyTable
        if (key != null) {
            val res = CharArray(key.size)
            for (i in res.indices) {
                val ch = key[i]
                val mapped = try {
                    // The reflected method is looked up once and cached under a fixed key in
                    // ReflectionCache; later calls reuse it.
                    var method = ReflectionCache.values[-1704588320]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass(
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1348,
                            36 - Color.green(0),
                            (TextUtils.indexOf("", "") + 32642).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, names)
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.values[-1704588320] = method
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke, so the caller sees
                    // the exception the target threw.
                    throw e.cause ?: e
                }
                res[i] = mapped
            }
            val step = decodeCounter + 123
            decodeParity = step % 128
            key = res
        }

        val ops = keyShift
        // This value is subtracted from every looked-up key char in all three decoding paths.
        val delta = try {
            var method = ReflectionCache.values[-1023055513]
            if (method == null) {
                val classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 2295
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val owner = ReflectionCache.loadClass(
                    classId,
                    43 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                    (ImageFormat.getBitsPerPixel(0) + 40274).toChar()
                ) as Class<*>
                val names = arrayOfNulls<Any>(1)
                decodeName(0, 0, 1, names)
                method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.values[-1023055513] = method
            }
            (method as Method).invoke(null, ops) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        if (bytesInput) {
            state.length = baseBytes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                // Nothing in this loop changes state.index, so the loop ends only when the
                // reflected call below moves the index up to state.length.
                val j = state.index
                var last = state.length
                if (j >= last) {
                    out[0] = String(result)
                    return
                }
                // The input is read from the end: with length 3, j=0 reads baseBytes[2] and j=2
                // reads baseBytes[0].
                last--
                result[j] = (key!![baseBytes[last - j] + offset].code - delta).toChar()
                // the cursor step is resolved reflectively and cached in ReflectionCache
                try {
                    var method = ReflectionCache.values[1172771494]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ReflectionCache.loadClass(
                            3177 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                            51 - ImageFormat.getBitsPerPixel(0),
                            TextUtils.indexOf("", "", 0).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Here the index advances locally instead of through the reflected call; cipher values are
        // shifted down by offset rather than up.
        if (!charsInput) {
            var j = 0
            state.length = cipher!!.size
            val result = CharArray(state.length)
            while (true) {
                state.index = j
                j = state.index
                var last = state.length
                if (j >= last) {
                    break
                }
                last--
                result[j] = (key!![cipher[last - j] - offset].code - delta).toChar()
                j++
            }
            out[0] = String(result)
            return
        }

        // This path is reached only when bytesInput is false and charsInput is true, and it
        // requires a non-null plain.
        val step = decodeParity + 15
        decodeCounter = step % 128
        state.length = plainChars!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (true) {
            val j = state.index
            var last = state.length
            if (j >= last) {
                out[0] = String(result)
                return
            }
            val branch = decodeParity + 89
            decodeCounter = branch % 128
            if (branch % 2 != 0) {
                result[j] = (key!![plainChars[last * 0 shr j].code shl offset].code - delta).toChar()
                try {
                    var method = ReflectionCache.values[1172771494]
                    if (method == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.loadClass(
                            3176 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1),
                            52 - (android.os.Process.getThreadPriority(0) + 20 shr 6),
                            (ViewConfiguration.getTouchSlop() shr 8).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // Like the other paths, this reads plainChars in reverse and shifts each char code
                // down by offset before the key lookup.
                last--
                result[j] = (key!![plainChars[last - j].code - offset].code - delta).toChar()
                try {
                    var method = ReflectionCache.values[1172771494]
                    if (method == null) {
                        val classId = TextUtils.getOffsetBefore("", 0) + 3176
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ReflectionCache.loadClass(
                            classId,
                            52 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * Setting bytesInput true makes decryptString take the base-bytes path.
     */
    internal fun initKeyTable() = run {
        keyTable = charArrayOf()
        keyShift = 91495488
        bytesInput = true
        charsInput = true
    }

    /**
     * invokeCounter and invokeParity are updated on each call around create, whose result is
     * returned.
     */
    override fun invoke(): Any {
        val step = invokeParity + 11
        invokeCounter = step % 128
        val state = create()
        val next = invokeCounter + 83
        invokeParity = next % 128
        if (next % 2 != 0) {
            return state
        }
        @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
        val trap = 28 / 0
        return state
    }

    /**
     * The decoded text is interned and then reused as the error suffix for all five lookups.
     */
    fun create(): FocusState = run {
        val res = Array<Any?>(1) { null }
        decryptString(127 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), null, null, "", res)
        (res[0] as String).intern().let { cipher ->
            DefaultFocusState(
                lookup(TouchablesProvider::class, cipher),
                lookup(TemporaryDetachProvider::class, cipher),
                lookup(AccessibilityActionProvider::class, cipher),
                lookup(KeyEventPreImeProvider::class, cipher),
                lookup(StartTemporaryDetachProvider::class, cipher)
            )
        }
    }

    /**
     * A missing provider fails at once with NotImplementedError naming the type; the cast to T is
     * unchecked, so the registration must already hold the right type.
     */
    private fun <T : Any> lookup(factory: KClass<T>, cipher: String): T {
        @Suppress("UNCHECKED_CAST")
        return (ServiceLocator.resolve(factory)
            ?: throw NotImplementedError("${factory.simpleName}${cipher}")) as T
    }

    /**
     * Writes symbol*2+1 bytes: the first is i*4+111, and each later byte adds table[position],
     * with position starting at index*4+4. With symbol 0 only one byte is written and the table is
     * never read.
     */
    private fun decodeName(symbol: Byte, index: Int, i: Int, out: Array<Any?>) {
        var position = index * 4 + 4
        var start = i * 4 + 111
        val table = byteTable
        val decoded = ByteArray(symbol * 2 + 1)
        val last = decoded.size - 1
        var j = 0
        if (table == null) {
            start += position
            position++
        }
        while (true) {
            decoded[j] = start.toByte()
            if (j == last) break
            j += 1
            start += table!![position]
            position++
        }
        out[0] = String(decoded, Charsets.ISO_8859_1)
    }

    /**
     * Called from init before initKeyTable, so byteTable is ready before any name is built.
     */
    private fun initByteTable() = run {
        byteTable = byteArrayOf()
        keyOffset = 175 + -1
    }
}
