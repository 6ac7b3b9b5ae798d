/*
 * Supplies a ProvidedService on demand. Invoking the object asks ServiceLocator for a
 * ServiceDependency and wraps it in ProvidedServiceImpl. When none is registered, it builds an
 * error message through decryptString and throws NotImplementedError. decryptString maps character
 * pairs through a square key table; its contents and width come from a static Int-to-Char method
 * found by reflection and cached in ReflectionCache.values, and decodeMethodName supplies that
 * method's name from cipherBytes. The init block must run initCipherBytes and initKeys before any
 * decoding, and the shared counters tempIndexA to tempIndexD pick branches by their parity
 * throughout.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

/**
 * Extends Lambda with arity 0 and implements Function0, so the object can be passed wherever a ()
 * -> ProvidedService is expected.
 */
internal object ProvidedServiceFactory : Lambda<ProvidedService>(0), Function0<ProvidedService> {

    /**
     * These counters are stepped by fixed amounts modulo 128, and each parity test on them either
     * throws NullPointerException or picks a branch, so changing any step size changes which paths
     * run.
     */
    private var tempIndexA = 0
    private var tempIndexB = 0
    private var tempIndexC = 0
    private var tempIndexD = 0

    /**
     * The key table, read row by row as a grid of width columns. decryptString works on a
     * transformed copy and leaves this array unchanged.
     */
    private var keyChars: CharArray? = null
    /**
     * Passed through the same reflective method as the table; the char code that comes back is the
     * grid width.
     */
    private var keyCharA = '\u0000'
    /**
     * Bytes that decodeMethodName adds as running deltas; set together with cipherSeed by
     * initCipherBytes.
     */
    private var cipherBytes: ByteArray? = null
    private var cipherSeed = 0

    init {
        // The cipher bytes and key fields are set here, before any call can reach decryptString or
        // decodeMethodName.
        initCipherBytes()
        tempIndexA = 0
        tempIndexB = 1
        tempIndexC = 0
        tempIndexD = 1
        initKeys()
        // With tempIndexD set to 1 just above, next is 124, which is even, so construction does
        // not throw.
        val next = tempIndexD + 123
        tempIndexC = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ProvidedService {
        // The counters are stepped around the real work; the returned service is exactly what
        // createService produced.
        tempIndexC = (tempIndexD + 41) % 128
        val service = createService()
        tempIndexD = (tempIndexC + 115) % 128
        return service
    }

    fun createService(): ProvidedService {
        val dependency = ServiceLocator.get(ServiceDependency::class)
        // A registered dependency returns at once, so the decoding path below runs only when the
        // lookup yields null.
        if (dependency != null) {
            return ProvidedServiceImpl(dependency as ServiceDependency)
        }
        val simpleName = ServiceDependency::class.simpleName
        // View.getDefaultSize returns its first argument when the measure spec is 0 (unspecified),
        // so length is 28.
        val length = 28 - View.getDefaultSize(0, 0)
        val offset = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toByte()
        // decryptString writes its string into result[0] rather than returning it.
        val result = arrayOfNulls<Any>(1)
        decryptString(length, "", offset, result)
        // The thrown message is the dependency's simple name followed by the decoded text, which
        // is interned before concatenation.
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    /**
     * Resets keyChars and keyCharA, which decryptString reads on every call.
     */
    @JvmStatic
    internal fun initKeys() {
        keyChars = charArrayOf()
        keyCharA = '\u8abc'
    }

    /**
     * Sets the byte table that decodeMethodName walks.
     */
    @JvmStatic
    internal fun initCipherBytes() {
        cipherBytes = byteArrayOf()
        cipherSeed = 0xde
    }

    // Decodes a pair-substitution encrypted string: each pair of characters is looked up
    // in the key table and mapped like a Playfair cipher, then every char is xor-ed.
    private fun decryptString(length: Int, encrypted: String?, offset: Byte, result: Array<Any?>) {
        val source: CharArray?
        if (encrypted == null) {
            source = null
        } else {
            // The parity of tempIndexB + 93 decides whether the call throws NullPointerException
            // before the string is split into chars.
            val next = tempIndexB + 93
            tempIndexA = next % 128
            if (next % 2 != 0) {
                encrypted.toCharArray()
                throw NullPointerException()
            }
            source = encrypted.toCharArray()
        }
        // Used only as a mutable holder for the pair index, the two characters and their rows and
        // columns, and passed to the reflective helpers.
        val state = Geolocation()
        // When keyChars is set, each key char is mapped through the cached reflective method, and
        // the mapped copy replaces table for the rest of the call.
        var table = keyChars
        if (table != null) {
            val size = table.size
            val transformed = CharArray(size)
            var position = 0
            while (position < size) {
                tempIndexB = (tempIndexA + 75) % 128
                val mapped = try {
                    val values = ReflectionCache.values
                    // The Method is looked up once under key 461659303 and then reused from
                    // ReflectionCache.values, including by the width lookup below.
                    var method = values.get(461659303)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2011,
                            KeyEvent.getModifierMetaStateMask().toByte() + 44,
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                        ) as Class<*>
                        val nameLow: Byte = 0
                        val nameHigh = (nameLow - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With nameLow 0 and nameHigh -1, the third argument works out to 0, so
                        // decodeMethodName builds a one-char name.
                        decodeMethodName(nameLow, nameHigh, (nameHigh + 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        values.put(461659303, method)
                    }
                    (method as Method).invoke(null, table[position].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps errors in InvocationTargetException, so the cause is
                    // rethrown to surface the underlying exception.
                    throw e.cause ?: e
                }
                transformed[position] = mapped
                position++
                tempIndexB = (tempIndexA + 77) % 128
            }
            table = transformed
        }
        // The grid width is the char code the same method returns for keyCharA; every row and
        // column calculation below depends on it.
        val width = try {
            val values = ReflectionCache.values
            var method = values.get(461659303)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    2011 - Color.alpha(0),
                    TextUtils.lastIndexOf("", '0', 0) + 44,
                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                ) as Class<*>
                val nameLow: Byte = 0
                val nameHigh = (nameLow - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeMethodName(nameLow, nameHigh, (nameHigh + 1).toByte().toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.java)
                values.put(461659303, method)
            }
            ((method as Method).invoke(null, keyCharA.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val output = CharArray(length)
        val limit: Int
        // An odd length leaves the last char without a partner, so the pair loop stops before it.
        // For length 5, limit becomes 4 in the else branch, pairs cover indices 0 to 3, and index
        // 4 is shifted by offset alone.
        if (length % 2 != 0) {
            val next = tempIndexA + 89
            tempIndexB = next % 128
            if (next % 2 == 0) {
                limit = length + 92
                output[limit] = (source!![limit].code % offset).toChar()
            } else {
                limit = length - 1
                output[limit] = (source!![limit].code - offset).toChar()
            }
        } else {
            limit = length
        }
        // With fewer than two chars there is no pair to decode.
        if (limit > 1) {
            val next = tempIndexB + 1
            tempIndexA = next % 128
            state.index = if (next % 2 != 0) 1 else 0
            while (true) {
                val index = state.index
                if (index >= limit) {
                    break
                }
                val first = source!![index]
                state.first = first
                val second = source[index + 1]
                state.second = second
                // A doubled character has no two distinct cells, so both chars are simply shifted
                // down by offset.
                if (first == second) {
                    output[index] = (first.code - offset).toChar()
                    output[index + 1] = (second.code - offset).toChar()
                } else {
                    // For distinct chars, the cached helper under -597457912 receives the shared
                    // state and width. Its Int result is compared with state.secondColumn to
                    // detect a shared column.
                    val values = ReflectionCache.values
                    val foundColumn = try {
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width, state,
                            state, width, state, state, width, state
                        )
                        var method = values.get(-597457912)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                KeyEvent.normalizeMetaState(0),
                                java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 32,
                                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                            ) as Class<*>
                            val types = arrayOf(
                                Any::class.java, Any::class.java, Int::class.java, Any::class.java,
                                Any::class.java, Int::class.java, Any::class.java, Any::class.java,
                                Int::class.java, Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java
                            )
                            method = type.getMethod("", *types)
                            values.put(-597457912, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // In the same-column case, another cached helper returns the first char's
                    // table position, while the second is computed from its row and column: for
                    // width 5, row 2 and column 3 give index 13.
                    if (foundColumn == secondColumn) {
                        val position = try {
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                            var method = values.get(-1904893869)
                            if (method == null) {
                                val complex = TypedValue.complexToFloat(0)
                                val type = ReflectionCache.loadClass(
                                    175 - (android.os.Process.myPid() shr 22),
                                    36 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1),
                                    Color.blue(0).toChar()
                                ) as Class<*>
                                val types = arrayOf(
                                    Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                    Any::class.java, Int::class.java, Any::class.java
                                )
                                method = type.getMethod("", *types)
                                values.put(-1904893869, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondPosition = state.secondRow * width + state.secondColumn
                        val target = state.index
                        output[target] = table!![position]
                        output[target + 1] = table[secondPosition]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // In the same-row case, both columns move one place left with wrap-around;
                        // adding width - 1 before the modulo keeps the value non-negative. For
                        // width 5, column 0 becomes 4 and column 3 becomes 2.
                        if (firstRow == secondRow) {
                            tempIndexB = (tempIndexA + 21) % 128
                            val shiftedFirst = (state.firstColumn + width - 1) % width
                            state.firstColumn = shiftedFirst
                            val shiftedSecond = (secondColumn + width - 1) % width
                            state.secondColumn = shiftedSecond
                            val target = state.index
                            output[target] = table!![firstRow * width + shiftedFirst]
                            output[target + 1] = table[secondRow * width + shiftedSecond]
                        } else {
                            // Otherwise each char takes the other's column in its own row. For
                            // width 5 with cells (1,2) and (3,4), the outputs are table[9] and
                            // table[17].
                            val secondPosition = secondRow * width + state.firstColumn
                            val target = state.index
                            output[target] = table!![firstRow * width + secondColumn]
                            output[target + 1] = table[secondPosition]
                        }
                    }
                }
                // Pairs are consumed two at a time, so index stays on pair starts.
                state.index += 2
            }
        }
        // The XOR runs over the whole output, including the unpaired last char, after all
        // substitutions are done.
        var position = 0
        while (position < length) {
            output[position] = (output[position].code xor 0x359a).toChar()
            position++
            tempIndexB = (tempIndexA + 97) % 128
        }
        result[0] = String(output)
    }

    // Builds the reflective method name from the cipher bytes.
    private fun decodeMethodName(first: Byte, second: Byte, third: Int, result: Array<Any?>) {
        val bytes = cipherBytes
        // position is incremented before each read, so the first byte added comes from index
        // second + 5, not second + 4.
        var position = second + 4
        // Each output byte is the running sum of this start value and the cipher bytes read so
        // far, truncated to a byte.
        var value = first * 3 + 100
        // A third of 0 gives size 1, so the loop writes only the start value and returns before
        // reading cipherBytes.
        val size = third * 3 + 1
        val out = ByteArray(size)
        val last = size - 1
        if (bytes == null) {
            value = position + last
        }
        var index = 0
        while (true) {
            out[index] = value.toByte()
            position++
            if (index == last) {
                // Each byte becomes one char with a zero high byte.
                result[0] = String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                return
            }
            value += bytes!![position]
            index++
        }
    }
}
