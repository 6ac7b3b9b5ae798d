/*
 * Holds one token string mapped by Gson, and a companion that builds text by passing each char
 * through static methods it finds by reflection. getToken, equals, hashCode and toString also
 * advance two counters, sessionIndex and listenerIndex, modulo 128. These counters live in the
 * companion, so every instance and every call shares them. toString gets its prefix from
 * decodeString, which maps each char through a cached Method and may then rotate and reverse the
 * buffer. Each Method is resolved on first use from a name built by decodeBytes, stored in
 * ReflectionCache.values under a fixed int key, and reused by later calls.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class openContextMenu {
    /**
     * Gson reads and writes this field under the JSON key "Token". As a lateinit var, reading it
     * before Gson or other code sets it throws UninitializedPropertyAccessException.
     */
    @SerializedName("Token")
    private lateinit var token: String

    /**
     * Returns the stored token unchanged, and the arithmetic only moves the shared counters. With
     * listenerIndex 1, c becomes 88 and sessionIndex becomes 88. Then c becomes 193 and
     * listenerIndex becomes 65.
     */
    fun getToken(): String {
        var c = listenerIndex + 87
        sessionIndex = c.rem(128)
        val i = c.rem(2)
        val token = token
        c = sessionIndex + 105
        listenerIndex = c.rem(128)
        val i2 = c.rem(2)
        return token
    }

    /**
     * Two objects are equal if they are the same object, or if both are openContextMenu with equal
     * token strings. The counters change only on the identity path and on the path where other is
     * not an openContextMenu.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is openContextMenu) {
                if (token != other.token) {
                    return false
                }
                return true
            }
            val step = listenerIndex + 117
            sessionIndex = step.rem(128)
            val parity = step.rem(2)
            return false
        }
        val step = listenerIndex + 49
        sessionIndex = step.rem(128)
        val parity = step.rem(2)
        return true
    }

    /**
     * With sessionIndex 0, c is 69, which is odd, so listenerIndex becomes 69 and the token's
     * String hash is returned.
     */
    override fun hashCode(): Int {
        var c = sessionIndex + 69
        listenerIndex = c.rem(128)
        if (c.rem(2) != 0) {
            val i = token.hashCode()
            c = listenerIndex + 33
            sessionIndex = c.rem(128)
            val i2 = c.rem(2)
            return i
        }
        token.hashCode()
        throw NullPointerException()
    }

    override fun toString(): String {
        // normalizeMetaState(0) is 0, so rotation is 29.
        val rotation = 29 - KeyEvent.normalizeMetaState(0)
        // Key codes fit in 16 bits, so the shift gives 0 and length is 34.
        val length = (KeyEvent.getMaxKeyCode() shr 16) + 34
        val uptime = SystemClock.uptimeMillis()
        // The sign of uptimeMillis is added to 274, so a positive uptime gives an offset of 275.
        val offset = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 274
        val out = arrayOfNulls<Any>(1)
        decodeString(rotation, length, false, "", offset, out)
        // The decoded prefix is interned before the token is appended.
        val text = (out[0] as String).intern() + token + ""
        val step = listenerIndex + 53
        sessionIndex = step.rem(128)
        if (step.rem(2) == 0) {
            return text
        }
        val quotient = 83 / 0
        return text
    }

    /**
     * These fields are shared by all instances. decodeState and decodeStep are moved by the decode
     * functions, and sessionIndex and listenerIndex by the instance methods.
     */
    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeConstant = 0
        private var decodeState = 0
        private var decodeStep = 0
        private var sessionIndex = 0
        private var listenerIndex = 0
        private var charKey = 0

        /**
         * initTables runs first, so decodeTable is non-null before any decodeBytes call. charKey
         * is the fixed second argument for the per-char mapping call.
         */
        init {
            initTables()
            decodeState = 0
            decodeStep = 1
            sessionIndex = 0
            listenerIndex = 1
            charKey = -678669980
        }

        // Decodes a string char by char through methods resolved reflectively via ReflectionCache.
        private fun decodeString(
            rotation: Int,
            length: Int,
            reverse: Boolean,
            encoded: String?,
            offset: Int,
            out: Array<Any?>
        ) {
            // Only moves decodeState, and the parity value is discarded.
            val entry = decodeStep + 89
            decodeState = entry.rem(128)
            val entryParity = entry.rem(2)
            // A null encoded gives a null source.
            val source = encoded?.toCharArray()
            // The cursor carries the loop index in AcessoBioListener, the current input char in
            // onSystemClosedCameraTimeoutSession and the rotation amount in onErrorAcessoBio, so
            // that the reflective helpers can read and change them.
            val cursor = UnicoSecuritySDK11()
            var result = CharArray(length)
            cursor.AcessoBioListener = 0
            // This function never increments the index. Each pass depends on the (Object, Object)
            // method invoked at the end of the body to move it forward.
            while (cursor.AcessoBioListener < length) {
                val index = cursor.AcessoBioListener
                cursor.onSystemClosedCameraTimeoutSession = source!![index]
                // Raises the char code by offset before mapping. For example, code 65 with offset
                // 275 becomes 340.
                result[index] = (offset + cursor.onSystemClosedCameraTimeoutSession.code).toChar()
                val current = result[index]
                val key = charKey
                val cache = ReflectionCache.values
                val mapped = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = key
                    args[0] = current.code
                    // This Method takes the shifted code and charKey as two ints and returns the
                    // replacement char. The cache lookup means the class load and name building
                    // run only on the first pass.
                    var method = cache[-1726857978]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            1502 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                            KeyEvent.normalizeMetaState(0) + 61,
                            (12644 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val base: Byte = -1
                        val zero = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With count 0, decodeBytes fills a one-slot buffer, so the method name is
                        // a single char and no table byte is read.
                        decodeBytes(base.toInt(), zero.toInt(), zero.toInt(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-1726857978, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the called method's exception, so the cause is rethrown to
                    // give callers the original error. A throwable with no cause is rethrown as it
                    // is.
                    throw e.cause ?: e
                }
                result[index] = mapped
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    // Passes the same cursor as both arguments. The existing note says this call
                    // moves the index forward.
                    var method = cache[2137376619]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 2894,
                            39 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (6952 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                        ) as Class<*>
                        val base: Byte = -1
                        val zero = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(base.toInt(), zero.toInt(), (zero + 2).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(2137376619, method)
                    }
                    // advances the cursor's index
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation places. The tail of result gets the first shift chars and
            // the head gets the rest, so "abcde" with rotation 2 becomes "cdeab". rotation must be
            // between 0 and length for the array copies to stay in bounds.
            if (rotation > 0) {
                val before = decodeStep + 113
                decodeState = before.rem(128)
                val beforeParity = before.rem(2)
                cursor.onErrorAcessoBio = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val shift = cursor.onErrorAcessoBio
                System.arraycopy(copy, 0, result, length - shift, shift)
                val shiftAgain = cursor.onErrorAcessoBio
                System.arraycopy(copy, shiftAgain, result, 0, length - shiftAgain)
                val after = decodeState + 97
                decodeStep = after.rem(128)
                val afterParity = after.rem(2)
            }
            // Fills reversed from the end of result. With length 3, reversed[0] comes from
            // result[2].
            if (reverse) {
                val step = decodeState + 105
                decodeStep = step.rem(128)
                val reversed = CharArray(length)
                cursor.AcessoBioListener = 0
                while (cursor.AcessoBioListener < length) {
                    val index = cursor.AcessoBioListener
                    reversed[index] = result[length - index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.values
                        // Reuses cache key 2137376619, so the Method resolved in the first loop
                        // serves here as well.
                        var method = cache[2137376619]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                2894 - TextUtils.getCapsMode("", 0, 0),
                                TextUtils.indexOf("", '0') + 40,
                                ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 6952).toChar()
                            ) as Class<*>
                            val base: Byte = -1
                            val zero = (base + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(base.toInt(), zero.toInt(), (zero + 2).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(2137376619, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // The caller reads the finished string from out[0].
            out[0] = String(result)
        }

        /**
         * Builds size = count*4+1 chars. For example, count 2 gives 9 chars and last is 8. The
         * first value is 114 - seed, and each later value subtracts the table byte at the next
         * position, starting from start + 5. When decodeTable is null, the first value becomes
         * start + 4 - last.
         */
        private fun decodeBytes(start: Int, count: Int, seed: Int, out: Array<Any?>) {
            val size = count * 4 + 1
            var position = start + 4
            val table = decodeTable
            var value = 114 - seed
            val buffer = ByteArray(size)
            val last = size - 1
            var index: Int
            if (table == null) {
                value = position + -last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // Stores only the low eight bits of value, so a value of 300 is stored as 44.
                buffer[index] = value.toByte()
                position++
                if (index == last) {
                    // each byte becomes the char with the same low eight bits
                    out[0] = String(CharArray(size) { (buffer[it].toInt() and 0xFF).toChar() })
                    return
                }
                index++
                value += -table!![position]
            }
        }

        /**
         * Exposed as a static method for callers written in Java. It maps two ints to a char
         * through the Method cached under -1886657437, using the same resolve-once pattern as
         * decodeString.
         */
        @JvmStatic
        fun lookupChar(first: Int, second: Int): Char {
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = second
                args[0] = first
                val cache = ReflectionCache.values
                var method = cache[-1886657437]
                if (method == null) {
                    val complexValue = TypedValue.complexToFloat(0)
                    val owner = ReflectionCache.loadClass(
                        963 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                        43 - TextUtils.getTrimmedLength(""),
                        TextUtils.getTrimmedLength("").toChar()
                    ) as Class<*>
                    val base: Byte = -1
                    val zero = (base + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // Seed 5 goes into the single-char name, which gives a different name from the
                    // seed 0 and seed 2 lookups above.
                    decodeBytes(base.toInt(), zero.toInt(), (zero + 5).toByte().toInt(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache.put(-1886657437, method)
                }
                return (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Rethrows the invoked method's own exception rather than the reflective wrapper.
                throw e.cause ?: e
            }
        }

        private fun initTables() {
            // An empty but non-null table makes decodeBytes take its else branch, which starts at
            // index 0 with value 114 - seed.
            decodeTable = byteArrayOf()
            decodeConstant = 80
        }
    }
}
