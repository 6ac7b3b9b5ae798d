/*
 * OzConnection holds the settings for reaching a server: a base URL, an authorization Type, a
 * token set or a username and password, and a list of SSL pins. The companion factories fill only
 * the fields that match each Type, and setSslPins returns a changed copy because every property is
 * a val. toString builds a label string at runtime for each field using decodeChars or
 * decryptString. Both of those map a character table through static methods found by reflection,
 * which are cached in ReflectionCache.values under fixed integer keys, and buildName produces the
 * names those lookups pass to getMethod.
 */
package io.unico.liveness.sdk.network

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.AuthToken
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method

/**
 * The tokens, expiry and password are internal, so code outside the module cannot read them
 * directly. The generated equals, hashCode, copy and componentN functions still cover every
 * constructor parameter.
 */
data class OzConnection(val baseUrl: String, val type: Type, val username: String? = null, internal val accessToken: String? = null, internal val refreshToken: String? = null, internal val expireDate: Long? = null, internal val password: String? = null, internal val sslPins: List<SslPin> = emptyList()) {

    /**
     * Replaces the generated toString and rebuilds all eight labels on every call, with no
     * caching. Each decode writes its result into slot 0 of a one-element array, which is then
     * cast to String and interned.
     */
    override fun toString(): String {
        val pointLength = PointF.length(0.0f, 0.0f)
        val out0 = arrayOfNulls<Any>(1)
        decodeChars((ViewConfiguration.getKeyRepeatDelay() shr 16) + 21, "", ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 39).toByte(), out0)
        val opening = (out0[0] as String).intern()
        val out1 = arrayOfNulls<Any>(1)
        // TextUtils.indexOf("", '0') returns -1, giving a count of 7. getAbsoluteGravity(0, 0)
        // returns 0, giving a seed of 43.
        decodeChars(TextUtils.indexOf("", '0') + 8, "", (Gravity.getAbsoluteGravity(0, 0) + 43).toByte(), out1)
        val typeSeparator = (out1[0] as String).intern()
        val out2 = arrayOfNulls<Any>(1)
        // makeMeasureSpec(0, 0) and combineMeasuredStates(0, 0) both return 0, so the count is 11
        // and the seed is 20.
        decodeChars(View.MeasureSpec.makeMeasureSpec(0, 0) + 11, "", (View.combineMeasuredStates(0, 0) + 20).toByte(), out2)
        val usernameSeparator = (out2[0] as String).intern()
        val out3 = arrayOfNulls<Any>(1)
        // TextUtils.getTrimmedLength("") is 0, so the seed here is 6.
        decodeChars((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 14, "", (TextUtils.getTrimmedLength("") + 6).toByte(), out3)
        val accessTokenSeparator = (out3[0] as String).intern()
        val out4 = arrayOfNulls<Any>(1)
        // Color.argb(0, 0, 0, 0) is 0, so the count is 15.
        decodeChars(15 - Color.argb(0, 0, 0, 0), "", (TextUtils.indexOf("", "", 0, 0) + 16).toByte(), out4)
        val refreshTokenSeparator = (out4[0] as String).intern()
        val out5 = arrayOfNulls<Any>(1)
        // getPackedPositionType(0L) returns 0, so the seed is 56. The uptime comparison adds 1
        // whenever uptimeMillis is positive.
        decodeChars(SystemClock.uptimeMillis().compareTo(0L) + 12, "", (ExpandableListView.getPackedPositionType(0L) + 56).toByte(), out5)
        val expireDateSeparator = (out5[0] as String).intern()
        val out6 = arrayOfNulls<Any>(1)
        decryptString("", true, intArrayOf(), out6)
        val passwordSeparator = (out6[0] as String).intern()
        val out7 = arrayOfNulls<Any>(1)
        decryptString("", true, intArrayOf(), out7)
        val sslPinsSeparator = (out7[0] as String).intern()
        // Joins each label with the field that follows it, in constructor order. A null field is
        // printed as the text "null", and sslPins uses the List's own toString.
        return "$opening$baseUrl$typeSeparator$type$usernameSeparator$username$accessTokenSeparator$accessToken$refreshTokenSeparator$refreshToken$expireDateSeparator$expireDate${passwordSeparator}$password${sslPinsSeparator}$sslPins"
    }
    
    /**
     * Returns a new instance that differs only in sslPins, so the receiver stays unchanged and can
     * still be shared.
     */
    fun setSslPins(sslPins_: List<SslPin>): OzConnection {
        val copy = copy(sslPins = sslPins_)
        return copy
    }
    
    /** How the connection authorizes: with a token it already has or with a username and password. */
    enum class Type { TOKEN, CREDENTIALS }

    /**
     * Factories and the decoding helpers used by toString live here. The tables and keys below are
     * shared by every call.
     */
    companion object {
        @JvmOverloads
        internal fun fromToken(baseUrl_: String, serviceToken_: AuthToken, sslPins_: List<SslPin> = emptyList()): OzConnection {
            // Copies the access token, refresh token and expiry out of the AuthToken. The username
            // and password stay null.
            val fromToken = OzConnection(baseUrl = baseUrl_, type = Type.TOKEN, accessToken = serviceToken_.accessToken(), refreshToken = serviceToken_.refreshToken(), expireDate = serviceToken_.expireDate(), sslPins = sslPins_)
            return fromToken
        }
        
        @JvmStatic
        @JvmOverloads
        fun fromServiceToken(baseUrl_: String, clientId_: String, sslPins_: List<SslPin> = emptyList()): OzConnection {
            // Stores the client id in the accessToken field under Type.TOKEN. The refresh token,
            // expiry, username and password are left null.
            val fromServiceToken = OzConnection(baseUrl = baseUrl_, type = Type.TOKEN, accessToken = clientId_, sslPins = sslPins_)
            return fromServiceToken
        }
        
        @JvmStatic
        @JvmOverloads
        fun fromCredentials(baseUrl_: String, username_: String, password_: String, sslPins_: List<SslPin> = emptyList()): OzConnection {
            // Type.CREDENTIALS with a username and password. All token fields are left null.
            val fromCredentials = OzConnection(baseUrl = baseUrl_, type = Type.CREDENTIALS, username = username_, password = password_, sslPins = sslPins_)
            return fromCredentials
        }
        
        /**
         * Source table for decodeChars. Each call maps a fresh copy of it, so the array itself is
         * never modified.
         */
        private val encodedChars: CharArray = charArrayOf()
        
        /**
         * Its code point, mapped through the same reflected method used on the table, gives the
         * row width in decodeChars.
         */
        private var xorKey: Char = '\u56be'
        
        /**
         * Read by buildName as the byte deltas for method names. Its size and element 3 also seed
         * names in decryptString, so decryptString requires at least four entries.
         */
        private val encodedBytes: ByteArray = byteArrayOf()
        
        /**
         * Masked with 5 to build the name arguments for the first reflected method in decodeChars.
         */
        private val seedKey: Int = 83
        
        /**
         * Source table for decryptString, read fresh on each call.
         */
        private var decodedTable: CharArray = charArrayOf()
        
        // Decodes character pairs through a lookup table whose width comes from xorKey.
        private fun decodeChars(charCount: Int, input: String?, seed: Byte, decodedName: Array<Any?>) {
            // Null input is only safe when no character is read, because every read uses the
            // non-null assertion.
            val source = input?.toCharArray()
            // CipherState carries the pair index, both characters and their rows and columns. The
            // reflected helpers receive it as arguments and fill in those fields.
            val state = CipherState()
            var table = encodedChars
            // A separate array keeps encodedChars unchanged between calls.
            val mappedTable = CharArray(table.size)
            for (index in table.indices) {
                mappedTable[index] = try {
                    val cache = ReflectionCache.values
                    var method = cache[1435528416]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(934 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L), (58112 - TextUtils.getOffsetAfter("", 0)).toChar(), Color.rgb(0, 0, 0) + 16777268) as Class<*>
                        val first = (seedKey and 5).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1435528416] = method
                    }
                    (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the target's exception in InvocationTargetException, so the
                    // cause is rethrown to surface the real failure. Any other Throwable is
                    // rethrown as is.
                    throw e.cause ?: e
                }
            }
            table = mappedTable
            // Row width of the table grid. Every index below is row * width + column, so the
            // mapped table must hold at least as many entries as the largest row times width.
            val width: Int = try {
                val cache = ReflectionCache.values
                var method = cache[1435528416]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(MotionEvent.axisFromString("") + 934, (ExpandableListView.getPackedPositionType(0L) + 58112).toChar(), 52 - View.resolveSize(0, 0)) as Class<*>
                    val first = (seedKey and 5).toByte()
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[1435528416] = method
                }
                ((method as Method).invoke(null, xorKey.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val buffer = CharArray(charCount)
            val pairLimit: Int
            // Pairs need an even count. With an odd count the last character is decoded alone by
            // subtracting seed. For example, a charCount of 7 gives a pairLimit of 6, and
            // buffer[6] becomes source[6] minus seed.
            if (charCount % 2 == 0) {
                pairLimit = charCount
            } else {
                pairLimit = charCount - 1
                buffer[pairLimit] = (source!![pairLimit].code - seed).toChar()
            }
            // When charCount is 0 or 1 there are no pairs, and only the odd-character step and the
            // final XOR run.
            if (pairLimit > 1) {
                state.index = 0
                while (state.index < pairLimit) {
                    var position = state.index
                    val first = source!![position]
                    state.first = first
                    val second = source[position + 1]
                    state.second = second
                    // A doubled character is not looked up in the table. Both copies just have
                    // seed subtracted.
                    if (first == second) {
                        buffer[position] = (first.code - seed).toChar()
                        position++
                        buffer[position] = (second.code - seed).toChar()
                    } else {
                        // The reflected helper returns a column for the pair and fills state's row
                        // and column fields. The checks below compare that column with
                        // secondColumn.
                        val columnIndex: Int = try {
                            val cache = ReflectionCache.values
                            var method = cache[-1396285159]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(2641 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L), ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 7989).toChar(), SystemClock.elapsedRealtime().compareTo(0L) + 43) as Class<*>
                                val nameFirst = 5.toByte()
                                val nameSecond = (nameFirst - 5).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildName(nameFirst.toInt(), nameSecond.toInt(), (nameSecond - 1).toByte().toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType, Any::class.java)
                                method = owner.getMethod(name[0] as String, *parameterTypes)
                                cache[-1396285159] = method
                            }
                            (method as Method).invoke(null, state, state, width, state, state, width, state, state, width, state, state, width, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        if (columnIndex != secondColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns step one to the left and wrap around. With a
                            // width of 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3
                            // becomes 2. The shifted columns are also written back into state.
                            if (firstRow == secondRow) {
                                val firstColumn = (state.firstColumn + width - 1) % width
                                state.firstColumn = firstColumn
                                val shiftedColumn = (secondColumn + width - 1) % width
                                state.secondColumn = shiftedColumn
                                val target = state.index
                                buffer[target] = table[firstRow * width + firstColumn]
                                buffer[target + 1] = table[secondRow * width + shiftedColumn]
                            } else {
                                val secondIndex = secondRow * width + state.firstColumn
                                val target = state.index
                                buffer[target] = table[firstRow * width + secondColumn]
                                buffer[target + 1] = table[secondIndex]
                            }
                        } else {
                            // In this branch the first character's table index comes from another
                            // reflected helper. The second index is taken directly from state's
                            // second row and column.
                            val firstIndex: Int = try {
                                val cache = ReflectionCache.values
                                var method = cache[621282100]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0') + 167, ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(), View.MeasureSpec.getSize(0) + 34) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType, intType, Any::class.java, Any::class.java, intType, intType, Any::class.java, intType, Any::class.java)
                                    method = owner.getMethod("", *parameterTypes)
                                    cache[621282100] = method
                                }
                                (method as Method).invoke(null, state, state, width, width, state, state, width, width, state, width, state) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val target = state.index
                            buffer[target] = table[firstIndex]
                            buffer[target + 1] = table[secondIndex]
                        }
                    }
                    // Advances by a whole pair. That is why pairLimit must be even: an odd limit
                    // would read source[position + 1] past the end.
                    state.index += 2
                }
            }
            // The XOR runs last, over every position including any odd trailing character, so it
            // applies on top of both seed subtraction and the table lookup.
            for (index in 0 until charCount) {
                buffer[index] = (buffer[index].code xor 13658).toChar()
            }
            decodedName[0] = String(buffer)
        }
        
        // Decodes a slice of decodedTable, then rotates, optionally reverses and shifts it.
        private fun decryptString(
            input: String?,
            reversed: Boolean,
            seqNumsList: IntArray,
            message: Array<Any?>
        ) {
            // Null input skips the per-character pass entirely and leaves only the slice,
            // rotation, reversal and shift.
            val encryptedData = if (input != null) (input as java.lang.String).getBytes("") else null
            val cursor = CipherState()
            // seqNumsList must have at least four entries: start, length, shift and rotation.
            // Also, start + length must fit within decodedTable or arraycopy throws.
            val start = seqNumsList[0]
            val length = seqNumsList[1]
            val shift = seqNumsList[2]
            val rotation = seqNumsList[3]
            var table = decodedTable
            val mappedTable = CharArray(table.size)
            for (index in table.indices) {
                mappedTable[index] = try {
                    val cache = ReflectionCache.values
                    var method = cache[782941219]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(Drawable.resolveOpacity(0, 0) + 2166, (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(), 51 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>
                        val first = encodedBytes.size.toByte()
                        val second = (first - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[782941219] = method
                    }
                    (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            table = mappedTable
            var encryptedName = CharArray(length)
            System.arraycopy(table, start, encryptedName, 0, length)
            if (encryptedData != null) {
                val decoded = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < length) {
                    val position = cursor.position
                    val current = encryptedName[position]
                    // The byte at the same position selects between two reflected two-int helpers:
                    // the value 1 picks the first and any other value picks the second.
                    if (encryptedData[position] == 1.toByte()) {
                        decoded[position] = try {
                            val cache = ReflectionCache.values
                            var method = cache[958688991]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(1128 - (KeyEvent.getMaxKeyCode() shr 16), (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 2808).toChar(), 47 - KeyEvent.getDeadChar(0, 0)) as Class<*>
                                val first = (-encodedBytes[3]).toByte()
                                val second = (first - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(name[0] as String, intType, intType)
                                cache[958688991] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[position] = try {
                            val cache = ReflectionCache.values
                            var method = cache[446475258]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(244 - View.combineMeasuredStates(0, 0), Color.argb(0, 0, 0, 0).toChar(), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 52) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod("", intType, intType)
                                cache[446475258] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Feeds the decoded character, not the encoded one, into the next step.
                    previous = decoded[cursor.position]
                    // Advances the cursor.
                    try {
                        val cache = ReflectionCache.values
                        var method = cache[2132729809]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(582 - ExpandableListView.getPackedPositionGroup(0L), (-1 - TextUtils.lastIndexOf("", '0')).toChar(), 48 - TextUtils.getOffsetBefore("", 0)) as Class<*>
                            val first = 0.toByte()
                            val second = first
                            val name = arrayOfNulls<Any>(1)
                            buildName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[2132729809] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                encryptedName = decoded
            }
            // Rotates left by rotation. With a length of 5 and a rotation of 2, "abcde" becomes
            // "cdeab". A rotation larger than length makes split negative and arraycopy throws.
            if (rotation > 0) {
                val duplicateName = CharArray(length)
                System.arraycopy(encryptedName, 0, duplicateName, 0, length)
                val split = length - rotation
                System.arraycopy(duplicateName, 0, encryptedName, split, rotation)
                System.arraycopy(duplicateName, rotation, encryptedName, 0, split)
            }
            // Reversal runs after rotation, so swapping the two steps would give a different
            // result whenever both apply.
            if (reversed) {
                val reversedName = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    reversedName[cursor.position] = encryptedName[length - cursor.position - 1]
                    cursor.position++
                }
                encryptedName = reversedName
            }
            // Subtracts the shift from every character last, after rotation and reversal.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    encryptedName[cursor.position] = (encryptedName[cursor.position].code - seqNumsList[2]).toChar()
                    cursor.position++
                }
            }
            message[0] = String(encryptedName)
        }
        
        // Builds a reflected method name from encodedBytes.
        private fun buildName(first: Int, count: Int, offset: Int, out: Array<Any?>) {
            // Produces count * 3 + 1 bytes; for example, a count of 2 gives 7 bytes. The first
            // byte is first + 97.
            val length = count * 3 + 1
            // The position is incremented before each read, so the first delta comes from
            // encodedBytes[offset + 5]. The last read is at offset + 4 + length - 1.
            var position = offset + 4
            val bytes = encodedBytes
            var value = first + 97
            val result = ByteArray(length)
            var index = 0
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == length) {
                    // The deprecated String(bytes, hibyte) constructor with a hibyte of 0 turns
                    // each byte into the char with the same low eight bits.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                position++
                value += -bytes[position]
                index = next
            }
        }
    }
}
