/*
 * Decides whether a capture may start by checking for a non-null context, the API level, the
 * device's Build values, non-null selfie and document callbacks, and a runtime permission. A
 * failing check builds an ErrorBio from a CaptureError entry. It then finds `onErrorAcessoBio` on
 * a class loaded through ReflectionCache, caches that Method under a key that every check shares,
 * and invokes it on the owner. The strings the device and permission checks compare against are
 * rebuilt on each call by decodeBytes and decodeChars, using the tables and keys that init sets
 * through initNameTable and initKeys. The helpers those decoders call are named by
 * decodeMethodName. All state is held in plain fields of this singleton, so every caller shares
 * the keys, tables and tick counters.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.privora.acessobio_android.iAcessoBioDocument
import com.privora.acessobio_android.iAcessoBioSelfie
import com.privora.acessobio_android.services.dto.ErrorBio

import java.lang.reflect.Method

import kotlin.jvm.JvmStatic

/**
 * Checks the conditions a capture depends on. Every failed check reports an [ErrorBio]
 * to the listener's `onErrorAcessoBio` method and returns `false`.
 */
object CapturePreconditions {

    /**
     * Bytes that decodeMethodName adds to the running value once a helper name runs past its first
     * byte. initNameTable assigns it before any decode.
     */
    private var nameTable: ByteArray? = null
    private var nameTableSeed = 0
    /**
     * indexKey and lengthKey are passed raw to the index and length helpers. Elsewhere they are
     * XORed with the 64-bit constant and cut to Int, so only the low 32 bits of that constant
     * affect them. outputKey is handed to the output helper unchanged.
     */
    private var indexKey = 0
    /**
     * Source tables: decodeBytes walks byteTable, or shortTable when byteTable is null, and
     * decodeChars reads charTable starting at its offset argument.
     */
    private var byteTable: ByteArray? = null
    private var charTable: CharArray? = null
    private var outputKey = 0
    private var lengthKey = 0
    /**
     * Passed, together with each position, to the combining helper in decodeChars.
     */
    private var charKey = 0L
    private var shortTable: ShortArray? = null
    /**
     * Counters that step by fixed amounts and are reduced modulo 128, so they stay within 0..127.
     * In the validate methods they are only written and read among themselves and never change a
     * returned value. Example: decodeTickOdd 1 plus 105 gives decodeTickEven 106.
     */
    private var decodeTickEven = 0
    private var decodeTickOdd = 1
    private var checkTickEven = 0
    private var checkTickOdd = 1

    /**
     * Runs once, before the first access to the object, so the name table and keys are in place
     * before any validate call decodes a string. With checkTickEven at 0, checkTickOdd becomes
     * 117.
     */
    init {
        initNameTable()
        initKeys()
        val tick = checkTickEven + 117
        checkTickOdd = tick % 128
    }

    /**
     * Rebuilds a string into out[0]. It first asks a helper for the length. If the answer is -1,
     * it reads the length from a table at an index that another helper supplies. For a positive
     * length, an output helper produces the first character, and the rest are appended by walking
     * the table backwards, each character being the previous one plus a masked table value. When
     * the length is not positive, out receives an empty string.
     */
    private fun decodeBytes(mask: Byte, offset: Short, seed: Int, indexSeed: Int, lengthSeed: Int, out: Array<Any?>) {
        // Carries position, count, current and previous between this method and the output helper,
        // which receives the same object.
        val result = DeviceInfoResult()
        val builder = StringBuilder()
        val currentLengthKey = lengthKey
        var length: Int = try {
            // Decoder methods are resolved once and cached by key.
            val values = ReflectionCache.values
            // The index lookup below uses the same key 210189728, so whichever call resolves first
            // fixes the Method that both of them use.
            var method = values[210189728]
            if (method == null) {
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                // The declaring class is found from three computed arguments to
                // ReflectionCache.loadClass; this lookup runs only on a cache miss.
                val decoderClass = ReflectionCache.loadClass(
                    102 - packedPositionForChild.compareTo(0L),
                    38 - (android.os.Process.myPid() shr 22),
                    (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                ) as Class<*>
                method = decoderClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                values.put(210189728, method)
            }
            (method as Method).invoke(null, lengthSeed, currentLengthKey) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps anything the target throws in InvocationTargetException, and
            // rethrowing its cause surfaces the original exception. Reflection errors that have no
            // cause, such as NoSuchMethodException, are rethrown as they are. Every reflective
            // call in this object follows the same pattern.
            throw e.cause ?: e
        }
        // An answer of -1 means the length is stored in the table rather than returned directly;
        // any other value is used as the length.
        val useByteTable = length == -1
        if (useByteTable) {
            var table = byteTable
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    val tick = decodeTickOdd + 105
                    decodeTickEven = tick % 128
                    val value = table[index]
                    decoded[index] = try {
                        val values = ReflectionCache.values
                        var method = values[-1125455567]
                        if (method == null) {
                            val decoderClass = ReflectionCache.loadClass(
                                1819 - View.MeasureSpec.getMode(0),
                                TextUtils.getOffsetBefore("", 0) + 33,
                                Color.blue(0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(zero.toInt(), zero.toInt(), zero, name)
                            // getMethod throws NoSuchMethodException if the computed name and
                            // parameter types match no public method of that class. Because the
                            // exception has no cause, the catch below rethrows it unchanged.
                            method = decoderClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(-1125455567, method)
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            // With a byte table, the length byte sits at an index returned by the index helper, so
            // that index must lie within byteTable.
            if (table != null) {
                val source = byteTable
                val currentIndexKey = indexKey
                val index: Int = try {
                    val values = ReflectionCache.values
                    var method = values[210189728]
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val decoderClass = ReflectionCache.loadClass(
                            103 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            38 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (1 - currentThreadTimeMillis.compareTo(-1L)).toChar()
                        ) as Class<*>
                        method = decoderClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values.put(210189728, method)
                    }
                    (method as Method).invoke(null, indexSeed, currentIndexKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The stored byte and the decoded lengthKey are summed and cut back to a byte. The
                // length therefore lies in -128..127, and only 1..127 produces output.
                length = ((source!![index].toLong() xor -0x40e70c3738ccdda6L).toInt().toByte()
                        + (lengthKey.toLong() xor -0x40e70c3738ccdda6L).toInt()).toByte().toInt()
            } else {
                // Without a byte table, shortTable is indexed directly by indexSeed plus the
                // decoded indexKey, and the sum is truncated to the short range.
                length = ((shortTable!![indexSeed + (indexKey.toLong() xor -0x40e70c3738ccdda6L).toInt()].toLong()
                        xor -0x40e70c3738ccdda6L).toInt().toShort()
                        + (lengthKey.toLong() xor -0x40e70c3738ccdda6L).toInt()).toShort().toInt()
            }
        }
        // Characters are read from the end of the run backwards. Position starts at indexSeed +
        // length - 2 plus the decoded indexKey, one higher with the byte table, and drops by one
        // after each read. Example: length 5 with the byte table starts at indexSeed + decoded
        // indexKey + 4.
        if (length > 0) {
            val start = indexSeed + length - 2 + (indexKey.toLong() xor -0x40e70c3738ccdda6L).toInt()
            val adjust: Int
            if (useByteTable) {
                adjust = 1
            } else {
                val tick = decodeTickEven + 33
                decodeTickOdd = tick % 128
                adjust = 0
            }
            result.position = start + adjust
            val currentOutputKey = outputKey
            // After the output helper returns, result.current is taken as the first character.
            // That character is appended to the returned object, so it only reaches out[0] if that
            // object is the same builder.
            val appended: Any? = try {
                val values = ReflectionCache.values
                var method = values[1462324301]
                if (method == null) {
                    val decoderClass = ReflectionCache.loadClass(
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2856,
                        38 - (android.os.Process.myTid() shr 22),
                        (Drawable.resolveOpacity(0, 0) + 63891).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    // A base of 3 instead of 0 gives the output helper a different one-byte name
                    // from the base-0 helper above.
                    decodeMethodName(zero.toInt(), zero.toInt(), (zero + 3).toByte(), name)
                    method = decoderClass.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    values.put(1462324301, method)
                }
                (method as Method).invoke(null, result, seed, currentOutputKey, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(result.current)
            // previous carries each character forward, because every later character is computed
            // as an offset from it.
            result.previous = result.current
            var table = byteTable
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    decoded[index] = (table[index].toLong() xor -0x40e70c3738ccdda6L).toInt().toByte()
                }
                val tick = decodeTickOdd + 125
                decodeTickEven = tick % 128
                table = decoded
            }
            // Only null versus non-null matters here: the loop still reads byteTable itself and
            // chooses shortTable when byteTable is null.
            val hasByteTable = table != null
            // Count starts at 1 because the first character is already in the builder, so the loop
            // adds length - 1 more.
            result.count = 1
            while (result.count < length) {
                val tick = decodeTickOdd + 3
                decodeTickEven = tick % 128
                if (tick % 2 == 0) {
                    if (hasByteTable) {
                        val value = (byteTable!![result.position--].toLong() xor -0x40e70c3738ccdda6L).toInt().toByte()
                        // Example: previous code 100, a value of 5 after the XOR, offset 0 and
                        // mask 3 give 100 + (5 xor 3) = 106. toChar keeps 16 bits, so previous 10
                        // plus -20 yields 65526.
                        result.current = (result.previous.code + ((value + offset).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![result.position--].toLong() xor -0x40e70c3738ccdda6L).toInt().toShort()
                        result.current = (result.previous.code + ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(result.current)
                    result.previous = result.current
                    result.count++
                    continue
                }
                throw NullPointerException()
            }
        }
        out[0] = builder.toString()
    }

    /**
     * Rebuilds a string of `length` characters from charTable, starting at offset, into out[0] in
     * two passes. The first pass maps each stored char through one helper, then combines that
     * value with its index, charKey and key through a second helper to get a Long code. The second
     * pass narrows each code to a Char.
     */
    private fun decodeChars(key: Char, length: Int, offset: Int, out: Array<Any?>) {
        val cursor = CipherState()
        // Holds each combined result at full Long width; only the second pass narrows it.
        val codes = LongArray(length)
        cursor.index = 0
        // Reads charTable[offset + index] for each index below length, so offset + length must not
        // exceed the table size.
        while (cursor.index < length) {
            val index = cursor.index
            val value = charTable!![offset + index]
            val mapped: Long = try {
                val values = ReflectionCache.values
                var method = values[-885876667]
                if (method == null) {
                    val decoderClass = ReflectionCache.loadClass(
                        376 - (ViewConfiguration.getTouchSlop() shr 8),
                        36 - TextUtils.indexOf("", "", 0),
                        (TextUtils.getOffsetAfter("", 0) + 31242).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    // Bases 0x20 here and 0x26 below give the mapping helper and the cursor helper
                    // their own one-byte names.
                    decodeMethodName(zero.toInt(), zero.toInt(), (zero.toInt() or 0x20).toByte(), name)
                    method = decoderClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    values.put(-885876667, method)
                }
                (method as Method).invoke(null, value.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val position = cursor.index.toLong()
            val currentCharKey = charKey
            val decoded: Long = try {
                val values = ReflectionCache.values
                var method = values[1900452394]
                if (method == null) {
                    val decoderClass = ReflectionCache.loadClass(
                        64 - Color.alpha(0),
                        38 - TextUtils.lastIndexOf("", '0', 0),
                        (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                    ) as Class<*>
                    method = decoderClass.getMethod(
                        "",
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    values.put(1900452394, method)
                }
                (method as Method).invoke(null, mapped, position, currentCharKey, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[index] = decoded
            // This reflective call, passed the cursor for both arguments, is the only statement in
            // the loop that can change cursor.index. Without it the loop would not end.
            try {
                val values = ReflectionCache.values
                var method = values[-895814892]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val decoderClass = ReflectionCache.loadClass(
                        641 - scrollFriction.compareTo(0.0f),
                        45 - TextUtils.getTrimmedLength(""),
                        ((android.os.Process.myTid() shr 22) + 12841).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(zero.toInt(), zero.toInt(), (zero.toInt() or 0x26).toByte(), name)
                    method = decoderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values.put(-895814892, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val tick = decodeTickEven + 93
            decodeTickOdd = tick % 128
        }
        val chars = CharArray(length)
        // The cursor is reset to 0 and advanced by the same helper for the second pass.
        cursor.index = 0
        while (true) {
            val index = cursor.index
            // Both passes stop at length, so a length of 0 writes an empty string without reading
            // charTable or calling any helper.
            if (index >= length) {
                val text = String(chars)
                val tick = decodeTickEven + 105
                decodeTickOdd = tick % 128
                out[0] = text
                return
            }
            val tick = decodeTickOdd + 109
            decodeTickEven = tick % 128
            // toInt().toChar() keeps the low 16 bits: a code of 65601 becomes 65, because 65601 -
            // 65536 = 65.
            chars[index] = codes[index].toInt().toChar()
            try {
                val values = ReflectionCache.values
                // Shares key -895814892 with the first pass, so the Method resolved there is
                // reused.
                var method = values[-895814892]
                if (method == null) {
                    val first = KeyEvent.normalizeMetaState(0) + 640
                    val second = AndroidCharacter.getMirror('0').code - 3
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val decoderClass = ReflectionCache.loadClass(
                        first,
                        second,
                        (complexToFraction.compareTo(0.0f) + 12841).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(zero.toInt(), zero.toInt(), (zero.toInt() or 0x26).toByte(), name)
                    method = decoderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values.put(-895814892, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Returns false after reporting NULL_CONTEXT when context is null, and true otherwise. The
     * owner must be an instance of the class that declares the resolved `onErrorAcessoBio`,
     * because Method.invoke rejects any other receiver with IllegalArgumentException.
     */
    @JvmStatic
    fun validateContext(context: Context?, owner: LifecycleOwner): Boolean {
        val tick = checkTickEven + 43
        checkTickOdd = tick % 128
        var valid = true
        if (context != null) {
            val next = checkTickEven + 63
            checkTickOdd = next % 128
        } else {
            // The CaptureError entry supplies both the code and the description that are copied
            // into the ErrorBio handed to the listener.
            val error = CaptureError.NULL_CONTEXT
            val bio = ErrorBio(error.code(), error.description())
            try {
                val values = ReflectionCache.values
                // Every validate method uses key -372421977. The first check to fail resolves the
                // listener method, and later checks reuse it whatever class arguments they pass.
                var method = values[-372421977]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    method = (ReflectionCache.loadClass(
                        scrollFriction.compareTo(0.0f) + 71,
                        View.combineMeasuredStates(0, 0).toChar(),
                        1262 - ImageFormat.getBitsPerPixel(0)
                    ) as Class<*>).getMethod("onErrorAcessoBio", ErrorBio::class.java)
                    values.put(-372421977, method)
                }
                (method as Method).invoke(owner, bio)
                // Reached only if the listener call returns normally. If the listener throws, the
                // exception propagates and no Boolean is returned.
                valid = false
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return valid
    }

    /**
     * Returns true only when the Build values pass every marker test. On the first match it
     * reports UNSUPPORTED_DEVICE and returns false. Each marker is decoded just before it is used,
     * so a device that matches early skips the remaining decodes, and every call decodes the
     * markers again instead of keeping the strings.
     */
    @JvmStatic
    fun validateDevice(owner: LifecycleOwner): Boolean {
        val brand = Build.BRAND
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val brandPrefix = arrayOfNulls<Any>(1)
        // A brand match alone does not fail the device. Only a brand prefix match together with a
        // device prefix match jumps to the failure path; a matching brand with a different device
        // goes on to the fingerprint tests.
        decodeBytes(
            (-79 - TextUtils.indexOf("", '0', 0, 0)).toByte(),
            TextUtils.indexOf("", "").toShort(),
            Color.rgb(0, 0, 0) + 1779800628,
            TextUtils.getTrimmedLength("") - 1000327279,
            -84 - packedPositionForChild.compareTo(0L),
            brandPrefix
        )
        // Each Build value is compared against decoded markers; any match fails the check.
        run check@{
            // intern() returns an equal canonical string. startsWith, contains and Kotlin == all
            // compare contents, so interning changes no outcome.
            if (brand.startsWith((brandPrefix[0] as String).intern())) {
                val device = Build.DEVICE
                val devicePrefix = arrayOfNulls<Any>(1)
                decodeBytes(
                    (TextUtils.getCapsMode("", 0, 0) - 78).toByte(),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toShort(),
                    1763023412 - (ViewConfiguration.getScrollBarSize() shr 8),
                    -1000327279 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                    -83 - Color.alpha(0),
                    devicePrefix
                )
                if (device.startsWith((devicePrefix[0] as String).intern())) {
                    return@check
                }
            }
            // From here the values are tested in turn: the fingerprint by prefix, the hardware by
            // substring plus one exact match, then model, manufacturer, product and board by
            // substring.
            val fingerprint = Build.FINGERPRINT
            val uptimeMillis = SystemClock.uptimeMillis()
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val firstFingerprintPrefix = arrayOfNulls<Any>(1)
            decodeBytes(
                (uptimeMillis.compareTo(0L) - 79).toByte(),
                (1 - globalActionKeyTimeout.compareTo(0L)).toShort(),
                TextUtils.getOffsetAfter("", 0) + 1763023412,
                ExpandableListView.getPackedPositionType(0L) - 1000327279,
                -83 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                firstFingerprintPrefix
            )
            if (fingerprint.startsWith((firstFingerprintPrefix[0] as String).intern())) {
                return@check
            }
            val secondFingerprintPrefix = arrayOfNulls<Any>(1)
            decodeChars(
                Gravity.getAbsoluteGravity(0, 0).toChar(),
                7 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                ViewConfiguration.getTouchSlop() shr 8,
                secondFingerprintPrefix
            )
            // This second fingerprint prefix comes from decodeChars instead of decodeBytes; both
            // decoders feed the same kind of test.
            if (fingerprint.startsWith((secondFingerprintPrefix[0] as String).intern())) {
                return@check
            }
            val hardware = Build.HARDWARE
            val firstHardwareMarker = arrayOfNulls<Any>(1)
            decodeBytes(
                ((ViewConfiguration.getTapTimeout() shr 16) + 123).toByte(),
                TextUtils.getOffsetAfter("", 0).toShort(),
                1763023412 - (ViewConfiguration.getPressedStateDuration() shr 16),
                -1017104489 - Color.rgb(0, 0, 0),
                -82 - Gravity.getAbsoluteGravity(0, 0),
                firstHardwareMarker
            )
            // Hardware markers match anywhere in the string, not only at its start.
            if (hardware.contains((firstHardwareMarker[0] as String).intern())) {
                return@check
            }
            val secondHardwareMarker = arrayOfNulls<Any>(1)
            decodeChars(
                (62856 - ImageFormat.getBitsPerPixel(0)).toChar(),
                6 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                7 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                secondHardwareMarker
            )
            if (hardware.contains((secondHardwareMarker[0] as String).intern())) {
                return@check
            }
            val firstTick = checkTickEven + 7
            checkTickOdd = firstTick % 128
            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val hardwareName = arrayOfNulls<Any>(1)
            decodeChars(
                (10492 - convertQuartSecToDecDegrees.compareTo(0.0)).toChar(),
                ImageFormat.getBitsPerPixel(0) + 7,
                13 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                hardwareName
            )
            // The only exact comparison: Kotlin == calls equals, so hardware that merely contains
            // this name passes this test.
            if (hardware == (hardwareName[0] as String).intern()) {
                return@check
            }
            val thirdHardwareMarker = arrayOfNulls<Any>(1)
            decodeChars(
                TextUtils.indexOf("", "", 0).toChar(),
                3 - Color.argb(0, 0, 0, 0),
                MotionEvent.axisFromString("") + 20,
                thirdHardwareMarker
            )
            if (hardware.contains((thirdHardwareMarker[0] as String).intern())) {
                return@check
            }
            val model = Build.MODEL
            val firstModelMarker = arrayOfNulls<Any>(1)
            decodeChars(
                (20938 - KeyEvent.normalizeMetaState(0)).toChar(),
                10 - View.MeasureSpec.getSize(0),
                22 - TextUtils.getOffsetAfter("", 0),
                firstModelMarker
            )
            // There are four model markers, drawn from both decoders, and each is a substring
            // test.
            if (model.contains((firstModelMarker[0] as String).intern())) {
                return@check
            }
            val secondModelMarker = arrayOfNulls<Any>(1)
            decodeChars(
                (Color.red(0) + 25358).toChar(),
                8 - View.resolveSize(0, 0),
                (ViewConfiguration.getJumpTapTimeout() shr 16) + 32,
                secondModelMarker
            )
            if (model.contains((secondModelMarker[0] as String).intern())) {
                return@check
            }
            val thirdModelMarker = arrayOfNulls<Any>(1)
            decodeBytes(
                ((android.os.Process.myTid() shr 22) - 92).toByte(),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort(),
                (ViewConfiguration.getScrollBarSize() shr 8) + 1763023374,
                Color.alpha(0) - 1000327266,
                -66 - TextUtils.lastIndexOf("", '0', 0),
                thirdModelMarker
            )
            if (model.contains((thirdModelMarker[0] as String).intern())) {
                return@check
            }
            val secondTick = checkTickOdd + 125
            checkTickEven = secondTick % 128
            val complexToFloat = TypedValue.complexToFloat(0)
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val fourthModelMarker = arrayOfNulls<Any>(1)
            decodeChars(
                complexToFloat.compareTo(0.0f).toChar(),
                complexToFraction.compareTo(0.0f) + 7,
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 40,
                fourthModelMarker
            )
            if (model.contains((fourthModelMarker[0] as String).intern())) {
                return@check
            }
            val manufacturer = Build.MANUFACTURER
            val manufacturerUptime = SystemClock.uptimeMillis()
            val manufacturerMarker = arrayOfNulls<Any>(1)
            decodeBytes(
                (-76 - manufacturerUptime.compareTo(0L)).toByte(),
                TextUtils.getCapsMode("", 0, 0).toShort(),
                1763023380 - TextUtils.getOffsetBefore("", 0),
                View.resolveSizeAndState(0, 0, 0) - 1000327242,
                Gravity.getAbsoluteGravity(0, 0) - 80,
                manufacturerMarker
            )
            // Manufacturer is tested against a single marker.
            if (manufacturer.contains((manufacturerMarker[0] as String).intern())) {
                return@check
            }
            val thirdTick = checkTickEven + 75
            checkTickOdd = thirdTick % 128
            val product = Build.PRODUCT
            val productActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val pointLength = PointF.length(0.0f, 0.0f)
            val firstProductMarker = arrayOfNulls<Any>(1)
            decodeBytes(
                (-38 - View.resolveSizeAndState(0, 0, 0)).toByte(),
                (1 - productActionKeyTimeout.compareTo(0L)).toShort(),
                pointLength.compareTo(0.0f) + 1763023424,
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 1000327233,
                -80 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                firstProductMarker
            )
            // Product is tested against eight markers, the most of any Build value. Each is
            // decoded only if none of the previous ones matched.
            if (product.contains((firstProductMarker[0] as String).intern())) {
                return@check
            }
            val fourthTick = checkTickEven + 57
            checkTickOdd = fourthTick % 128
            val secondProductMarker = arrayOfNulls<Any>(1)
            decodeChars(
                (20938 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                10 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                22 - Color.blue(0),
                secondProductMarker
            )
            if (product.contains((secondProductMarker[0] as String).intern())) {
                return@check
            }
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val thirdProductMarker = arrayOfNulls<Any>(1)
            decodeChars(
                packedPositionForGroup.compareTo(0L).toChar(),
                Color.rgb(0, 0, 0) + 16777219,
                47 - KeyEvent.normalizeMetaState(0),
                thirdProductMarker
            )
            if (product.contains((thirdProductMarker[0] as String).intern())) {
                return@check
            }
            val productPointLength = PointF.length(0.0f, 0.0f)
            val productQuartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val fourthProductMarker = arrayOfNulls<Any>(1)
            decodeChars(
                (productPointLength.compareTo(0.0f) + 29709).toChar(),
                productQuartSecDegrees.compareTo(0.0) + 7,
                50 - View.MeasureSpec.getSize(0),
                fourthProductMarker
            )
            if (product.contains((fourthProductMarker[0] as String).intern())) {
                return@check
            }
            val fifthTick = checkTickOdd + 101
            checkTickEven = fifthTick % 128
            val productUptime = SystemClock.uptimeMillis()
            val fifthProductMarker = arrayOfNulls<Any>(1)
            decodeBytes(
                (-63 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte(),
                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toShort(),
                1763023428 - productUptime.compareTo(0L),
                -1000327224 - ExpandableListView.getPackedPositionType(0L),
                -83 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                fifthProductMarker
            )
            if (product.contains((fifthProductMarker[0] as String).intern())) {
                return@check
            }
            val maxVolume = AudioTrack.getMaxVolume()
            val sixthProductMarker = arrayOfNulls<Any>(1)
            decodeBytes(
                (maxVolume.compareTo(0.0f) - 8).toByte(),
                TextUtils.getCapsMode("", 0, 0).toShort(),
                1763023409 - MotionEvent.axisFromString(""),
                TextUtils.indexOf("", "", 0) - 1000327218,
                -82 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                sixthProductMarker
            )
            if (product.contains((sixthProductMarker[0] as String).intern())) {
                return@check
            }
            val lastUptime = SystemClock.uptimeMillis()
            val seventhProductMarker = arrayOfNulls<Any>(1)
            decodeBytes(
                (-2 - Color.argb(0, 0, 0, 0)).toByte(),
                View.getDefaultSize(0, 0).toShort(),
                Drawable.resolveOpacity(0, 0) + 1763023424,
                -1000327212 - TextUtils.lastIndexOf("", '0', 0, 0),
                -80 - lastUptime.compareTo(0L),
                seventhProductMarker
            )
            if (product.contains((seventhProductMarker[0] as String).intern())) {
                return@check
            }
            val sixthTick = checkTickOdd + 33
            checkTickEven = sixthTick % 128
            val eighthProductMarker = arrayOfNulls<Any>(1)
            decodeChars(
                (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                3 - Drawable.resolveOpacity(0, 0),
                ExpandableListView.getPackedPositionGroup(0L) + 19,
                eighthProductMarker
            )
            if (product.contains((eighthProductMarker[0] as String).intern())) {
                return@check
            }
            val seventhTick = checkTickOdd + 125
            checkTickEven = seventhTick % 128
            val board = Build.BOARD
            val boardPackedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val boardMarker = arrayOfNulls<Any>(1)
            decodeChars(
                boardPackedPosition.compareTo(0L).toChar(),
                2 - TextUtils.indexOf("", '0', 0),
                Color.alpha(0) + 19,
                boardMarker
            )
            // Board is tested against a single substring marker; a match fails the device like
            // every earlier test.
            if (board.contains((boardMarker[0] as String).intern())) {
                return@check
            }
            val bootloader = Build.BOOTLOADER
            val bootloaderPackedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val bootloaderMarker = arrayOfNulls<Any>(1)
            decodeChars(
                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                TextUtils.indexOf("", "") + 3,
                18 - bootloaderPackedPosition.compareTo(0L),
                bootloaderMarker
            )
            // The last test inverts the pattern. A bootloader that does not contain the marker
            // ends with true, while a match falls out of run into the failure path below.
            if (!bootloader.contains((bootloaderMarker[0] as String).intern())) {
                return true
            }
        }
        // Reached by any return@check or by a bootloader match. The listener is resolved through
        // the same shared cache key as in the other checks.
        val error = CaptureError.UNSUPPORTED_DEVICE
        val bio = ErrorBio(error.code(), error.description())
        try {
            val values = ReflectionCache.values
            var method = values[-372421977]
            if (method == null) {
                method = (ReflectionCache.loadClass(
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 72,
                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                    1263 - (ViewConfiguration.getTouchSlop() shr 8)
                ) as Class<*>).getMethod("onErrorAcessoBio", ErrorBio::class.java)
                values.put(-372421977, method)
            }
            (method as Method).invoke(owner, bio)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val tick = checkTickEven + 93
        checkTickOdd = tick % 128
        return false
    }

    /**
     * Reports UNSUPPORTED_SDK and returns false when the running API level is below 21. For
     * example, SDK_INT 19 fails, while 21 or higher returns true.
     */
    @JvmStatic
    fun validateSdkVersion(owner: LifecycleOwner): Boolean {
        val tick = checkTickOdd + 85
        checkTickEven = tick % 128
        val sdkInt = Build.VERSION.SDK_INT
        var supported = true
        if (sdkInt < 21) {
            val error = CaptureError.UNSUPPORTED_SDK
            val bio = ErrorBio(error.code(), error.description())
            try {
                val values = ReflectionCache.values
                var method = values[-372421977]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        ExpandableListView.getPackedPositionGroup(0L) + 72,
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                        Color.alpha(0) + 1263
                    ) as Class<*>).getMethod("onErrorAcessoBio", ErrorBio::class.java)
                    values.put(-372421977, method)
                }
                (method as Method).invoke(owner, bio)
                supported = false
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val next = checkTickOdd + 107
        checkTickEven = next % 128
        return supported
    }

    /**
     * Sets the keys and tables read by decodeBytes and decodeChars. init calls it after
     * initNameTable; calling it again resets them to the same values and leaves shortTable as it
     * is.
     */
    @JvmStatic
    internal fun initKeys() {
        indexKey = -55776715
        lengthKey = -952950272
        outputKey = 1373193321
        byteTable = byteArrayOf()
        charTable = charArrayOf()
        charKey = 3728774838609194894L
    }

    /**
     * Fails with NULL_SELFIE_CALLBACK only when selfie is null; a non-null callback is not
     * inspected further.
     */
    @JvmStatic
    fun validateSelfieCallback(selfie: iAcessoBioSelfie?, owner: LifecycleOwner): Boolean {
        var valid = true
        if (selfie == null) {
            val error = CaptureError.NULL_SELFIE_CALLBACK
            val bio = ErrorBio(error.code(), error.description())
            try {
                val values = ReflectionCache.values
                var method = values[-372421977]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0) + 73,
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        View.combineMeasuredStates(0, 0) + 1263
                    ) as Class<*>).getMethod("onErrorAcessoBio", ErrorBio::class.java)
                    values.put(-372421977, method)
                }
                (method as Method).invoke(owner, bio)
                valid = false
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            val tick = checkTickOdd + 115
            checkTickEven = tick % 128
        }
        val next = checkTickEven + 103
        checkTickOdd = next % 128
        return valid
    }

    /**
     * Packs document and owner into an array and forwards them to checkDocumentCallback, together
     * with two fixed seeds and the current time cut to 32 bits. The boxed result is cast back to
     * Boolean.
     */
    @JvmStatic
    fun validateDocumentCallback(document: iAcessoBioDocument?, owner: LifecycleOwner): Boolean {
        return checkDocumentCallback(
            arrayOf<Any?>(document, owner),
            -527953421,
            527953421,
            System.currentTimeMillis().toInt()
        ) as Boolean
    }

    /**
     * args must hold the document callback at index 0 and a non-null owner at index 1; a null
     * owner throws NullPointerException at the !! before any check runs. Returns a boxed Boolean:
     * false after reporting NULL_DOCUMENT_CALLBACK for a null document, and true otherwise.
     */
    @JvmStatic
    fun checkDocumentCallback(args: Array<Any?>, seed: Int, negatedSeed: Int, timestamp: Int): Any {
        var valid = false
        // A non-null value at index 0 that is not an iAcessoBioDocument fails this cast with
        // ClassCastException.
        val document = args[0] as iAcessoBioDocument?
        val owner = args[1]!!
        val tick = checkTickOdd + 53
        checkTickEven = tick % 128
        if (document == null) {
            val error = CaptureError.NULL_DOCUMENT_CALLBACK
            val bio = ErrorBio(error.code(), error.description())
            try {
                val values = ReflectionCache.values
                var method = values[-372421977]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        72 - (android.os.Process.myPid() shr 22),
                        View.resolveSizeAndState(0, 0, 0).toChar(),
                        1263 - TextUtils.indexOf("", "", 0)
                    ) as Class<*>).getMethod("onErrorAcessoBio", ErrorBio::class.java)
                    values.put(-372421977, method)
                }
                (method as Method).invoke(owner, bio)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            valid = true
        }
        val next = checkTickEven + 35
        checkTickOdd = next % 128
        return valid
    }

    /**
     * Decodes a permission name and passes it to ContextCompat.checkSelfPermission. Any result
     * other than PackageManager.PERMISSION_GRANTED, which is 0, reports PERMISSION_DENIED and
     * returns false.
     */
    @JvmStatic
    fun validatePermission(context: Context, owner: LifecycleOwner): Boolean {
        val tick = checkTickOdd + 49
        checkTickEven = tick % 128
        var granted = false
        val permission = arrayOfNulls<Any>(1)
        decodeBytes(
            (ImageFormat.getBitsPerPixel(0) - 15).toByte(),
            View.combineMeasuredStates(0, 0).toShort(),
            View.MeasureSpec.makeMeasureSpec(0, 0) + 1763023406,
            (ViewConfiguration.getPressedStateDuration() shr 16) - 1000327203,
            -66 - TextUtils.lastIndexOf("", '0', 0),
            permission
        )
        if (ContextCompat.checkSelfPermission(context, (permission[0] as String).intern()) != 0) {
            val error = CaptureError.PERMISSION_DENIED
            val bio = ErrorBio(error.code(), error.description())
            try {
                val values = ReflectionCache.values
                var method = values[-372421977]
                if (method == null) {
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    method = (ReflectionCache.loadClass(
                        currentThreadTimeMillis.compareTo(-1L) + 71,
                        (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                        1263 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>).getMethod("onErrorAcessoBio", ErrorBio::class.java)
                    values.put(-372421977, method)
                }
                (method as Method).invoke(owner, bio)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            val next = checkTickEven + 7
            checkTickOdd = next % 128
            granted = true
        }
        val last = checkTickEven + 105
        checkTickOdd = last % 128
        return granted
    }

    /**
     * Builds a name of 1 - 2 * first bytes into out[0]. The first byte is base + 66, and each
     * later byte adds the next nameTable entry to the running value, starting at index 4 - 3 *
     * second. Every call site passes 0 for first and second, so size is 1: with the table set, the
     * loop stores one byte and returns before reading the table.
     */
    private fun decodeMethodName(first: Int, second: Int, base: Byte, out: Array<Any?>) {
        var value = base + 66
        val size = 1 - first * 2
        val table = nameTable
        var position = 4 - second * 3
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        if (table == null) {
            val step = position
            index = 0
            position++
            value += step
        } else {
            index = 0
        }
        while (true) {
            // toByte keeps the low 8 bits of the running Int value.
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 maps each byte to the char of the same unsigned value, so a running
                // value of 136 that wrapped to byte -120 comes back as char 136.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            val next = table!![position]
            position++
            value += next
        }
    }

    /**
     * Assigns the table read by decodeMethodName, along with its seed. init calls this first,
     * before initKeys.
     */
    @JvmStatic
    internal fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableSeed = 60
    }
}
