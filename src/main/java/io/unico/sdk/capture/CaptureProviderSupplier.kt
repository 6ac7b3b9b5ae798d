/*
 * The singleton acts as a zero-argument function that returns a CaptureProvider: invoke delegates
 * to resolveProvider, which asks ServiceLocator for a CaptureProviderImpl and casts the result.
 * When the locator returns null, resolveProvider throws NotImplementedError, with a message built
 * from the class's simple name plus a string produced by decryptString. decryptString maps one of
 * three encoded inputs through a character table and a numeric key. It reaches its helper methods
 * by reflection, caches them in ReflectionCache.values, and gets their names from decodeKeyString.
 * The init block runs initKeys and initTables first, so keyBytes, the table, the key and the mode
 * flags are set before any decode.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object CaptureProviderSupplier : () -> CaptureProvider {

    /**
     * Lookup table for decryptString: each encoded value, adjusted by the caller's offset, indexes
     * this array, and each entry is first remapped through a reflected Int-to-Char method.
     */
    private var charTable: CharArray = CharArray(0)
    /**
     * Not used directly: decryptString passes it through a reflected Int-to-Int method, and the
     * result is subtracted from every output character.
     */
    private var numericKey: Int = 0
    /**
     * Selects the char-array input path; it is only reached when addKeyMode is false, because the
     * byte path is checked first.
     */
    private var subtractKeyMode: Boolean = false
    private var addKeyMode: Boolean = false
    /**
     * Counters updated as (value + constant) % 128, so for non-negative inputs they stay in
     * 0..127; the decoded characters never depend on them.
     */
    private var seedA = 0
    private var seedB = 1
    private var seedC = 0
    private var seedD = 1

    /**
     * Read only by decodeKeyString, one entry per extra output byte.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0

    /**
     * initKeys and initTables must run before any decode, because decryptString and
     * decodeKeyString read the fields they set.
     */
    init {
        initKeys()
        initTables()
        val step = seedD + 77
        seedC = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string from bytes, chars or codes into result[0].
    private fun decryptString(
        offset: Int,
        charsText: String?,
        codes: IntArray?,
        bytesText: String?,
        result: Array<Any?>
    ) {
        val bytes = if (bytesText != null) {
            val step = seedA + 53
            seedB = step % 128
            bytesText.toByteArray(charset(""))
        } else {
            null
        }
        val chars = charsText?.toCharArray()
        // Holds the index and length for the byte and char loops; those loops only advance through
        // the reflected call, which receives this same object twice.
        val cursor = CipherState()
        var localCharTable = charTable
        if (localCharTable != null) {
            val step = seedA + 65
            seedB = step % 128
            val size = localCharTable.size
            val decodedTable = CharArray(size)
            var index = 0
            // Each table entry is remapped through a reflected method that is looked up once and
            // cached under a fixed key, so later calls skip the class loading and the getMethod
            // call.
            while (index < size) {
                val loopStep = seedA + 115
                seedB = loopStep % 128
                if (loopStep % 2 == 0) {
                    val entry = localCharTable[index]
                    val decoded = try {
                        var method = ReflectionCache.values[-1704588320]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            // Each compareTo returns -1, 0 or 1, so each argument lands within one
                            // of its base constant; for example, a positive scroll friction gives
                            // 1348 - 1 = 1347.
                            val holder = ReflectionCache.loadClass(
                                1348 - scrollFriction.compareTo(0f),
                                elapsedRealtimeNanos.compareTo(0L) + 35,
                                (quartSecDegrees.compareTo(0.0) + 32642).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyString(0, 0, 0, name)
                            method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType!!)
                            ReflectionCache.values[-1704588320] = method
                        }
                        (method as Method).invoke(null, entry.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause lets callers see the
                        // original exception.
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decoded
                    index = index shl 1
                } else {
                    val entry = localCharTable[index]
                    val decoded = try {
                        var method = ReflectionCache.values[-1704588320]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val classIndex = uptimeMillis.compareTo(0L) + 1346
                            val classSpan = TextUtils.getOffsetBefore("", 0) + 36
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val holder = ReflectionCache.loadClass(
                                classIndex,
                                classSpan,
                                (fraction.compareTo(0f) + 32642).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyString(0, 0, 0, name)
                            method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType!!)
                            ReflectionCache.values[-1704588320] = method
                        }
                        (method as Method).invoke(null, entry.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decoded
                    index++
                }
            }
            localCharTable = decodedTable
        }
        val key = numericKey
        // Computed once per call and reused for every character, so all outputs of one call share
        // the same subtracted amount.
        val keyValue = try {
            var method = ReflectionCache.values[-1023055513]
            if (method == null) {
                val classIndex = 2295 - Color.blue(0)
                val classSpan = 42 - Color.red(0)
                val uptimeMillis = SystemClock.uptimeMillis()
                val holder = ReflectionCache.loadClass(
                    classIndex,
                    classSpan,
                    (uptimeMillis.compareTo(0L) + 40272).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeKeyString(0, 1, 0, name)
                method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType!!)
                ReflectionCache.values[-1023055513] = method
            }
            (method as Method).invoke(null, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // With the flags from initTables, this byte path always runs, so bytesText must be
        // non-null or the !! throws NullPointerException.
        if (addKeyMode) {
            cursor.length = bytes!!.size
            val decodedChars = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    result[0] = String(decodedChars)
                    return
                }
                val step = seedA + 121
                seedB = step % 128
                // After the decrement, length - index reads the input from its end: with 3 bytes,
                // index 0 reads bytes[2] and index 2 reads bytes[0], so the output reverses the
                // input order.
                length--
                decodedChars[index] = (localCharTable[bytes[length - index] + offset].code - keyValue).toChar()
                // The cursor is advanced by the looked-up method.
                try {
                    // The same cursor fills both argument slots, because the reflected
                    // two-argument method reads and updates one shared state.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = ReflectionCache.values[1172771494]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            3175 - TextUtils.lastIndexOf("", '0', 0, 0),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 52,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Char path: each character code has offset subtracted (the byte path adds it) before the
        // table lookup, and it also fills the output from the last input character backwards.
        if (subtractKeyMode) {
            val step = seedA + 107
            seedB = step % 128
            cursor.length = chars!!.size
            val decodedChars = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    result[0] = String(decodedChars)
                    return
                }
                length--
                decodedChars[index] = (localCharTable[chars[length - index].code - offset].code - keyValue).toChar()
                // The cursor is advanced by the looked-up method.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = ReflectionCache.values[1172771494]
                    if (method == null) {
                        val classIndex = 3176 - View.combineMeasuredStates(0, 0)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = (ReflectionCache.loadClass(
                            classIndex,
                            elapsedRealtimeNanos.compareTo(0L) + 51,
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Fallback when neither flag is set: codes must be non-null, and the loop advances its own
        // local index instead of relying on a reflected call.
        cursor.length = codes!!.size
        val decodedChars = CharArray(cursor.length)
        var index = 0
        while (true) {
            // cursor.index is reassigned from the local counter on each pass, so the termination
            // check still reads the cursor.
            cursor.index = index
            index = cursor.index
            var length = cursor.length
            if (index >= length) {
                break
            }
            val step = seedB + 95
            seedA = step % 128
            length--
            decodedChars[index] = (localCharTable[codes[length - index] - offset].code - keyValue).toChar()
            index++
        }
        result[0] = String(decodedChars)
    }

    /**
     * Setting both flags to true makes the byte path win in decryptString, so subtractKeyMode
     * alone never decides the route.
     */
    internal fun initTables() {
        charTable = CharArray(0)
        numericKey = 91495573
        subtractKeyMode = true
        addKeyMode = true
    }

    // Builds a method name from the key bytes into result[0].
    private fun decodeKeyString(
        start: Int,
        shift: Int,
        count: Byte,
        result: Array<Any?>
    ) {
        // The first output byte is shift * 4 + 111, so shift 0 gives 111 and shift 1 gives 115;
        // each later byte subtracts the next keyBytes entry from the running value.
        var value = shift * 4 + 111
        val source = keyBytes
        // The output is count * 3 + 1 bytes long; every caller passes count 0, so size is 1 and
        // the loop returns after one byte without reading keyBytes.
        val size = count * 3 + 1
        var position = 3 - start * 3
        val buffer = ByteArray(size)
        var written = 0
        // When there are no key bytes, the start value comes from position and size instead of
        // shift.
        if (source == null) {
            value = position + -size
        }
        while (true) {
            val next = written + 1
            buffer[written] = value.toByte()
            if (next == size) {
                // Masking with 0xFF maps each signed byte to a char in 0..255, so negative bytes
                // do not turn into large code points.
                result[0] = String(CharArray(size) { (buffer[it].toInt() and 0xFF).toChar() })
                return
            }
            position++
            val delta = source!![position]
            written = next
            value += -delta
        }
    }

    /**
     * Gives decodeKeyString a non-null source; keyOffset is set here, but decryptString and
     * decodeKeyString never read it.
     */
    internal fun initKeys() {
        keyBytes = ByteArray(0)
        run {
            keyOffset = 0xc4
        }
    }

    /**
     * Returns whatever resolveProvider yields; resolveProvider's exception passes through
     * unchanged.
     */
    override operator fun invoke(): CaptureProvider {
        val step = seedD + 15
        seedC = step % 128
        val provider = resolveProvider()
        val check = seedD + 89
        seedC = check % 128
        if (check % 2 != 0) {
            val trap = 24 / 0
            return provider
        }
        return provider
    }

    /**
     * Resolves the instance on every call instead of caching it, so a later registration with
     * ServiceLocator is picked up.
     */
    fun resolveProvider(): CaptureProvider {
        val step = seedC + 15
        seedD = step % 128
        // A non-null instance is cast to CaptureProviderImpl, so a registered object of another
        // type fails with ClassCastException.
        val instance = ServiceLocator.resolve(CaptureProviderImpl::class)
        if (instance != null) {
            val provider = instance as CaptureProviderImpl
            val first = seedD + 115
            val bucket = first % 128
            seedC = bucket
            val second = bucket + 21
            seedD = second % 128
            if (second % 2 != 0) {
                return provider
            }
            throw NullPointerException()
        }
        // The missing-binding message starts with the implementation's simple name, which may be
        // null for anonymous classes and would then appear as the text null.
        val simpleName = CaptureProviderImpl::class.simpleName
        val result = arrayOfNulls<Any>(1)
        // getPressedStateDuration is in milliseconds, so for any value below 65536 the shift gives
        // 0 and the offset is 127.
        decryptString(
            127 - (ViewConfiguration.getPressedStateDuration() shr 16),
            null,
            null,
            "",
            result
        )
        // intern returns the canonical pooled instance of the decoded suffix before it is appended
        // to the name.
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }
}
