/*
 * Defines a closed set of runtime exceptions. Each carries a numeric code, an optional sub-code
 * and a message text that is fixed when its object is first initialized. Two of the cases build
 * their text through a private object, Error73727Cipher or Error73701Cipher. That object maps key
 * characters through methods found by reflection on classes that ReflectionCache.loadClass
 * returns, and stores each Method in ReflectionCache.values under a fixed integer key so that
 * later calls skip the lookup. Each cipher object keeps counters (opIndexA to opIndexD) that its
 * decode call and the exception objects' init blocks both update. Any failure inside a reflective
 * call is rethrown through unwrapping.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * subCode defaults to 0 when a case passes none, and text is kept private so that it can be read
 * only through message.
 */
sealed class CaptureErrorException(val code: Int, val subCode: Int = 0, private val text: String) : RuntimeException() {
    /**
     * Overrides Throwable.message with a non-null String, so callers always get the stored text
     * rather than a null detail message.
     */
    override val message: String
        get() = text

    /**
     * Code 73727 with sub-code 71. Its text is built once, on first access of the object, from an
     * offset of (current thread id shr 22) + 127, a null char text, null indices and an empty byte
     * text, and the result is interned.
     */
    object Error73727 : CaptureErrorException(
        code = 73727,
        subCode = 71,
        text = (Error73727Cipher.decodeString((Process.myTid() shr 22) + 127, null, null, "") as java.lang.String).intern()
    ) {
        /**
         * Runs after the super constructor, so it runs after decodeString has finished.
         */
        init {
            // decodeString never writes opIndexD, so it is still 1 from the cipher's init and
            // opIndexC becomes (1 + 91) % 128 = 92.
            Error73727Cipher.opIndexC = (Error73727Cipher.opIndexD + 91) % 128
        }
    }

    /**
     * Code 73701 with the default sub-code 0. Its text comes from Error73701Cipher with an empty
     * text and a key of Color.green(0) + 34939, which is 34939 because the green channel of 0 is
     * 0.
     */
    object Error73701 : CaptureErrorException(
        code = 73701,
        text = (Error73701Cipher.decodeString("", Color.green(0) + 34939) as java.lang.String).intern()
    ) {
        init {
            // Error73701Cipher's decodeString never writes opIndexC, so it is still 0 from that
            // cipher's init and opIndexD becomes (0 + 1) % 128 = 1.
            Error73701Cipher.opIndexD = (Error73701Cipher.opIndexC + 1) % 128
        }
    }

    /**
     * Code 73801 with sub-code 39 and an empty message; it uses neither cipher object.
     */
    object Error73801 : CaptureErrorException(code = 73801, subCode = 39, text = "")
}

// Rethrows the cause of a failed reflective call, or the failure itself when it has none.
private inline fun <T> unwrapping(block: () -> T): T =
    try {
        block()
    } catch (e: Throwable) {
        // Method.invoke wraps a failure of the invoked method in InvocationTargetException, so
        // rethrowing the cause surfaces the invoked method's own throwable.
        throw e.cause ?: e
    }

// Decodes the message text of Error73727; reflective lookups are cached in ReflectionCache.values.
private object Error73727Cipher {
    private var keyBytes: ByteArray? = null
    private var seed: Int = 0
    private var keyChars: CharArray? = null
    private var keyCode: Int = 0
    private var useKeyBytes: Boolean = false
    private var useKeyChars: Boolean = false
    private var opIndexA: Int = 0
    private var opIndexB: Int = 0
    /**
     * Public so that the init block of Error73727 can set opIndexC; every update reduces modulo
     * 128, keeping each counter in 0..127.
     */
    var opIndexC: Int = 0
    var opIndexD: Int = 0

    /**
     * initKeys runs first to set keyBytes, which methodName reads. The counters are then reset,
     * and initFlags sets keyChars and keyCode last and turns both flags on.
     */
    init {
        initKeys()
        opIndexA = 0
        opIndexB = 1
        opIndexC = 0
        opIndexD = 1
        initFlags()
    }

    private fun initKeys() {
        keyBytes = byteArrayOf()
        seed = 72
    }

    private fun initFlags() {
        keyChars = charArrayOf()
        keyCode = 91495744
        useKeyChars = true
        useKeyBytes = true
    }

    /**
     * Maps every keyChars entry through a reflected int-to-char method and keyCode through a
     * reflected int-to-int method. It then walks byteText, charText or indices from the end, using
     * each value with offset as an index into the mapped chars and subtracting the mapped key
     * code. Because useKeyBytes is on, the byteText branch returns before the other two branches
     * are reached.
     */
    fun decodeString(offset: Int, charText: String?, indices: IntArray?, byteText: String?): String {
        // A null byteText leaves rawKeyBytes null, and the useKeyBytes branch dereferences it with
        // !!. A caller reaching that branch must therefore pass byteText.
        val rawKeyBytes = if (byteText != null) {
            opIndexA = (opIndexB + 21) % 128
            (byteText as java.lang.String).getBytes("")
        } else {
            null
        }
        val keyCharArray = charText?.toCharArray()
        // cursor holds index and length, and each loop below moves its index only through a
        // reflected method.
        val cursor = CipherState()

        var derivedKeyChars = keyChars
        if (derivedKeyChars != null) {
            val mapped = CharArray(derivedKeyChars.size)
            for (index in derivedKeyChars.indices) {
                val source = derivedKeyChars[index]
                mapped[index] = unwrapping {
                    // The Method is resolved on the first call and cached under -1704588320.
                    // loadClass gets two ints and a char computed from platform calls, and
                    // methodName supplies the method name.
                    var method = ReflectionCache.values.get(-1704588320)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 1347,
                            35 - TextUtils.indexOf("", '0'),
                            ((KeyEvent.getMaxKeyCode() shr 16) + 32642).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        // With first 0 and second -1, the size argument (second + 1) is 0, so
                        // methodName builds a one-byte name starting from value 111.
                        val second = (first - 1).toByte()
                        method = type.getMethod(
                            methodName(first.toInt(), second.toInt(), (second + 1).toByte()),
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.values.put(-1704588320, method)
                    }
                    (method as Method).invoke(null, source.code) as Char
                }
            }
            opIndexB = (opIndexA + 31) % 128
            derivedKeyChars = mapped
        }

        // The mapped key code is subtracted from every char produced in the loops below.
        val derivedKeyCode = unwrapping {
            var method = ReflectionCache.values.get(-1023055513)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    View.MeasureSpec.getMode(0) + 2295,
                    41 - TextUtils.indexOf("", '0', 0),
                    (TextUtils.indexOf("", '0', 0, 0) + 40274).toChar()
                ) as Class<*>
                val first: Byte = 1
                // With first 1, methodName's starting value is 4 higher than in the lookup above
                // (115 instead of 111), while the size argument is again 0.
                val second = (-first).toByte()
                method = type.getMethod(
                    methodName(first.toInt(), second.toInt(), (second + 1).toByte()),
                    Int::class.javaPrimitiveType
                )
                ReflectionCache.values.put(-1023055513, method)
            }
            (method as Method).invoke(null, keyCode) as Int
        }

        // Position p reads byte length - 1 - p and adds offset to form the key index. For example,
        // with 3 bytes, position 0 reads byte 2 and position 2 reads byte 0, so the output is the
        // byte order reversed and mapped through the key.
        if (useKeyBytes) {
            opIndexB = (opIndexA + 121) % 128
            cursor.length = rawKeyBytes!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val position = cursor.index
                var last = cursor.length
                if (position >= last) {
                    return String(decoded)
                }
                last--
                decoded[position] =
                    (derivedKeyChars!![rawKeyBytes[last - position] + offset].code - derivedKeyCode).toChar()
                // The method cached under 1172771494 receives cursor as both arguments. Nothing
                // else in this loop changes cursor.index, so the loop ends only when that method
                // advances it.
                unwrapping {
                    var method = ReflectionCache.values.get(1172771494)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            3175 - TextUtils.lastIndexOf("", '0', 0, 0),
                            52 - Drawable.resolveOpacity(0, 0),
                            View.combineMeasuredStates(0, 0).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values.put(1172771494, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
        }

        // The same reverse walk over charText, except that offset is subtracted from each char
        // code instead of added; opIndexA is updated just before the return.
        if (useKeyChars) {
            cursor.length = keyCharArray!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val position = cursor.index
                var last = cursor.length
                if (position >= last) {
                    val result = String(decoded)
                    opIndexA = (opIndexB + 73) % 128
                    return result
                }
                last--
                decoded[position] =
                    (derivedKeyChars!![keyCharArray[last - position].code - offset].code - derivedKeyCode).toChar()
                unwrapping {
                    var method = ReflectionCache.values.get(1172771494)
                    if (method == null) {
                        // This lookup shares cache key 1172771494 with the byte branch, so
                        // whichever branch runs first decides which Method is stored.
                        val first = TextUtils.indexOf("", "", 0, 0) + 3176
                        val second = 52 - View.resolveSizeAndState(0, 0, 0)
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ReflectionCache.loadClass(
                            first,
                            second,
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values.put(1172771494, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
        }

        // Used only when both flags are off. It walks indices with a local position, and the
        // branch is chosen by the parity of opIndexB + 37, which stays the same for the whole loop
        // because opIndexB does not change inside it.
        var position = 0
        cursor.length = indices!!.size
        val decoded = CharArray(cursor.length)
        while (true) {
            cursor.index = position
            position = cursor.index
            var last = cursor.length
            if (position >= last) {
                break
            }
            val counter = opIndexB + 37
            opIndexA = counter % 128
            if (counter % 2 != 0) {
                decoded[position] = (derivedKeyChars!![indices[last - position] / offset].code * derivedKeyCode).toChar()
                position %= 0
                continue
            }
            // In the even case, position p reads indices[length - 1 - p] minus offset. For
            // example, with 4 indices, position 1 reads indices[2].
            last--
            decoded[position] = (derivedKeyChars!![indices[last - position] - offset].code - derivedKeyCode).toChar()
            position++
        }
        return String(decoded)
    }

    /**
     * Builds 1 - size * 4 bytes. The first byte is base * 4 + 111, and each later byte adds
     * keyBytes[start + 5], then keyBytes[start + 6], and so on to the previous value.
     */
    private fun methodName(base: Int, start: Int, size: Byte): String {
        var value = base * 4 + 111
        var position = start + 4
        val length = 1 - size * 4
        val source = keyBytes
        val bytes = ByteArray(length)
        var index = 0
        if (source == null) {
            // Without keyBytes, the first byte is raised by start + 4.
            value += position
        }
        while (true) {
            position++
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == length) {
                return java.lang.String(bytes, 0).toString()
            }
            value += source!![position]
            index = next
        }
    }
}

// Decodes the message text of Error73701; reflective lookups are cached in ReflectionCache.values.
private object Error73701Cipher {
    private var keyBytes: ByteArray? = null
    private var seed: Int = 0
    private var keyCode: Long = 0L
    private var opIndexA: Int = 0
    private var opIndexB: Int = 0
    /**
     * Public so that the init block of Error73701 can set opIndexD.
     */
    var opIndexC: Int = 0
    var opIndexD: Int = 0

    /**
     * initKeys sets keyBytes, which methodName reads, before the counters are reset and initMix
     * sets keyCode.
     */
    init {
        initKeys()
        opIndexA = 0
        opIndexB = 1
        opIndexC = 0
        opIndexD = 1
        initMix()
    }

    private fun initKeys() {
        keyBytes = byteArrayOf()
        seed = 162
    }

    private fun initMix() {
        keyCode = 2295526918514927949L
    }

    /**
     * Makes two passes over text. The first pass maps each char code through a reflected method
     * that also receives state, which carries the caller's key, and masks the Long result into
     * decodedKeyChars. The second pass narrows each masked value to a Char.
     */
    fun decodeString(text: String?, key: Int): String {
        val keyCharArray = if (text != null) {
            val chars = text.toCharArray()
            opIndexA = (opIndexB + 91) % 128
            chars
        } else {
            null
        }
        val state = CipherState()
        state.key = key
        // A null text leaves keyCharArray null, and the !! here then throws NullPointerException,
        // so text must be non-null.
        val length = keyCharArray!!.size
        val decodedKeyChars = LongArray(length)
        state.index = 0

        while (true) {
            val position = state.index
            if (position >= keyCharArray.size) {
                break
            }
            opIndexB = (opIndexA + 57) % 128
            val source = keyCharArray[position]
            val initialKey = unwrapping {
                var method = ReflectionCache.values.get(-811286927)
                if (method == null) {
                    // The scroll friction is read twice and each read is turned into a sign of -1,
                    // 0 or 1; the two signs shift the first and third loadClass arguments.
                    val friction = ViewConfiguration.getScrollFriction()
                    val first = (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 3114
                    val second = View.MeasureSpec.getSize(0) + 61
                    val secondFriction = ViewConfiguration.getScrollFriction()
                    method = (ReflectionCache.loadClass(
                        first,
                        second,
                        (33777 - (if (secondFriction > 0.0f) 1 else if (secondFriction == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    ReflectionCache.values.put(-811286927, method)
                }
                (method as Method).invoke(null, source.code, state, state) as Long
            }
            // keyCode xor 0x77e3debc8dcd6632L is the same for every element, so each value is
            // XORed with one fixed mask.
            decodedKeyChars[position] = initialKey xor (keyCode xor 0x77e3debc8dcd6632L)
            // The method cached under 2103397338 is the only code that moves state.index, so each
            // pass ends only when it advances the index.
            unwrapping {
                var method = ReflectionCache.values.get(2103397338)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        KeyEvent.getDeadChar(0, 0) + 2246,
                        49 - TextUtils.getCapsMode("", 0, 0),
                        TextUtils.indexOf("", "", 0, 0).toChar()
                    ) as Class<*>
                    method = type.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.values.put(2103397338, method)
                }
                (method as Method).invoke(null, state, state)
            }
            opIndexB = (opIndexA + 23) % 128
        }

        val decoded = CharArray(length)
        state.index = 0
        while (true) {
            val position = state.index
            if (position >= keyCharArray.size) {
                return String(decoded)
            }
            // toInt keeps the low 32 bits and toChar keeps the low 16, so only the lowest 16 bits
            // of each masked value reach the string.
            decoded[position] = decodedKeyChars[position].toInt().toChar()
            unwrapping {
                // Shares the cache key used in the first pass, so by this point the lookup below
                // is normally skipped.
                var method = ReflectionCache.values.get(2103397338)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        KeyEvent.keyCodeFromString("") + 2246,
                        MotionEvent.axisFromString("") + 50,
                        Color.green(0).toChar()
                    ) as Class<*>
                    method = type.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.values.put(2103397338, method)
                }
                (method as Method).invoke(null, state, state)
            }
        }
    }

    /**
     * Builds size * 4 + 1 bytes. The first byte is 121 - base * 4, and each later byte adds
     * keyBytes[4 - start * 4], then the next position, and so on. The call methodName(0, 0, 0)
     * returns after one byte because its length is 1.
     */
    private fun methodName(base: Byte, start: Int, size: Byte): String {
        val length = size * 4 + 1
        var value = 121 - base * 4
        val source = keyBytes
        var position = 3 - start * 4
        val bytes = ByteArray(length)
        var index = -1
        val last = length - 1
        if (source == null) {
            value = position + last
        }
        while (true) {
            position++
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                return java.lang.String(bytes, 0).toString()
            }
            value = source!![position] + value
        }
    }
}
