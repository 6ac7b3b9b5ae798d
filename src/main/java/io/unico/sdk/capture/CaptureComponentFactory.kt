/*
 * Supplies a capture component through a zero-argument function: invoke hands off to
 * createComponent, which asks ServiceLocator for a CaptureDependency and wraps it in
 * DefaultCaptureComponent. When no dependency is registered, it builds an error text from the
 * dependency's simple name and a string from decryptString, then throws NotImplementedError.
 * decryptString derives subkeys from keyTable by passing each entry through a reflected int-to-int
 * method. It then runs a sixteen-round Feistel pass over pairs of packed int words, with the round
 * combine step and the block advance also done through reflected methods. The names of those
 * methods come from decodeName. Each looked-up Method is cached in ReflectionCache.values, so the
 * init block must fill nameBytes and keyTable before any decode runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

/**
 * Extending Lambda with arity 0 and implementing Function0 lets this object be passed wherever a
 * provider function is expected, and each invoke builds a new component.
 */
internal object CaptureComponentFactory : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any = createComponent()

    /**
     * Byte source for decodeName; each byte after the first is added to a running value, so this
     * must be set by initNameBytes before any name is rebuilt.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * Raw subkey table; decryptString maps it twice into decoded copies and never writes back to
     * it.
     */
    private var keyTable: IntArray? = null
    /**
     * decryptState and decryptStateNext are step counters kept modulo 128, and their parity picks
     * which branch each key-mapping loop takes.
     */
    private var decryptState = 0
    private var decryptStateNext = 0
    private var flowState = 0
    private var flowStateNext = 0

    /**
     * initNameBytes must run first because decodeName reads nameBytes, and initKeyTable must run
     * before decryptString reads keyTable.
     */
    init {
        initNameBytes()
        decryptState = 0
        decryptStateNext = 1
        flowState = 0
        flowStateNext = 1
        initKeyTable()
        // With flowState at 0, check is 81 and flowStateNext becomes 81; 81 is odd, so the
        // expression yields 55 and the throw is not reached.
        val check = flowState + 81
        flowStateNext = check % 128
        if ((if (check % 2 == 0) 59 else 55) != 55) {
            throw NullPointerException()
        }
    }

    // Decrypts the packed words in data, two characters per word, into a string of the given length.
    private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
        // state carries the two 32-bit halves and the word position; block holds four 16-bit
        // chars; result has two chars of room for each input word.
        val state = CipherState()
        val block = CharArray(4)
        val result = CharArray(data.size * 2)
        var keys = keyTable
        // First pass over keyTable: each entry goes through a static int-to-int method cached
        // under one key. On a fresh object seed is 95, and step is 95 + 93 = 188, which is even,
        // so the incrementing branch is taken for every entry.
        if (keys != null) {
            val seed = decryptState + 95
            decryptStateNext = seed % 128
            val seedParity = seed % 2
            val count = keys.size
            val decoded = IntArray(count)
            var k = 0
            while (k < count) {
                val step = decryptStateNext + 93
                decryptState = step % 128
                if (step % 2 != 0) {
                    val key = keys[k]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            // The loadClass arguments are built from framework queries; the class
                            // and method are resolved only on the first miss and reused from the
                            // cache afterward.
                            val base = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2211
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectionCache.loadClass(
                                base,
                                zoomControlsTimeout.sign + 34,
                                (elapsedRealtimeNanos.sign + 6492).toChar(),
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(57.toShort(), zero.toInt(), zero.toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        // A reflected call wraps the target's exception, so the cause is rethrown
                        // and callers see the original failure rather than the reflection wrapper.
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[k] = value
                    k %= 0
                } else {
                    val key = keys[k]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2211 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (ViewConfiguration.getTouchSlop() shr 8) + 35,
                                (View.getDefaultSize(0, 0) + 6493).toChar(),
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(57.toShort(), zero.toInt(), zero.toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[k] = value
                    k++
                }
            }
            keys = decoded
        }
        // count is the length of the first decoded table; subkeys is sized to match it.
        val count = keys!!.size
        val subkeys = IntArray(count)
        // Second, independent pass over keyTable whose output is what gets copied into subkeys.
        // Here step is 95 + 119 = 214, which is even, so again the incrementing branch runs.
        var tableCopy = keyTable
        if (tableCopy != null) {
            val copyCount = tableCopy.size
            val decoded = IntArray(copyCount)
            var k = 0
            while (k < copyCount) {
                val step = decryptStateNext + 119
                decryptState = step % 128
                if (step % 2 != 0) {
                    val key = tableCopy[k]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val base = (KeyEvent.getMaxKeyCode() shr 16) + 2211
                            val offset = -16777181 - Color.rgb(0, 0, 0)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val cls = ReflectionCache.loadClass(
                                base,
                                offset,
                                (6493 - (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1)).toChar(),
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(57.toShort(), zero.toInt(), zero.toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[k] = value
                    k /= 0
                } else {
                    val key = tableCopy[k]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 2211,
                                35 - (ViewConfiguration.getTouchSlop() shr 8),
                                (6493 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(57.toShort(), zero.toInt(), zero.toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[k] = value
                    k++
                }
            }
            tableCopy = decoded
        }
        // Both passes map the same keyTable, so tableCopy holds at least count entries for this
        // copy.
        System.arraycopy(tableCopy, 0, subkeys, 0, count)
        state.position = 0
        // Each block takes data[position] and data[position + 1]. Each word is split into its high
        // and low 16 bits, which are then rejoined into left and right. For example, word
        // 0x00410042 gives chars 0x0041 and 0x0042, and left becomes 0x00410042 again.
        while (state.position < data.size) {
            var offset = state.position
            block[0] = (data[offset] shr 16).toChar()
            block[1] = data[offset].toChar()
            block[2] = (data[offset + 1] shr 16).toChar()
            offset++
            block[3] = data[offset].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // Reversing subkeys before the rounds makes them run in backward order. The matching
            // reverse after the block restores the array for the next block.
            BlowfishMath.reverse(subkeys)
            // Each round xors left with its subkey and runs it through roundFunction. A reflected
            // four-argument method combines that result with state to give the new right half, and
            // then the halves swap.
            for (round in 0 until 16) {
                state.left = state.left xor subkeys[round]
                val mixed = BlowfishMath.roundFunction(state.left)
                val value: Int
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = state
                    args[2] = state
                    args[1] = mixed
                    args[0] = state
                    val values = ReflectionCache.values
                    var method = values[-264183923]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionCache.loadClass(
                            zoomControlsTimeout.sign + 2336,
                            38 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1),
                            (45424 - Process.getGidForName("")).toChar(),
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toInt(), zero.toInt(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        values[-264183923] = method
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = value
            }
            // Undoes the swap from the last round, then applies subkeys[16] to the old left to
            // give the output right, and subkeys[17] to the old right to give the output left.
            val previousLeft = state.left
            state.left = state.right
            val swappedLeft = state.left
            state.right = previousLeft
            val outRight = previousLeft xor subkeys[16]
            state.right = outRight
            val outLeft = swappedLeft xor subkeys[17]
            state.left = outLeft
            // Splits both output halves back into four 16-bit chars, in the same order the input
            // words were read.
            block[0] = (outLeft ushr 16).toChar()
            block[1] = outLeft.toChar()
            block[2] = (outRight ushr 16).toChar()
            block[3] = outRight.toChar()
            BlowfishMath.reverse(subkeys)
            val position = state.position
            // Output goes at position * 2, so position counts input words: a block starting at
            // word 4 fills result[8] through result[11].
            result[position * 2] = block[0]
            result[position * 2 + 1] = block[1]
            result[position * 2 + 2] = block[2]
            result[position * 2 + 3] = block[3]
            // Advances the state to the next block.
            try {
                // This reflected call is the only place state.position changes, so the while loop
                // ends only once it moves position to or past data.size.
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val values = ReflectionCache.values
                var method = values[-1207453755]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        2754 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        TextUtils.indexOf("", '0', 0) + 46,
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(55.toShort(), zero.toInt(), zero.toInt(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    values[-1207453755] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept, so length must not exceed data.size * 2, or the
        // String constructor throws.
        out[0] = String(result, 0, length)
    }

    /**
     * Must run before decryptString, which reads keyTable in both mapping passes.
     */
    internal fun initKeyTable() {
        keyTable = intArrayOf()
    }

    /**
     * The normal path returns as soon as a dependency resolves. Decoding happens only on the
     * failure path, where the name is combined with the decoded text into the error message.
     */
    fun createComponent(): CaptureComponent {
        val dependency = ServiceLocator.resolve(CaptureDependency::class)
        if (dependency != null) {
            return DefaultCaptureComponent(dependency as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        val data = intArrayOf()
        // The length passed to decryptString is a framework value shifted right by 16 and offset
        // by 28.
        val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 28
        val out = arrayOfNulls<Any>(1)
        decryptString(data, length, out)
        // intern returns the pooled copy of the decoded text before it is appended to the class
        // name.
        val message = simpleName + (out[0] as String).intern()
        throw NotImplementedError(message)
    }

    // Rebuilds a reflected method name from the encoded bytes; each byte becomes one character.
    private fun decodeName(s: Short, i: Int, i1: Int, out: Array<Any?>) {
        // The name has i * 2 + 1 bytes. The first byte is 122 - s, and each later byte adds the
        // next nameBytes entry to the running value. With i = 0, size is 1, so the loop writes one
        // byte and returns without reading nameBytes.
        val size = i * 2 + 1
        var value = 122 - s
        val source = nameBytes
        var sourceIndex = 3 - i1 * 2
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        // When nameBytes is null, value is shifted by last. For a one-byte name last is 0, so
        // nothing changes and no source byte is read.
        if (source == null) {
            value += last
            index = 0
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO_8859_1 maps each byte to exactly one char, so the name has as many chars as
                // bytes were produced.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            sourceIndex++
            index++
            value += source!![sourceIndex]
        }
    }

    /**
     * Must run before decodeName is called, which the init block ensures by calling it first.
     */
    internal fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 198
    }
}
