/*
 * Provides display-density conversions between dp and px, a context rebuilt for a chosen locale,
 * Base64 decoding, whole-string regex matching and a routine that decodes Base64 text and strips a
 * prefix and suffix produced at runtime. That prefix and suffix come from decryptChars, which runs
 * each character through methods found by reflection, caches them in ReflectionCache.values, and
 * gets their names from buildString reading stringData. Integer dp conversion takes an indirect
 * path: getDpToPxInt packs its arguments into an array for dispatch, which unpacks them in
 * dpToPxInt and truncates getDpToPx's result.
 */
@file:JvmName("Utils")

package io.unico.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Locale
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

// Lookup table for the generated method names
private var stringData: ByteArray? = ByteArray(0)

/**
 * Passed as the second argument to the reflective per-character transform, so every character of
 * every call is transformed with this same value.
 */
private var keyValue: Int = -789469527

// Decodes an encoded string: shifts each char, transforms it through a reflectively loaded
// method, then optionally rotates and reverses the result.
private fun decryptChars(reverse: Boolean, shift: Int, text: String?, offset: Int, length: Int, out: Array<Any?>) {
    val chars: CharArray? = text?.toCharArray()
    val ems = CipherState()
    var cs = CharArray(length)
    ems.index = 0
    while (ems.index < length) {
        val index = ems.index
        ems.position = chars!![index].code
        cs[index] = (offset + ems.position).toChar()
        val c = cs[index]
        val methodCache = ReflectionCache.values
        val charValue: Char
        try {
            // Looked up once by integer key and stored in the shared cache, so later characters
            // and calls skip the class load and getMethod.
            var transform = methodCache.get(1226702474)
            if (transform == null) {
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val loaderClass = ReflectionCache.loadClass(
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1252,
                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                    35 - TextUtils.lastIndexOf("", '0', 0)
                ) as Class<*>
                val first = (stringData!![1] - 1).toByte()
                val second = (first - 1).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                buildString(first.toInt(), second, second.toInt(), nameOut)
                transform = loaderClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methodCache.put(1226702474, transform)
            }
            charValue = (transform as Method).invoke(null, c.code, keyValue) as Char
        } catch (e: Throwable) {
            // Reflection wraps the callee's exception in an InvocationTargetException, so the
            // cause is rethrown to surface the real failure.
            throw e.cause ?: e
        }
        cs[index] = charValue
        try {
            var advance = methodCache.get(76565688)
            if (advance == null) {
                val maxVolume = AudioTrack.getMaxVolume()
                val uptime = SystemClock.uptimeMillis()
                val loaderClass = ReflectionCache.loadClass(
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1211,
                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                    uptime.compareTo(0L) + 40
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                buildString(0, 0.toByte(), 0, nameOut)
                advance = loaderClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                methodCache.put(76565688, advance)
            }
            (advance as Method).invoke(null, ems, ems)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // Rotates left by shift, for example length 5, shift 2: "abcde" becomes "cdeab". A shift
    // larger than length makes arraycopy throw IndexOutOfBoundsException.
    if (shift > 0) {
        ems.shift = shift
        val newChars = CharArray(length)
        System.arraycopy(cs, 0, newChars, 0, length)
        System.arraycopy(newChars, 0, cs, length - ems.shift, ems.shift)
        System.arraycopy(newChars, ems.shift, cs, 0, length - ems.shift)
    }
    // Builds the reversed copy in a separate array so characters are not overwritten while still
    // being read.
    if (reverse) {
        val newChars = CharArray(length)
        ems.index = 0
        while (ems.index < length) {
            val index = ems.index
            newChars[index] = cs[length - index - 1]
            try {
                val methodCache = ReflectionCache.values
                var advance = methodCache.get(76565688)
                if (advance == null) {
                    val loaderClass = ReflectionCache.loadClass(
                        ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1212,
                        View.MeasureSpec.getMode(0).toChar(),
                        ExpandableListView.getPackedPositionGroup(0L) + 41
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    buildString(0, 0.toByte(), 0, nameOut)
                    advance = loaderClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(76565688, advance)
                }
                (advance as Method).invoke(null, ems, ems)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        cs = newChars
    }
    out[0] = String(cs)
}

/**
 * The three integer parameters are ignored, and only args reaches dpToPxInt.
 */
fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
    return dpToPxInt(args)
}

private fun decodeText(text: String): String {
    return String(decodeBase64(text), Charsets.UTF_8)
}

/**
 * Multiplies by density without rounding, for example density 2.0 and 16 gives 32.0.
 */
fun getDpToPx(fontSize: Int, context: Context): Float {
    return context.resources.displayMetrics.density * fontSize
}

@SuppressLint("AppBundleLocaleChanges")
fun withLocale(context: Context, locale: Locale?): Context {
    // A null locale returns the same context object unchanged.
    if (locale == null) {
        return context
    }
    // Copying the configuration leaves the original context's resources untouched, and only the
    // returned context uses the new locale.
    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(locale)
    return context.createConfigurationContext(configuration)
}

/**
 * Expects args[0] to be a Number and args[1] a Context, otherwise a ClassCastException is thrown.
 * toInt truncates: density 1.5 and 3 dp gives 4.5, returned as 4.
 */
private fun dpToPxInt(args: Array<Any?>): Any {
    val dp = (args[0] as Number).toInt()
    val context = args[1] as Context
    return getDpToPx(dp, context).toInt()
}

fun getDpToPxFloat(dp: Float, context: Context): Float {
    return context.resources.displayMetrics.density * dp
}

fun String.decodeSurrounded(): String {
    // trimEnd with an empty character set removes nothing, so trimmed is exactly the UTF-8 decoded
    // text.
    val trimmed = decodeText(this).trimEnd(*charArrayOf())
    val prefixOut = arrayOfNulls<Any>(1)
    decryptChars(
        false,
        25 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
        "",
        244 - MotionEvent.axisFromString(""),
        27 - KeyEvent.getDeadChar(0, 0),
        prefixOut
    )
    val prefix = (prefixOut[0] as String).intern()
    val suffixOut = arrayOfNulls<Any>(1)
    decryptChars(
        true,
        KeyEvent.getModifierMetaStateMask().toByte() + 25,
        "",
        244 - (ViewConfiguration.getEdgeSlop() shr 16),
        25 - KeyEvent.getDeadChar(0, 0),
        suffixOut
    )
    // removeSurrounding strips only when the text both starts with the prefix and ends with the
    // suffix, otherwise it returns the text as is.
    return trimmed.removeSurrounding(prefix, (suffixOut[0] as String).intern())
}

fun decodeBase64(text: String): ByteArray {
    // Flag 0 is Base64.DEFAULT, and malformed input makes Base64.decode throw
    // IllegalArgumentException.
    return Base64.decode(text, 0)
}

fun getDpToPxInt(dp: Int, context: Context): Int {
    // The literal numbers go to parameters that dispatch ignores, so the result is just truncated
    // getDpToPx.
    return dispatch(arrayOf(dp, context), -1561854932, 1561854932, dp) as Int
}

fun getPxToDp(px: Int, context: Context): Float {
    // Divides by density, for example 30 px at density 2.0 gives 15.0.
    return px / context.resources.displayMetrics.density
}

fun matchesRegex(regex: Regex, input: CharSequence): Boolean {
    // Regex.matches requires the entire input to match, not just a substring.
    return regex.matches(input)
}

// Builds a generated name from the lookup table
private fun buildString(base: Int, step: Byte, count: Int, out: Array<Any?>) {
    var idx = 3 - count * 3
    val bs = stringData
    val limit = 1 - step * 3
    var acc = base * 52 + 66
    val bs1 = ByteArray(limit)
    val last = limit - 1
    var pos = 0
    if (bs == null) {
        acc += idx
    }
    while (true) {
        idx++
        bs1[pos] = acc.toByte()
        if (pos == last) {
            // The hibyte-0 String constructor maps each byte to the char 0 to 255 with the same
            // unsigned value, so sums past 255 keep only their low 8 bits.
            out[0] = java.lang.String(bs1, 0)
            return
        }
        val b1 = bs!![idx]
        pos++
        acc += b1
    }
}
