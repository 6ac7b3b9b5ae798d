/*
 * Supplies a CaptureController: invoke delegates to createCaptureController, which wraps a
 * CaptureDependency from ServiceLocator in a DefaultCaptureController. When no dependency is
 * registered, it builds an error message with decryptChars and throws NotImplementedError, with
 * the dependency's simple name in front. decryptChars turns each stored char into a Long using two
 * methods found by reflection and cached in ReflectionCache.values, then narrows the Longs back to
 * chars. The init block fills keyBytes, keyOffset, cipherChars and cipherLong through initKeys and
 * initCipher, so this state is set before any call.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As a function type, the object can be passed wherever a () -> CaptureController factory is
 * expected, and invoke is its entry point.
 */
internal object CaptureControllerProvider : () -> CaptureController {

    /**
     * Returns whatever createCaptureController returns; the resultCounter writes around the call
     * do not change the result.
     */
    override fun invoke(): CaptureController {
        try {
            resultCounter = (invokeCounter + 95) % 128
            val controller = createCaptureController()
            resultCounter = (invokeCounter + 39) % 128
            return controller
        } catch (exception: Exception) {
            throw exception
        }
    }

    /**
     * Returns a new DefaultCaptureController on each call when a CaptureDependency is registered;
     * otherwise it never returns normally and ends in NotImplementedError.
     */
    fun createCaptureController(): CaptureController {
        val dependency = ServiceLocator.resolve(CaptureDependency::class)
        if (dependency != null) {
            return DefaultCaptureController(dependency as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        val key = (54016 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
        val length = PointF.length(0f, 0f)
        // PointF.length(0f, 0f) is 0, so the sign term is 0 and index is 96, the first cipherChars
        // position decrypted.
        val index = 96 - (if (length > 0f) 1 else if (length == 0f) 0 else -1)
        // Shifting right by 16 leaves 0 for any fading edge length below 65536, giving count 28,
        // the number of chars decrypted.
        val count = 28 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val message = arrayOfNulls<Any>(1)
        decryptChars(key, index, count, message)
        // The message is the simple name followed by the decrypted text; a null simpleName is
        // joined as the text "null".
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Fixed Long that is passed to the combine step for every char; set once by initCipher.
     */
    private var cipherLong = 0L
    private var keyBytes: ByteArray? = null
    /**
     * Only the low two bits are used: decryptChars takes keyOffset and 3, which for 45 is 1.
     */
    private var keyOffset = 0

    /**
     * Encrypted chars; decryptChars reads length entries starting at index, so index + length must
     * stay within the array.
     */
    private var cipherChars = CharArray(0)
    private var counterA = 0
    private var counterB = 1
    private var invokeCounter = 0
    private var resultCounter = 1
    /**
     * Decrypts length chars in two passes and hands back the String through out[0]. The first pass
     * widens each char, combines it with its position, cipherLong and the key char, and keeps the
     * Long. The second pass narrows every Long back to a char.
     */
    private fun decryptChars(offset: Char, index: Int, length: Int, out: Array<Any?>) {
        try {
            val cursor = CipherState()
            val buffer = LongArray(length)
            cursor.position = 0
            // cursor.position changes only through the reflective advance call, so the loop ends
            // only if that method moves it forward.
            while (cursor.position < length) {
                counterA = (counterB + 47) % 128
                val i = cursor.position
                val encoded = cipherChars[index + i]
                val values = ReflectionCache.values
                // Each char is widened and then combined with the key by reflectively loaded steps
                val widened = try {
                    // The Method is looked up once and stored under this key, so later chars reuse
                    // it without reflection.
                    var widen = values[-885876667]
                    if (widen == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val widenClass = ReflectionCache.loadClass(
                            packedPositionForGroup.compareTo(0L) + 376,
                            36 - View.getDefaultSize(0, 0),
                            (31242 - (android.os.Process.myPid() shr 22)).toChar()
                        ) as Class<*>
                        // With keyOffset 45, first is 45 and 3 = 1 and second is 0, so decodeBytes
                        // gets (1, 0, 0).
                        val first = (keyOffset and 3).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With length 0, decodeBytes builds a single byte and reads nothing from
                        // keyBytes.
                        decodeBytes(first.toInt(), second.toInt(), second.toInt(), name)
                        widen = widenClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-885876667] = widen
                    }
                    (widen as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Unwrap the exception thrown by the reflective call
                    throw e.cause ?: e
                }
                // Combines the widened value with the char's position, cipherLong and the key
                // char's code; only the Long result is kept in buffer.
                val combined = try {
                    var combine = values[1900452394]
                    if (combine == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val combineClass = ReflectionCache.loadClass(
                            63 - MotionEvent.axisFromString(""),
                            39 - View.resolveSize(0, 0),
                            (globalActionKeyTimeout.compareTo(0L) - 1).toChar()
                        ) as Class<*>
                        combine = combineClass.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values[1900452394] = combine
                    }
                    (combine as Method).invoke(null, widened, cursor.position.toLong(), cipherLong, offset.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                buffer[i] = combined
                // Moves the cursor on to the next char
                try {
                    // This advance shares its cache key with the one in the second loop, so
                    // whichever loop reaches it first does the lookup.
                    var advance = values[-895814892]
                    if (advance == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val advanceClass = ReflectionCache.loadClass(
                            android.os.Process.getGidForName("") + 641,
                            45 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (currentThreadTimeMillis.compareTo(-1L) + 12840).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // With zero arguments the size is 1, so the method name is one byte built
                        // without reading keyBytes.
                        decodeBytes(0, 0, 0, name)
                        advance = advanceClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                counterA = (counterB + 115) % 128
            }
            // The cursor is reset and walked again with the same advance method, because buffer is
            // complete only after the first pass.
            val buf = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val i = cursor.position
                // Narrowing to Int and then to Char keeps only the low 16 bits of each combined
                // value.
                buf[i] = buffer[i].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var advance = values[-895814892]
                    if (advance == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0f, 0f)
                        val advanceClass = ReflectionCache.loadClass(
                            640 - (if (complexToFraction > 0f) 1 else if (complexToFraction == 0f) 0 else -1),
                            44 - TextUtils.indexOf("", '0'),
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 12842).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        advance = advanceClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(buf)
        } catch (exception: Exception) {
            throw exception
        }
    }

    /**
     * Builds an ISO-8859-1 string of length * 2 + 1 bytes. The first byte is 104 - offset * 6, and
     * each later byte subtracts the next keyBytes entry, starting at start * 3 + 4, from the byte
     * before it. For example, (1, 0, 0) gives size 1 and a single byte of 98, and keyBytes is
     * never read.
     */
    private fun decodeBytes(offset: Int, length: Int, start: Int, out: Array<Any?>) {
        try {
            val source = keyBytes
            var value = 104 - offset * 6
            val size = length * 2 + 1
            var position = start * 3 + 4
            val buf = ByteArray(size)
            var i = -1
            val last = size - 1
            // A null keyBytes mirrors the first value to last - value and moves the read position
            // one entry later.
            if (source == null) {
                value = -value + last
                i = -1
                position++
            }
            while (true) {
                i++
                buf[i] = value.toByte()
                if (i == last) {
                    out[0] = String(buf, charset("ISO-8859-1"))
                    return
                }
                value = -source!![position] + value
                position++
            }
        } catch (exception: Exception) {
            throw exception
        }
    }


    /**
     * Called only from init; it sets keyBytes and keyOffset and then runs initCipher, so all
     * cipher state is set together.
     */
    private fun initKeys() {
        try {
            keyBytes = ByteArray(0)
            keyOffset = 45
            initCipher()
        } catch (exception: Exception) {
            throw exception
        }
    }

    private fun initCipher() {
        try {
            cipherChars = CharArray(0)
            cipherLong = -37759207204293413
        } catch (exception: Exception) {
            throw exception
        }
    }

    /**
     * Runs after the property initializers above it, so the values set here are kept;
     * invokeCounter ends as (1 + 25) % 128 = 26.
     */
    init {
        try {
            keyOffset = 0
            initKeys()
            invokeCounter = (resultCounter + 25) % 128
        } catch (exception: Exception) {
            throw exception
        }
    }
}
