/*
 * Builds a CanvasController from four dependencies fetched from ServiceLocator: a StyleConfig, a
 * List, an AttributeStore and an AttributeResolver. invoke delegates to provide, so the object can
 * act as a zero-argument factory. If a lookup returns null, provide throws NotImplementedError.
 * The message starts with that type's simple name and goes on with text made by decryptString.
 * decryptString permutes its input with SymbolPermutation, then rewrites each character from the
 * fifth on through two methods fetched by reflection and cached in ReflectionCache.values, using
 * decodeLiteral for their names.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.SymbolPermutation
import java.lang.reflect.Method

internal object UnlockCanvasProvider : Function0<Any?> {
    /**
     * Feeds the permutation seed and is passed as the third long to the reflective transform.
     */
    private var xorKey: Long = 0L
    /**
     * Key bytes that decodeLiteral reads from; set in initKeys.
     */
    private var decodeKeyBytes: ByteArray? = null
    private var decodeKeyOffset: Int = 0
    /**
     * Counters stepped modulo 128 around calls; stateA also decides whether decryptString goes on.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    /**
     * Runs once on first access, so the keys are set before provide or decryptString can use them.
     */
    init {
        initKeys()
        initXorKey()
        // With stateC at 0, stateD becomes 85.
        val step = stateC + 85
        stateD = step % 128
    }

    /**
     * Resolves dependencies in a fixed order and fails on the first missing one, so the error
     * names the earliest absent type.
     */
    fun provide(): CanvasController {
        val resolvedStyle = ServiceLocator.resolve(StyleConfig::class)
        if (resolvedStyle != null) {
            val style = resolvedStyle as StyleConfig
            val resolvedList = ServiceLocator.resolve(List::class)
            if (resolvedList != null) {
                val list = resolvedList as List<*>
                val resolvedStore = ServiceLocator.resolve(AttributeStore::class)
                if (resolvedStore != null) {
                    val store = resolvedStore as AttributeStore
                    val resolvedResolver = ServiceLocator.resolve(AttributeResolver::class)
                    if (resolvedResolver != null) {
                        val resolver = resolvedResolver as AttributeResolver
                        return CanvasController(style, list, store, resolver)
                    }
                    val simpleName = AttributeResolver::class.simpleName
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    // sign is -1, 0 or 1, following the sign of the boot-relative nanosecond
                    // clock, and is passed on as the permutation argument.
                    val sign = if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1
                    val message = arrayOfNulls<Any>(1)
                    decryptString("", sign, message)
                    // The decrypted text is appended after the simple name; intern returns the
                    // pooled String instance.
                    throw NotImplementedError(simpleName + (message[0] as String).intern())
                }
                val simpleName = AttributeStore::class.simpleName
                // A fling velocity below 65536 shifts to 0, giving sign 1.
                val sign = 1 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                val message = arrayOfNulls<Any>(1)
                decryptString("", sign, message)
                throw NotImplementedError(simpleName + (message[0] as String).intern())
            }
            val simpleName = List::class.simpleName
            // A touch slop below 256 shifts to 0, giving sign 1.
            val sign = (ViewConfiguration.getTouchSlop() shr 8) + 1
            val message = arrayOfNulls<Any>(1)
            decryptString("", sign, message)
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
        val simpleName = StyleConfig::class.simpleName
        // Thread priority lies in -20..19, so adding 20 gives 0..39, shifting by 6 gives 0, and
        // sign is 1.
        val sign = ((Process.getThreadPriority(0) + 20) shr 6) + 1
        val message = arrayOfNulls<Any>(1)
        decryptString("", sign, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    override fun invoke(): Any? {
        // With stateC at 0, stateD is set to 101, then to 103 after provide returns.
        val step = stateC + 101
        stateD = step % 128
        val controller = provide()
        val next = stateC + 103
        stateD = next % 128
        return controller
    }

    private fun initKeys() {
        decodeKeyBytes = ByteArray(0)
        decodeKeyOffset = 158
    }

    private fun initXorKey() {
        xorKey = 8964735805978407301L
    }

    // Builds the name of a reflectively looked-up method from the key bytes
    private fun decodeLiteral(v: Byte, v1: Byte, v2: Int, result: Array<Any?>) {
        val key = decodeKeyBytes
        // Starting byte is v1 * 4 + 102: 102 for v1 = 0, 106 for v1 = 1.
        var value = v1 * 4 + 102
        // Starting key index is 3 - 2v, so 3 for v = 0, and it is incremented before each read.
        var keyIndex = 3 - v * 2
        // Output length is v2 * 4 + 1; v2 = 0 gives one byte, so the loop returns before any key
        // byte is read.
        val size = v2 * 4 + 1
        val brr = ByteArray(size)
        val last = size - 1
        var i = 0
        // With no key array, the start value is shifted by the key index instead.
        if (key == null) {
            value = -keyIndex + value
        }
        while (true) {
            keyIndex++
            brr[i] = value.toByte()
            if (i == last) {
                // ISO-8859-1 maps each byte to exactly one char.
                result[0] = String(brr, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the previous value minus the next key byte; wrapping to a byte
            // happens only when it is stored.
            val keyByte = key!![keyIndex]
            i++
            value = -keyByte + value
        }
    }

    // Decrypts an encoded string literal through reflectively loaded helpers
    private fun decryptString(v: String, v1: Int, result: Array<Any?>) {
        val step = stateA + 47
        stateB = step % 128
        // Throws when stateA + 47 is even; with stateA starting at 0, the first call sees 47 and
        // goes on.
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val state = CipherState()
        // The seed is the XOR of the two longs; v1 is the sign value supplied by provide.
        val chars = SymbolPermutation.permute(xorKey xor 0x20cfb2083ae7f17cL, v.toCharArray(), v1)
        // The first four chars serve as a repeating mask and are left out of the result.
        state.index = 4
        val next = stateB + 89
        stateA = next % 128
        while (state.index < chars.size) {
            val index = state.index
            val offset = index - 4
            state.offset = offset
            // Each char is XORed with the mask char at index % 4; for example, index 6 uses
            // chars[2].
            val mixed = (chars[index].code xor chars[index % 4].code).toLong()
            val values = ReflectionCache.values
            val decoded = try {
                // The transform is looked up once, cached under a fixed key and reused for later
                // chars and calls.
                var transform = values[-1163533244]
                if (transform == null) {
                    val loaded = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "") + 1976,
                        35 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (58425 - TextUtils.indexOf("", "", 0, 0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // decodeLiteral(0, 1, 0) yields a one-character name.
                    decodeLiteral(0, 1, 0, name)
                    val longType = java.lang.Long.TYPE
                    // It is invoked with a null receiver, so the found method has to be static.
                    transform = loaded.getMethod(name[0] as String, longType, longType, longType)
                    values[-1163533244] = transform
                }
                (transform as Method).invoke(null, mixed, offset.toLong(), xorKey) as Char
            } catch (e: Throwable) {
                // Unwraps the reflective wrapper so the helper's own exception propagates.
                throw e.cause ?: e
            }
            chars[index] = decoded
            try {
                // Nothing else in the loop changes state.index, so whether the loop ends depends
                // on this call.
                var advance = values[-831259137]
                if (advance == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val loaded = ReflectionCache.loadClass(
                        1259 - (Process.myTid() shr 22),
                        43 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                        (TextUtils.indexOf("", '0') + 29064).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // decodeLiteral(0, 0, 0) yields one character that differs from the
                    // transform's name, since it starts at 102 rather than 106.
                    decodeLiteral(0, 0, 0, name)
                    advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-831259137] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Drops the four mask chars and keeps only the decoded ones.
        result[0] = String(chars, 4, chars.size - 4)
    }
}
