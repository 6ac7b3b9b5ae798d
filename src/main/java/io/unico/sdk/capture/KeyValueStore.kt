/*
 * Wraps a lazily created KeyValueProvider behind lookup, string, generic and arbitrary-value read
 * and write methods, and registers a base module and a context module with ServiceLocator whenever
 * an instance is constructed. Every public method first advances the shared companion counters
 * flowCounter and flowToggle modulo 128 and then branches on the parity of the result, forwarding
 * to the provider on one branch. The companion initializer fills a byte table and four numeric
 * keys, then builds six interned string fields through two char-level decoders. Those decoders
 * resolve their helper methods reflectively and memoize the Method objects in
 * ReflectionCache.values under fixed integer ids.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

@Suppress("unused", "DEPRECATION", "DIVISION_BY_ZERO", "UNCHECKED_CAST", "UNUSED_VARIABLE")
class KeyValueStore(context: Context) {

    /**
     * Built on first access from KeyValueProviderFactory; lazy without a mode argument uses
     * synchronized initialization, so concurrent first calls share one provider.
     */
    private val lazyProvider: Lazy<KeyValueProvider> = lazy(KeyValueProviderFactory)

    /**
     * Every public method reaches the provider through this getter, so each access also rewrites
     * flowToggle.
     */
    private val provider: KeyValueProvider
        get() {
            // With flowCounter at 36 (its value after the companion initializer), step is 47,
            // which is odd, so the lazy value is returned.
            val step = flowCounter + 11
            flowToggle = step % 128
            if (step % 2 != 0) return lazyProvider.value
            lazyProvider.value
            throw NullPointerException()
        }

    init {
        // Runs on every construction, while the provider is only created later on first use.
        ServiceLocator.loadModules(mutableListOf(BaseModule.create(), ContextModule.create(context)))
    }

    fun lookup(key: String, value: String): String? {
        // With flowCounter at 36, step is 105, which is odd, so the call is forwarded and the
        // provider's result is returned unchanged, including null.
        val step = flowCounter + 69
        flowToggle = step % 128
        if (step % 2 != 0) {
            return provider.lookup(key, value)
        }
        provider.lookup(key, value)
        throw NullPointerException()
    }

    fun putString(key: String, value: String) {
        // Example: flowCounter 36 plus 29 gives 65, which is odd, so the first branch forwards the
        // pair.
        val step = flowCounter + 29
        flowToggle = step % 128
        if (step % 2 != 0) {
            provider.putString(key, value)
        } else {
            provider.putString(key, value)
            val trap = 81 / 0
        }
    }

    /**
     * Returns defaultValue when the provider holds nothing for key; otherwise the stored object is
     * returned as T.
     */
    fun <T> get(key: String, defaultValue: T): T {
        val step = flowCounter + 103
        flowToggle = step % 128
        if (step % 2 != 0) {
            var result = defaultValue
            val stored = provider.get(key)
            // Only null counts as missing, so a stored value that merely equals the default is
            // still returned from the provider.
            if (stored == null) {
                // With flowCounter at 36, inner is 71, which is odd; toggle then becomes 71 + 59 =
                // 130 and flowCounter is set to 130 % 128 = 2, which changes the parity seen by
                // later calls.
                val inner = flowCounter + 35
                var toggle = inner % 128
                flowToggle = toggle
                if (inner % 2 == 0) {
                    throw NullPointerException()
                }
                toggle += 59
                flowCounter = toggle % 128
                val parity = toggle % 2
            } else {
                // The cast is unchecked because of type erasure, so a stored value of another type
                // only fails where the caller uses it as T.
                result = stored as T
            }
            return result
        }
        provider.get(key)
        throw NullPointerException()
    }

    fun put(key: String, value: Any) {
        // Neither parity value is branched on here, so the provider always receives the write and
        // only the counters change around it.
        val step = flowCounter + 15
        flowToggle = step % 128
        val parity = step % 2
        provider.put(key, value)
        val after = flowCounter + 21
        flowToggle = after % 128
        val afterParity = after % 2
    }

    fun getString(key: String): String? {
        // Unlike the other methods, this one starts from flowToggle and writes flowCounter; its
        // result also depends on a second parity check after the read.
        val step = flowToggle + 69
        flowCounter = step % 128
        if (step % 2 == 0) {
            val result = provider.getString(key)
            val next = flowCounter + 57
            flowToggle = next % 128
            if (next % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }
        provider.getString(key)
        throw NullPointerException()
    }

    companion object {
        /**
         * Read by decodeName to step from one name byte to the next; initTable sets it before any
         * decoding happens.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var intKey = 0
        /**
         * longKey, intKey, charKey and streamKey are set in initKeys and read by both decoders,
         * each XORed with a fixed mask before use.
         */
        private var charKey = '\u0000'
        private var longKey = 0L
        private var streamKey = 0L
        /**
         * decodeCounter and decodeToggle are only touched by the decoders; flowCounter and
         * flowToggle drive the public methods.
         */
        private var decodeCounter = 0
        private var decodeToggle = 0
        private var flowCounter = 0
        private var flowToggle = 0

        /**
         * Each of the six fields is assigned once in the companion initializer from a decoder's
         * out slot and interned, so equal contents share a single String instance.
         */
        @JvmField
        var firstStorageKey: String

        @JvmField
        var secondStorageKey: String

        @JvmField
        var thirdStorageKey: String

        @JvmField
        var fourthStorageKey: String

        @JvmField
        var fifthStorageKey: String

        @JvmField
        var sixthStorageKey: String

        init {
            // The table and the keys must be set before the first decode below, because both
            // decoders and decodeName read them.
            initTable()
            decodeCounter = 0
            decodeToggle = 1
            flowCounter = 0
            flowToggle = 1
            initKeys()
            // Each decoder writes its result into slot 0 of a one-element array, and the String
            // cast then reads it back.
            val first = arrayOfNulls<Any>(1)
            decodeWithCounter(1050099123 - View.MeasureSpec.makeMeasureSpec(0, 0), ((KeyEvent.getMaxKeyCode() shr 16) + 40165).toChar(), "", "", "", first)
            firstStorageKey = (first[0] as String).intern()
            val second = arrayOfNulls<Any>(1)
            decodeWithStream("", -ImageFormat.getBitsPerPixel(0), second)
            secondStorageKey = (second[0] as String).intern()
            val third = arrayOfNulls<Any>(1)
            decodeWithStream("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1, third)
            thirdStorageKey = (third[0] as String).intern()
            val fourth = arrayOfNulls<Any>(1)
            decodeWithStream("", 1 - (android.os.Process.myPid() shr 22), fourth)
            fourthStorageKey = (fourth[0] as String).intern()
            val fifth = arrayOfNulls<Any>(1)
            decodeWithStream("", AndroidCharacter.getMirror('0').code - 47, fifth)
            fifthStorageKey = (fifth[0] as String).intern()
            val sixth = arrayOfNulls<Any>(1)
            decodeWithStream("", KeyEvent.keyCodeFromString("") + 1, sixth)
            sixthStorageKey = (sixth[0] as String).intern()
            // Leaves flowCounter at 1 + 35 = 36, the starting value that the public methods then
            // build on.
            val step = flowToggle + 35
            flowCounter = step % 128
            val parity = step % 2
        }

        private fun initTable() {
            nameTable = byteArrayOf()
            nameSeed = 52
        }

        private fun initKeys() {
            longKey = -6202848209680995528L
            intKey = 1521392344
            charKey = '\u9ad8'
            streamKey = 8938769202943047023L
        }

        // Decodes a protected string; the mixing helpers are resolved reflectively and cached by id
        private fun decodeWithCounter(shift: Int, mask: Char, tableText: String?, dataText: String?, keyText: String?, out: Array<Any?>) {
            // Advances the decode counters only; the branch is unrelated to the decoded chars.
            val step = decodeCounter + 73
            decodeToggle = step % 128
            if (step % 2 == 0) {
                val trap = 49 / 0
            }
            val keyChars: CharArray? = if (keyText != null) {
                val chars = keyText.toCharArray()
                val next = decodeToggle + 35
                decodeCounter = next % 128
                val parity = next % 2
                chars
            } else {
                null
            }
            val dataChars = dataText?.toCharArray()
            val tableChars = tableText?.toCharArray()
            val state = CipherState()
            // The key and table arrays are copied before mixing, so the caller's strings are never
            // altered.
            val length = keyChars!!.size
            val keyCopy = CharArray(length)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, length)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // Only the first key char and the third table char are perturbed, by mask and shift,
            // before the loop starts.
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift).toChar()
            val outputLength = dataChars!!.size
            val output = CharArray(outputLength)
            // state.index selects the output position; each pass derives two indices (first,
            // second) from state through cached reflective helpers.
            state.index = 0
            while (state.index < outputLength) {
                var first = 0
                var second = 0
                try {
                    // Each helper is resolved once: a null cache slot triggers class loading and
                    // getMethod, and the Method is stored under its id for later passes and calls.
                    val values = ReflectionCache.values
                    var firstMethod = values[-1733323225]
                    if (firstMethod == null) {
                        val cls = ReflectionCache.loadClass(View.MeasureSpec.makeMeasureSpec(0, 0) + 1767, TextUtils.lastIndexOf("", '0', 0) + 53,
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        // decodeName builds the method name; with first set to 0 it produces a
                        // single byte and does not read the table.
                        decodeName(b, b1, b1.toInt() or 7, name)
                        firstMethod = cls.getMethod(name[0] as String, Any::class.java)
                        values[-1733323225] = firstMethod
                    }
                    first = (firstMethod as Method).invoke(null, state) as Int
                    var secondMethod = values[351683580]
                    if (secondMethod == null) {
                        val offset = 1976 - TextUtils.getOffsetBefore("", 0)
                        val size = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 35
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val cls = ReflectionCache.loadClass(offset, size,
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 58424).toChar()) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1, b1 + 2, name)
                        secondMethod = cls.getMethod(name[0] as String, Any::class.java)
                        values[351683580] = secondMethod
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the helper, so the cause is
                    // rethrown so that callers see the helper's own exception.
                    throw e.cause ?: e
                }
                // Cycles through the first four key chars by index; combined with
                // tableCopy[first], it feeds the state-updating helper on the next call.
                val mixed = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[first]
                try {
                    val values = ReflectionCache.values
                    var method = values[1203819248]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val cls = ReflectionCache.loadClass((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 1725,
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 41,
                                (TextUtils.indexOf("", '0', 0, 0) + 27417).toChar()) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1, b1.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                        values[1203819248] = method
                    }
                    (method as Method).invoke(null, state, mixed, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key char at second, scaled the same way, together with the table char at
                // first, produces the replacement char stored below.
                val scrambled = keyCopy[second].code * 32718
                val nextTableChar = tableCopy[first]
                var replacement = '\u0000'
                try {
                    val values = ReflectionCache.values
                    var method = values[-439014654]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 175, 36 - Gravity.getAbsoluteGravity(0, 0),
                                (KeyEvent.getMaxKeyCode() shr 16).toChar()) as Class<*>
                        method = cls.getMethod("", Int::class.java, Int::class.java)
                        values[-439014654] = method
                    }
                    replacement = (method as Method).invoke(null, scrambled, nextTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // tableCopy and keyCopy change in place on every pass, so later chars depend on
                // every earlier step.
                tableCopy[second] = replacement
                keyCopy[second] = state.output
                val index = state.index
                val dataChar = dataChars[index]
                // Output char is the XOR of the updated key char, the data char and the three
                // masked key constants, then narrowed to a char.
                val mixedLong = keyCopy[second].code.toLong() xor dataChar.code.toLong() xor (longKey xor 0x5eeba1885aae9ad8L)
                output[index] = ((intKey.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor mixedLong
                        xor (charKey.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            // The output length always equals the data length; one char is produced per pass.
            out[0] = String(output)
        }

        // Decodes a protected string from a key stream, skipping its four-char header
        private fun decodeWithStream(source: String?, length: Int, out: Array<Any?>) {
            val chars = source?.toCharArray()
            val state = KeyStreamState()
            // Expands the masked streamKey with the source chars and length into a char array that
            // the loop rewrites in place.
            val expanded = KeyStreamState.expand(streamKey xor 0x20cfb2083ae7f17cL, chars, length)
            // Starts after the first four chars; those header chars are still read below as the
            // repeating mix for the body.
            state.position = 4
            while (true) {
                val position = state.position
                // The loop ends only on this check, and the method itself never advances
                // state.position, so the second reflective call must move it forward.
                if (position >= expanded.size) {
                    val result = String(expanded, 4, expanded.size - 4)
                    val step = decodeCounter + 37
                    decodeToggle = step % 128
                    val parity = step % 2
                    out[0] = result
                    return
                }
                val step = decodeCounter + 89
                decodeToggle = step % 128
                val parity = step % 2
                // offset is the position relative to the body, e.g. position 4 gives offset 0, and
                // it is passed to the char helper along with streamKey.
                state.offset = position - 4
                val offset = state.offset
                // XORs the current char with the header char at position % 4, so header chars 0 to
                // 3 repeat across the body.
                val mixed = (expanded[position].code xor expanded[position % 4].code).toLong()
                val offsetLong = offset.toLong()
                val key = streamKey
                var charValue = '\u0000'
                try {
                    val values = ReflectionCache.values
                    var method = values[-1163533244]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectionCache.loadClass(1977 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                35 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 58425).toChar()) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1, b1.toInt() or 0xe, name)
                        method = cls.getMethod(name[0] as String, Long::class.java, Long::class.java, Long::class.java)
                        values[-1163533244] = method
                    }
                    charValue = (method as Method).invoke(null, mixed, offsetLong, key) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so the helper's own exception propagates.
                    throw e.cause ?: e
                }
                // Written back in place; result assembly later copies only indices from 4 onward.
                expanded[position] = charValue
                // Receives the same state twice; on return the loop re-reads state.position to
                // decide whether to continue.
                try {
                    val values = ReflectionCache.values
                    var method = values[-831259137]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(Color.red(0) + 1259, 44 - TextUtils.getOffsetAfter("", 0),
                                (TextUtils.indexOf("", '0', 0) + 29064).toChar()) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1, b1.toInt() or 0x12, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-831259137] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a reflective method name from the byte table
        private fun decodeName(first: Byte, second: Byte, offset: Int, out: Array<Any?>) {
            // The first byte equals 120 minus offset; each later byte adds the next table byte to
            // the previous value.
            var value = 120 - offset
            // Table reading starts at second * 3 + 4, and size = first * 2 + 1 sets the name
            // length in bytes.
            var position = second * 3 + 4
            val size = first * 2 + 1
            val table = nameTable
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            // Without a table, the start value becomes last plus the start position and reading
            // begins one slot later.
            if (table == null) {
                val start = position
                position++
                index = 0
                value = last + start
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // Bytes map one to one to chars under ISO-8859-1, so every byte value yields
                    // exactly one char of the name.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Read only after the current byte has been written and when more bytes remain, so
                // a one-byte name never touches the table.
                val delta = table!![position]
                position++
                index = next
                value += delta
            }
        }
    }
}
