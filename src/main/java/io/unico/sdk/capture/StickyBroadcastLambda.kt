/*
 * Supplies a removeStickyBroadcast value as a zero-argument function: invoke calls
 * stickyBroadcast, which asks ServiceLocator for a peekWallpaper and converts it with
 * checkCallingUriPermission. When the locator returns null, stickyBroadcast joins the class's
 * simple name with text from decryptString and throws NotImplementedError. decryptString passes
 * each character through two static methods that it finds by reflection and caches in
 * ReflectionCache.values, and decodeString supplies their names. The init block fills
 * encodedBytes, keyMask and keyInt, which these helpers read, so it must run before them.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal object StickyBroadcastLambda : Lambda<Any>(0), Function0<Any> {
    /**
     * Only stateB's parity steers invoke; stateA just receives values reduced modulo 128.
     */
    private var stateA: Int = 0

    private var stateB: Int = 0

    private var keyMask: Int = 0

    private var keyInt: Int = 0

    private var counterA: Int = 0

    private var counterB: Int = 0

    /**
     * initKeys sets this to an empty, non-null array, so decodeString works only when it never has
     * to index into it.
     */
    private var encodedBytes: ByteArray? = null

    override fun invoke(): Any {
        // init sets stateB to 1 and nothing here changes it, so 1+67 = 68 and 1+17 = 18 are both
        // even, and invoke returns the stickyBroadcast result without entering either branch.
        stateA = (stateB + 67) % 128
        val broadcast = stickyBroadcast()
        if ((stateB + 67) % 2 != 0) {
            60 / 0
        }
        stateA = (stateB + 17) % 128
        if ((stateB + 17) % 2 != 0) {
            throw NullPointerException()
        }
        return broadcast
    }

    /**
     * This runs after the property initializers above, so these are the values the helpers see.
     */
    init {
        StickyBroadcastLambda.initKeys()
        StickyBroadcastLambda.counterA = 0
        StickyBroadcastLambda.counterB = 1
        StickyBroadcastLambda.stateA = 0
        StickyBroadcastLambda.stateB = 1
        initKeyInt()
        StickyBroadcastLambda.stateA = (StickyBroadcastLambda.stateB + 45) % 128
    }

    private fun decodeString(
        i1: Short,
        i2: Byte,
        i3: Int,
        os: Array<Any?>
    ) {
        // The output has i1*3+1 bytes, and each byte after the first is the previous one minus the
        // next bb entry, starting at i2+5 because i4 is incremented before it is read. Every
        // caller passes i1 = 0, which gives i5 = 1, so one byte is stored and the loop breaks
        // before bb is touched.
        var value = i3 * 2 + 112
        val bb = encodedBytes
        val i5 = i1 * 3 + 1
        var i4 = i2 + 4
        val wrk = ByteArray(i5)
        var i6 = 0
        if (bb == null) {
            value -= i4
        }
        while (true) {
            i4++
            val i7 = i6 + 1
            wrk[i6] = value.toByte()
            if (i7 == i5) {
                break
            }
            i6 = i7
            value -= bb!![i4]
        }
        // each byte becomes one char with a zero high byte
        os[0] = String(CharArray(wrk.size) { (wrk[it].toInt() and 0xff).toChar() })
    }

    private fun initKeys() {
        encodedBytes = ByteArray(0)
        keyMask = 22
    }

    private fun decryptString(
        count: Int,
        i: Int,
        b: Boolean,
        s: String,
        conversionType: Int,
        os: Array<Any?>
    ) {
        // Each payload char is shifted by conversionType, mapped with keyInt through a static
        // two-int method, and imp is then handed to a second static method; afterwards the buffer
        // may be rotated and reversed. s must hold at least i chars.
        counterB = (counterA + 91) % 128
        val payload = s.toCharArray()
        val imp = UnicoSecuritySDK11()
        var arr = CharArray(i)
        imp.index = 0
        while (imp.index < i) {
            val i2 = imp.index
            counterA = (counterB + 47) % 128
            imp.last = payload[i2]
            arr[i2] = (conversionType + imp.last.code).toChar()
            val temp = arr[i2]
            val key = keyInt
            val charValue = try {
                // The Method is resolved once, from the class returned by
                // ReflectionCache.loadClass and a name from decodeString, and later chars reuse it
                // from this cache key.
                var method = ReflectionCache.values[-1726857978]
                if (method == null) {
                    val c1 = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "", 0, 0) + 1502,
                        61 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        (View.MeasureSpec.getSize(0) + 12645).toChar()
                    ) as Class<*>
                    val b0 = 0.toByte()
                    val b1 = (b0 - 1).toByte()
                    val cp = arrayOfNulls<Any>(1)
                    decodeString(b0.toShort(), b1, (-b1).toByte().toInt(), cp)
                    method = c1.getMethod(
                        cp[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ReflectionCache.values[-1726857978] = method
                }
                (method as Method).invoke(null, temp.code, key) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps thrown exceptions in InvocationTargetException, so
                // rethrowing the cause brings out the real exception; e is the fallback when there
                // is no cause.
                throw e.cause ?: e
            }
            arr[i2] = charValue
            try {
                var method = ReflectionCache.values[2137376619]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val c1 = ReflectionCache.loadClass(
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 2893,
                        39 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                        (View.combineMeasuredStates(0, 0) + 6952).toChar()
                    ) as Class<*>
                    val b0 = 0.toByte()
                    val b1 = (b0 - 1).toByte()
                    val cp = arrayOfNulls<Any>(1)
                    decodeString(b0.toShort(), b1, (b1 + 1).toByte().toInt(), cp)
                    method = c1.getMethod(cp[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.values[2137376619] = method
                }
                (method as Method).invoke(null, imp, imp)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // This rotates left by count, e.g. i = 4 and count = 1 turn abcd into bcda; count must not
        // exceed i, or the copies go out of range.
        if (count > 0) {
            imp.shift = count
            val check = CharArray(i)
            System.arraycopy(arr, 0, check, 0, i)
            System.arraycopy(check, 0, arr, i - imp.shift, imp.shift)
            System.arraycopy(check, imp.shift, arr, 0, i - imp.shift)
        }
        // check takes arr in reverse order (arr[i - 1 - index]) and then replaces it.
        if (b) {
            val check = CharArray(i)
            imp.index = 0
            while (imp.index < i) {
                check[imp.index] = arr[i - imp.index - 1]
                try {
                    var method = ReflectionCache.values[2137376619]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val c1 = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 2894,
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 38,
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 6952).toChar()
                        ) as Class<*>
                        val b0 = 0.toByte()
                        val b1 = (b0 - 1).toByte()
                        val cp = arrayOfNulls<Any>(1)
                        decodeString(b0.toShort(), b1, (b1 + 1).toByte().toInt(), cp)
                        method = c1.getMethod(cp[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.values[2137376619] = method
                    }
                    (method as Method).invoke(null, imp, imp)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            arr = check
        }
        val result = String(arr)
        counterA = (counterB + 49) % 128
        os[0] = result
    }

    private fun initKeyInt() {
        keyInt = -678669937
    }

    /**
     * A non-null result from the locator is cast and converted; null leads to the throw below
     * instead of a return.
     */
    fun stickyBroadcast(): removeStickyBroadcast {
        val type = ServiceLocator.resolve(
            Reflection.getOrCreateKotlinClass(peekWallpaper::class.java)
        )
        if (type != null) return checkCallingUriPermission(type as peekWallpaper)
        val simpleName = Reflection.getOrCreateKotlinClass(peekWallpaper::class.java).simpleName
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The sign of the zoom-controls timeout is added to 27, so a positive timeout gives 28;
        // length adds the sign of the maximum AudioTrack volume to 27 in the same way.
        val count = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 27
        val maxVolume = AudioTrack.getMaxVolume()
        val length = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 27
        // Any key-repeat delay below 65536 shifts to 0, which leaves 182.
        val conversionType = 182 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val os = arrayOfNulls<Any>(1)
        decryptString(count, length, true, "", conversionType, os)
        throw NotImplementedError(simpleName + (os[0] as String).intern())
    }
}
