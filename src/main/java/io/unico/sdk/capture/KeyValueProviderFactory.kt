/*
 * Gives the KeyValueProvider registered with ServiceLocator when the object is called as a
 * function. init fills a name table and four char keys and sets counters whose parity steers each
 * branch. invoke passes to resolveProvider, which looks the provider up; when none is registered,
 * it fails with a message that decodeBlocks completes. decodeBlocks turns pairs of chars through
 * sixteen rounds, and each half-round is done by a static method found through reflection whose
 * name decodeName builds from the table.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing () -> KeyValueProvider lets callers write KeyValueProviderFactory() to get the
 * provider; the object and its init run once, on first use.
 */
@Suppress("unused", "DEPRECATION", "DIVISION_BY_ZERO", "UNUSED_VARIABLE")
internal object KeyValueProviderFactory : () -> KeyValueProvider {
    /**
     * The byte table that decodeName reads name bytes from; initTable sets it.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * Round and mix keys for the two halves of each block in decodeBlocks; initKeys sets them
     * once.
     */
    private var rightRoundKey = '\u0000'
    private var leftMixKey = '\u0000'
    private var leftRoundKey = '\u0000'
    private var rightMixKey = '\u0000'
    /**
     * decodeCounter and decodeToggle gate decodeBlocks, while flowCounter and flowToggle gate
     * invoke and resolveProvider; every update takes a sum mod 128, which keeps that sum's parity.
     */
    private var decodeCounter = 0
    private var decodeToggle = 0
    private var flowCounter = 0
    private var flowToggle = 0

    init {
        initTable()
        decodeCounter = 0
        decodeToggle = 1
        flowCounter = 0
        flowToggle = 1
        initKeys()
        // With flowCounter at 0 this leaves flowToggle at 45, odd, which is the state invoke's
        // returning path needs.
        val step = flowCounter + 45
        flowToggle = step % 128
        val parity = step % 2
    }

    private fun initKeys() {
        rightMixKey = '\ua2da'
        rightRoundKey = '\u1b58'
        leftMixKey = '\u37c8'
        leftRoundKey = '\ua1e3'
    }

    private fun initTable() {
        nameTable = byteArrayOf()
        nameSeed = 114
    }

    /**
     * Traced from init's state (flowToggle 45, flowCounter 0): step is 126, even, so
     * resolveProvider runs once and leaves flowToggle at (126 + 19) % 128 = 17; next is 17 + 77 =
     * 94, even, so the provider is returned. flowToggle stays odd and flowCounter even after each
     * completed call, so later calls take the same path.
     */
    override fun invoke(): KeyValueProvider {
        val step = flowToggle + 81
        flowCounter = step % 128
        val parity = step % 2
        val provider: KeyValueProvider
        if (parity == 0) {
            provider = resolveProvider()
        } else {
            provider = resolveProvider()
            val trap = 0 / 0
        }
        val next = flowToggle + 77
        flowCounter = next % 128
        if (next % 2 == 0) {
            return provider
        }
        throw NullPointerException()
    }

    /**
     * With flowCounter even, step is odd and the lookup branch runs; a found provider is cast and
     * returned after flowToggle moves to (flowCounter + 19) % 128, which is still odd.
     */
    fun resolveProvider(): KeyValueProvider {
        val step = flowCounter + 81
        flowToggle = step % 128
        if (step % 2 != 0) {
            val instance = ServiceLocator.resolve(KeyValueProvider::class)
            if (instance != null) {
                val next = flowCounter + 19
                flowToggle = next % 128
                val parity = next % 2
                return instance as KeyValueProvider
            }
            // No provider is registered: the NotImplementedError's message is the interface's
            // simple name followed by the suffix decodeBlocks writes into suffix[0].
            val simpleName = KeyValueProvider::class.simpleName
            val suffix = arrayOfNulls<Any>(1)
            decodeBlocks("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 28, suffix)
            throw NotImplementedError(simpleName + (suffix[0] as String).intern())
        }
        ServiceLocator.resolve(KeyValueProvider::class)
        throw NullPointerException()
    }

    // Decodes a protected string two chars at a time over sixteen rounds
    private fun decodeBlocks(source: String?, length: Int, out: Array<Any?>) {
        // With decodeCounter even, step is odd and the body runs; for a non-null source
        // decodeCounter ends even again, e.g. 0 → decodeToggle 55 → decodeCounter 64.
        val step = decodeCounter + 97
        decodeToggle = step % 128
        if (step % 2 != 0) {
            val chars: CharArray? = if (source != null) {
                val sourceChars = source.toCharArray()
                val next = decodeCounter + 55
                decodeToggle = next % 128
                val parity = next % 2
                sourceChars
            } else {
                null
            }
            val state = CipherState()
            val output = CharArray(chars!!.size)
            state.index = 0
            val block = CharArray(2)
            val next = decodeToggle + 9
            decodeCounter = next % 128
            val parity = next % 2
            // Each pass reads chars[index] and chars[index + 1]; nothing here writes state.index,
            // so only the reflective call given state at the end of the pass can move it.
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    break
                }
                block[0] = chars[index]
                block[1] = chars[index + 1]
                // sum starts at 58224 and drops by 40503 after each round, so the rounds use
                // 58224, 17721, -22782 and so on, down to 58224 - 15 × 40503 = -549321.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    // The new right char comes from a static four-int method. Its arguments are
                    // the old right char, the left char mixed with sum and with itself shifted
                    // left by 4, the left char shifted right by 5, and leftRoundKey. Before it is
                    // added in, leftMixKey is xored with a fixed 64-bit constant and narrowed to a
                    // char.
                    val mixedLeft = (block[0].code + sum) xor ((block[0].code shl 4) + (leftMixKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedLeft = block[0].code ushr 5
                    val leftKey = leftRoundKey
                    try {
                        val values = ReflectionCache.values
                        // The method is cached in ReflectionCache.values under a fixed int id that
                        // both half-steps share, so the class loading and name building happen
                        // only on the first miss.
                        var method = values[-1908366260]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(Color.red(0) + 3013, TextUtils.lastIndexOf("", '0', 0, 0) + 46,
                                    (ImageFormat.getBitsPerPixel(0) + 1).toChar()) as Class<*>
                            val b = (nameTable!![2] + 1).toByte()
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), b1.toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            values[-1908366260] = method
                        }
                        block[1] = (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, leftKey.code) as Char
                    } catch (e: Throwable) {
                        // A failure inside the invoked method arrives wrapped, so its cause, when
                        // there is one, is rethrown.
                        throw e.cause ?: e
                    }
                    // The right half-step mirrors the left one with the right keys and the new
                    // right char, and it writes block[0].
                    val left = block[0]
                    val mixedRight = (block[1].code + sum) xor ((block[1].code shl 4) + (rightMixKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedRight = block[1].code ushr 5
                    val rightKey = rightRoundKey
                    try {
                        val values = ReflectionCache.values
                        var method = values[-1908366260]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3013,
                                    45 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    Drawable.resolveOpacity(0, 0).toChar()) as Class<*>
                            val b = (nameTable!![2] + 1).toByte()
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), b1.toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            values[-1908366260] = method
                        }
                        block[0] = (method as Method).invoke(null, left.code, mixedRight, shiftedRight, rightKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                    round++
                }
                val position = state.index
                output[position] = block[0]
                output[position + 1] = block[1]
                try {
                    val values = ReflectionCache.values
                    var method = values[-1606477812]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(211 - View.resolveSize(0, 0), TextUtils.getOffsetAfter("", 0) + 45,
                                (Color.argb(0, 0, 0, 0) + 56463).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        values[-1606477812] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must not exceed the input's char
            // count.
            out[0] = String(output, 0, length)
            return
        }
        throw NullPointerException()
    }

    // Builds a reflective method name from the byte table
    private fun decodeName(first: Short, second: Short, third: Short, out: Array<Any?>) {
        // The name has first × 2 + 1 bytes. Byte 0 is 103 - second × 3, and byte k adds
        // nameTable[3 - third × 4 + k] to byte k - 1. Each byte is read as one ISO-8859-1 char.
        var value = 103 - second * 3
        var position = 3 - third * 4
        val size = first * 2 + 1
        val table = nameTable
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        if (table == null) {
            value = last + position
            index = -1
        }
        while (true) {
            index++
            bytes[index] = value.toByte()
            position++
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = table!![position] + value
        }
    }
}
