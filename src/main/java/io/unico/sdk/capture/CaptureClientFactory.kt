/*
 * Builds a CaptureClient for the service locator. createClient resolves the registered
 * CaptureContext and pairs it with a name that decodeString recovers from an int block; when no
 * context is registered it throws NotImplementedError with a decoded suffix instead. decodeString
 * turns each pair of ints into four chars through sixteen key-mixing rounds, taking its round keys
 * from intTable after passing every entry through a static helper found by reflection. Each helper
 * Method is looked up once, under a name decodeName builds from keyBytes, and is then kept in
 * ReflectionCache.values under a fixed int key. init has to run initTable first, because
 * decodeString dereferences intTable with !!.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * As a no-argument function it can be handed wherever a CaptureClient supplier is expected; invoke
 * only delegates to createClient.
 */
internal object CaptureClientFactory : () -> CaptureClient {

    // Decrypts a protected string block by block; the result is stored in out[0].
    private fun decodeString(
        encrypted: IntArray,
        length: Int,
        out: Array<Any?>
    ) {
        val state =
            UnicoSecuritySDK12()
        val chars = CharArray(4)
        val decoded =
            CharArray(encrypted.size * 2)
        // keys only decides the size of roundKeys; roundKeys itself is filled from a second
        // mapping of intTable through the same helper.
        var keys = intTable
        if (keys != null) {
            val mapped = IntArray(keys.size)
            for (index in keys.indices) {
                val key = keys[index]
                mapped[index] = try {
                    val values = ReflectionCache.values
                    // Both mapping loops use cache key -414434691, so the second loop reuses the
                    // Method the first one stored and does not load the class again.
                    var method = values[-414434691]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 2211,
                            35 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (6492 - MotionEvent.axisFromString("")).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1.toInt(), b1.toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's own exception in an
                    // InvocationTargetException; rethrowing the cause surfaces the original error,
                    // and other failures propagate unchanged.
                    throw e.cause ?: e
                }
            }
            keys = mapped
        }
        val size = keys!!.size
        val roundKeys = IntArray(size)
        var source = intTable
        if (source != null) {
            val mapped = IntArray(source.size)
            for (index in source.indices) {
                val key = source[index]
                mapped[index] = try {
                    val values = ReflectionCache.values
                    var method = values[-414434691]
                    if (method == null) {
                        val classId = KeyEvent.getModifierMetaStateMask().toByte() + 2212
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 34,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 6492).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1.toInt(), b1.toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = mapped
        }
        // source and keys come from the same intTable, so copying size values fills roundKeys
        // exactly. The rounds read roundKeys[0] to roundKeys[17], so intTable needs at least 18
        // entries.
        System.arraycopy(source, 0, roundKeys, 0, size)
        state.position = 0
        // Each pass decodes one block of two ints starting at state.position. encrypted must have
        // an even size, because every block also reads encrypted[position + 1].
        while (
            state.position < encrypted.size
        ) {
            var position = state.position
            // The two ints are split into four 16-bit halves and rejoined into left and right. For
            // example 0x00410042 gives chars[0] = 0x0041 and chars[1] = 0x0042, and left is again
            // 0x00410042.
            chars[0] =
                (encrypted[position] shr 16).toChar()
            chars[1] =
                encrypted[position].toChar()
            chars[2] =
                (encrypted[position + 1] shr 16).toChar()
            position++
            chars[3] =
                encrypted[position].toChar()
            state.left =
                (chars[0].code shl 16) + chars[1].code
            state.right =
                (chars[2].code shl 16) + chars[3].code
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(
                roundKeys
            )
            var round = 0
            // Each of the sixteen rounds xors left with the next key (keys 0 to 15) and mixes it
            // through onErrorAcessoBio and the reflective helper. It then moves right into left
            // and the helper's result into right.
            while (round < 16) {
                state.left =
                    state.left xor roundKeys[round]
                val mixed = UnicoSecuritySDK12.onErrorAcessoBio(state.left)
                val next = try {
                    val values = ReflectionCache.values
                    var method = values[-264183923]
                    if (method == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = ReflectionCache.loadClass(
                            2336 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                            38 - Color.green(0),
                            ((ViewConfiguration.getTapTimeout() shr 16) + 45425).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), (b.toInt() or 0x39).toByte().toInt(), b.toInt(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        values[-264183923] = method
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left =
                    state.right
                state.right =
                    next
                round++
            }
            // This undoes the last round's shift and whitens the halves with the two remaining
            // keys: right becomes lastLeft xor roundKeys[16], and left becomes lastRight xor
            // roundKeys[17].
            val lastLeft = state.left
            state.left = state.right
            val lastRight = state.left
            state.right = lastLeft
            val right = lastLeft xor roundKeys[16]
            state.right = right
            val left = roundKeys[17] xor lastRight
            state.left = left
            chars[0] = (left ushr 16).toChar()
            chars[1] = left.toChar()
            chars[2] = (right ushr 16).toChar()
            chars[3] = right.toChar()
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(roundKeys)
            // decoded holds two chars per int, so the block that starts at int index p fills chars
            // 2p to 2p+3. For p = 4 that is chars 8 to 11.
            val offset = state.position
            decoded[offset * 2] = chars[0]
            decoded[offset * 2 + 1] = chars[1]
            decoded[offset * 2 + 2] = chars[2]
            decoded[offset * 2 + 3] = chars[3]
            // state.position is set only once in this method, before the loop. The loop relies on
            // this helper, which is handed state, to move it on to the next block.
            try {
                val values = ReflectionCache.values
                var method = values[-1207453755]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        View.MeasureSpec.getMode(0) + 2754,
                        TextUtils.lastIndexOf("", '0') + 46,
                        (android.os.Process.myPid() shr 22).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(b.toShort(), b1.toInt(), (b1 - 2).toByte().toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-1207453755] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length trims the decoded chars to the real text and must not exceed encrypted.size * 2.
        // For example, four ints yield eight chars, and a length of 6 keeps the first six.
        out[0] = String(decoded, 0, length)
    }

    /**
     * decodeName subtracts these bytes one at a time to build the names of the reflective helpers.
     */
    private var keyBytes: ByteArray? = byteArrayOf()
    private var keySeed = 39
    private var intTable: IntArray? = null

    init {
        initTable()
    }

    private fun initTable() {
        intTable = IntArray(0)
    }

    override fun invoke(): CaptureClient {
        return createClient()
    }

    fun createClient(): CaptureClient {
        // Reading the field makes sure the class is initialized first.
        CaptureClient.startdefault
        // The cast below throws ClassCastException if a value of another type is registered under
        // CaptureContext.
        val resolved = ServiceLocator.get(
            CaptureContext::class
        )
        if (resolved != null) {
            val context = resolved as CaptureContext
            val out = arrayOfNulls<Any>(1)
            decodeString(
                intArrayOf(),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 6,
                out
            )
            val name = (out[0] as String).intern()
            return CaptureClient(context, name)
        }
        val simpleName = CaptureContext::class.simpleName
        val out = arrayOfNulls<Any>(1)
        decodeString(
            intArrayOf(),
            (ViewConfiguration.getTapTimeout() shr 16) + 28,
            out
        )
        // The error message is the missing type's simple name followed by the decoded suffix.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    private fun decodeName(
        length: Short,
        start: Int,
        offset: Int,
        out: Array<Any?>
    ) {
        // Each byte after the first is the previous byte minus the next keyBytes entry, starting
        // at index offset * 2 + 4. For example, length 1 gives size 4, so bytes 1 to 3 use
        // keyBytes[offset*2+4] through keyBytes[offset*2+6].
        var current = start + 65
        val source = keyBytes
        val size = length * 3 + 1
        var index = offset * 2 + 4
        val bytes = ByteArray(size)
        var position = 0
        if (source == null) {
            current = size + -index
            index++
        }
        while (true) {
            val next = position + 1
            bytes[position] = current.toByte()
            if (next == size) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val step = source!![index]
            index++
            position = next
            current += -step
        }
    }
}
