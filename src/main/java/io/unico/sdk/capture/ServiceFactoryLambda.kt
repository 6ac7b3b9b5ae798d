/*
 * Supplies a service handle when called as a no-argument function: invoke passes control to
 * createService, which asks ServiceRegistry for a Wallpaper and wraps it in a
 * WallpaperServiceHandle. If the registry returns null, createService throws NotImplementedError.
 * Its message is the Wallpaper simple name plus text rebuilt at run time by decodeCharString. That
 * decoder reads charTable and mixes each entry with sessionKey and a key char through three
 * methods found by reflection and cached in ReflectionCache.values; it names two of them with
 * decodeKeyedString, which reads encodedBytes. The init block fills those fields before any call,
 * and the integer counters pick between paired branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ServiceFactoryLambda : Function0<Any> {

    private var keyOffset: Int = 0
    /**
     * Read only by decodeKeyedString; if it is null, that method flips its starting value to size
     * minus that value.
     */
    private var encodedBytes: ByteArray? = null

    // Counters driving the opaque branch checks
    private var decodeState: Int = 0
    /**
     * Never reassigned here, so it stays 1 and the step values in decodeCharString come out the
     * same on every call.
     */
    private var decodeSeed: Int = 1
    /**
     * Set once in init and read by invoke to choose its branch.
     */
    private var initState: Int = 0
    /**
     * Its starting value 1 feeds the step in init before invoke overwrites it.
     */
    private var invokeState: Int = 1

    private var sessionKey: Long = 0
    /**
     * decodeCharString reads it from offset up to offset plus length, so that range must fit its
     * size or the read throws ArrayIndexOutOfBoundsException.
     */
    private var charTable: CharArray = CharArray(0)

    /**
     * The two init calls must run first, because the decoders read the fields they set; here step
     * is 1 + 109 = 110, which is even, so no exception is thrown and initState becomes 110.
     */
    init {
        initEncoded()
        initTables()
        val step = invokeState + 109
        initState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * With initState at 110, step is 167 and invokeState becomes 39; 167 is odd, so the else
     * branch returns the handle from createService.
     */
    override fun invoke(): Any {
        val step = initState + 57
        invokeState = step % 128
        val service: ServiceHandle
        if (step % 2 == 0) {
            service = createService()
            throw ArithmeticException("divide by zero")
        } else {
            service = createService()
        }
        val nextStep = initState + 53
        invokeState = nextStep % 128
        return service
    }

    private fun initEncoded() {
        encodedBytes = byteArrayOf()
        keyOffset = 13
    }

    private fun initTables() {
        charTable = charArrayOf()
        sessionKey = -9192564731696169310L
    }

    /**
     * Builds a short string from [encodedBytes]; each following byte is subtracted from the running value.
     */
    private fun decodeKeyedString(col: Short, len: Int, row: Int): String {
        // The starting value falls by 6 per row; the output size is four times len plus one; and
        // reading begins just past col + 4.
        var tag_buff = 0x68 - row * 6
        val size = len * 4 + 1
        var index = col + 4
        val bytes = encodedBytes
        val buffer = ByteArray(size)
        if (bytes == null) tag_buff = size - tag_buff
        var write_index = 0
        // Each pass stores the current value, then stops once size entries are written; otherwise
        // it moves index forward, reads that byte and subtracts it, so the first byte read is at
        // col + 5, and with len 0 no byte is read at all.
        while (true) {
            val next = write_index + 1
            buffer[write_index] = tag_buff.toByte()
            index++
            if (next == size) {
                // Masking with 0xFF maps negative bytes to 128..255 before they become chars.
                return String(CharArray(size) { (buffer[it].toInt() and 0xFF).toChar() })
            }
            val v0 = bytes!![index]
            write_index = next
            tag_buff -= v0
        }
    }

    /**
     * Decodes a string from [charTable] through reflectively resolved helpers, caching the
     * looked-up methods in [ReflectionCache.values].
     */
    private fun decodeCharString(key: Char, offset: Int, length: Int): String {
        // The cursor serves as the loop counter and is also passed to the third reflected method,
        // which is the only code here that changes position.
        val cursor = CipherState()
        val codes = LongArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            val position = cursor.position
            // Because decodeSeed stays 1, step is 108, so decodeState is 108; 108 is even, so the
            // else branch runs, reading charTable at offset plus position.
            val step = decodeSeed + 107
            decodeState = step % 128
            if (step % 2 != 0) {
                val tableChar = charTable[offset shl position]
                val charCode = try {
                    val values = ReflectionCache.values
                    // A cache miss loads the class and looks up the method once; later passes and
                    // calls reuse the stored Method under the same key.
                    var method = values.get(-885876667)
                    if (method == null) {
                        val first = 376 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val second = 36 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            first,
                            second,
                            ((if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1) + 31241).toChar()
                        ) as Class<*>
                        method = cls.getMethod(decodeKeyedString(-1, 0, 1), Int::class.javaPrimitiveType)
                        values.put(-885876667, method)
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so rethrowing the cause surfaces the original
                    // error.
                    throw e.cause ?: e
                }
                val mixed = try {
                    val values = ReflectionCache.values
                    var method = values.get(1900452394)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "") + 64,
                            View.resolveSize(0, 0) + 39,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        values.put(1900452394, method)
                    }
                    (method as Method).invoke(null, charCode, cursor.position.toLong(), sessionKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                codes[position] = mixed
                try {
                    val values = ReflectionCache.values
                    var method = values.get(-895814892)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            640 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (android.os.Process.myPid() shr 22) + 45,
                            (12841 - Color.green(0)).toChar()
                        ) as Class<*>
                        method = cls.getMethod(decodeKeyedString(-1, 0, 0), Any::class.java, Any::class.java)
                        values.put(-895814892, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // Entries are read in order from offset, one per position.
                val tableChar = charTable[offset + position]
                // This reflected call turns the table char's code into a Long.
                val charCode = try {
                    val values = ReflectionCache.values
                    var method = values.get(-885876667)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 376,
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 36,
                            (TextUtils.indexOf("", "", 0, 0) + 31242).toChar()
                        ) as Class<*>
                        method = cls.getMethod(decodeKeyedString(-1, 0, 1), Int::class.javaPrimitiveType)
                        values.put(-885876667, method)
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // This call mixes the char code with the current position, sessionKey and the
                // key's code, so the same table char yields different values at different
                // positions.
                val mixed = try {
                    val values = ReflectionCache.values
                    var method = values.get(1900452394)
                    if (method == null) {
                        val first = KeyEvent.getModifierMetaStateMask().toByte() + 65
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.loadClass(
                            first,
                            39 - (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        values.put(1900452394, method)
                    }
                    (method as Method).invoke(null, charCode, cursor.position.toLong(), sessionKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // codes holds one mixed Long per position until the second pass narrows them.
                codes[position] = mixed
                // This call gets the cursor as both arguments and is what moves cursor.position,
                // so the loop ends only if it advances position toward length.
                try {
                    val values = ReflectionCache.values
                    var method = values.get(-895814892)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            android.os.Process.getGidForName("") + 641,
                            TextUtils.indexOf("", "", 0) + 45,
                            ((android.os.Process.myTid() shr 22) + 12841).toChar()
                        ) as Class<*>
                        method = cls.getMethod(decodeKeyedString(-1, 0, 0), Any::class.java, Any::class.java)
                        values.put(-895814892, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        val chars = CharArray(length)
        // The position is reset so the second pass starts again from the first code.
        cursor.position = 0
        while (cursor.position < length) {
            val position = cursor.position
            // With decodeSeed at 1, step is 14, which is even, so the if block is skipped and the
            // conversion below runs.
            val step = decodeSeed + 13
            decodeState = step % 128
            if (step % 2 != 0) {
                chars[position] = codes[position].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    var method = values.get(-895814892)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            639 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 45,
                            (ImageFormat.getBitsPerPixel(0) + 12842).toChar()
                        ) as Class<*>
                        method = cls.getMethod(decodeKeyedString(-1, 0, 0), Any::class.java, Any::class.java)
                        values.put(-895814892, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            // toInt then toChar keeps only the low 16 bits of each mixed Long.
            chars[position] = codes[position].toInt().toChar()
            // The same cursor call advances position here too, so this loop also depends on it to
            // end.
            try {
                val values = ReflectionCache.values
                var method = values.get(-895814892)
                if (method == null) {
                    val first = (ViewConfiguration.getEdgeSlop() shr 16) + 640
                    val length0 = PointF.length(0f, 0f)
                    val cls = ReflectionCache.loadClass(
                        first,
                        (if (length0 > 0f) 1 else if (length0 == 0f) 0 else -1) + 45,
                        (TextUtils.indexOf("", "", 0, 0) + 12841).toChar()
                    ) as Class<*>
                    method = cls.getMethod(decodeKeyedString(-1, 0, 0), Any::class.java, Any::class.java)
                    values.put(-895814892, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(chars)
    }

    fun createService(): ServiceHandle {
        // A non-null result is cast to Wallpaper, and the cast throws ClassCastException if the
        // registry holds another type.
        val resolved = ServiceRegistry.get(Wallpaper::class)
        if (resolved != null) {
            val wallpaper = resolved as Wallpaper
            return WallpaperServiceHandle(wallpaper)
        }
        // With no registered instance, the error message starts with the class's simple name.
        val simpleName = Wallpaper::class.simpleName
        // Color.alpha(0) is 0, so the key char has code 0.
        val key = Color.alpha(0).toChar()
        // MeasureSpec.getSize(0) is 0, leaving the offset at 92.
        val offset = 92 - View.MeasureSpec.getSize(0)
        // The packed position for group 0 is 0, so compareTo gives 0 and length is 28.
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val length = 28 - packedPosition.compareTo(0L)
        // The decoded text is interned, so equal messages share one String instance.
        throw NotImplementedError(simpleName + decodeCharString(key, offset, length).intern())
    }

}
