/*
 * Adds a fixed set of identifying headers to each outgoing OkHttp request, then passes the
 * rewritten request down the chain. intercept gathers the version name and code, the device locale
 * and the package name. It copies the request, attaches those values plus a fresh random UUID, and
 * calls chain.proceed. Every header name and every fixed value is produced at call time by
 * keyedText or blockText, which run decodeKeyed or decodeBlocks. Those decoders find helper
 * methods by reflection, cache them in ReflectionCache.values and build their names with
 * methodName, all using companion state shared by every instance.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Adds client, platform, version, locale, package name and a random UUID headers to every request.
 * Header names and fixed values are kept encrypted and decoded at runtime.
 */
class HeadersInterceptor(
    private val context: Context?,
) : Interceptor {

    /**
     * Headers are always added in the same order: platform, OS release, version, language,
     * package, four more decoded pairs, the package name again and a request UUID. addHeader
     * appends rather than replaces, so a header of the same name already on the incoming request
     * stays alongside the new one.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // A custom version name is only used when it differs from the built-in default
        val customName = ClientInfo.customVersionName()
        // An empty custom name is rejected before any decoding runs, so the comparison text is
        // decoded only when there is something to compare.
        val useCustom = if (customName.length > 0) {
            if (customName != keyedText("", TextUtils.lastIndexOf("", '0', 0) + 1)) {
                val step = requestStep + 99
                requestCounter = step % 128
                true
            } else {
                false
            }
        } else {
            false
        }
        var versionName: String? = if (useCustom) {
            val step = requestCounter + 107
            requestStep = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            customName
        } else {
            null
        }
        // Fallback order is custom name, then ClientInfo.versionName() if non-empty, then a
        // decoded default, so versionName is never null by the time it reaches the header.
        if (versionName == null) {
            versionName = ClientInfo.versionName().takeIf { it.isNotEmpty() }
            if (versionName == null) {
                versionName = keyedText("", ViewConfiguration.getKeyRepeatTimeout() shr 16)
                val step = requestStep + 27
                requestCounter = step % 128
            }
        }

        // takeIf turns an empty code into null, so the elvis operator falls back to a decoded
        // default instead of sending an empty code.
        val versionCode = ClientInfo.versionCode().takeIf { it.isNotEmpty() }
            ?: keyedText("", 48 - AndroidCharacter.getMirror('0').code)

        // request locale (modern or legacy)
        val resources = context?.resources
        val locale: Locale? = if (resources != null) {
            val step = requestCounter + 125
            requestStep = step % 128
            if (step % 2 == 0) {
                resources.configuration
                throw NullPointerException()
            }
            // A null configuration also yields a null locale. On API 24 and above only the first
            // entry of the locale list is used.
            resources.configuration?.let { config ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    config.locales.get(0)
                else
                    config.locale
            }
        } else {
            null
        }

        // newBuilder copies the incoming request. addHeader returns the same builder, so each
        // with-prefixed value names one builder at successive steps.
        val requestBuilder = chain.request().newBuilder()
        val platformHeader = keyedText("", ViewConfiguration.getScrollDefaultDelay() shr 16)
        val withPlatform = requestBuilder.addHeader(
            platformHeader,
            blockText("", PointF.length(0.0f, 0.0f).compareTo(0.0f) + 7)
        )
        val withOsVersion = withPlatform.addHeader(
            keyedText("", ViewConfiguration.getLongPressTimeout() shr 16),
            Build.VERSION.RELEASE
        )
        // The version value joins name and code with a single space. For example, name 2.1 and
        // code 40 give "2.1 40".
        val withVersion = withOsVersion.addHeader(
            keyedText("", -16777216 - Color.rgb(0, 0, 0)),
            "$versionName $versionCode"
        )

        val languageHeader = keyedText("", ViewConfiguration.getEdgeSlop() shr 16)
        // With no context, resources or locale the language header is still sent, with an empty
        // value, so every request carries the same set of header names.
        val language: String? = if (locale == null) {
            null
        } else {
            val step = requestCounter + 39
            requestStep = step % 128
            val value = locale.language
            val nextStep = requestCounter + 17
            requestStep = nextStep % 128
            value
        }
        val withLanguage = withVersion.addHeader(languageHeader, language ?: "")

        val packageHeader = keyedText("", -1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L))
        // The package name falls back to an empty string when the interceptor was built with a
        // null context.
        val withPackage = withLanguage.addHeader(packageHeader, context?.packageName ?: "")

        val fourthHeader = blockText("", 19 - android.os.Process.getElapsedCpuTime().compareTo(0L))
        // Both this name and its value are decoded constants; no runtime data goes into the next
        // four headers.
        val withFourth = withPackage.addHeader(fourthHeader, blockText("", 5 - TextUtils.getOffsetAfter("", 0)))

        val fifthHeader = blockText("", TypedValue.complexToFloat(0).compareTo(0.0f) + 16)
        val withFifth = withFourth.addHeader(fifthHeader, keyedText("", View.MeasureSpec.getSize(0)))

        val sixthHeader = blockText("", 20 - (ViewConfiguration.getMinimumFlingVelocity() shr 16))
        val withSixth = withFifth.addHeader(
            sixthHeader,
            blockText("", ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 4)
        )

        // The sixth and seventh headers decode their values from identical arguments, so both
        // calls go through the same decoding path.
        val seventhHeader = blockText("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 22)
        val withSeventh = withSixth.addHeader(
            seventhHeader,
            blockText("", ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 4)
        )

        val eighthHeader = keyedText("", ViewConfiguration.getWindowTouchSlop() shr 8)
        val withEighth = withSeventh.addHeader(eighthHeader, keyedText("", TextUtils.lastIndexOf("", '0', 0, 0) + 1))

        val secondPackageHeader = keyedText("", KeyEvent.normalizeMetaState(0))
        // Same empty-string fallback as the earlier package header, written as an explicit null
        // check. The name is read from context again rather than reused.
        var packageName: String? = context?.packageName
        if (packageName == null) {
            val step = requestCounter + 7
            requestStep = step % 128
            packageName = ""
        }
        val withSecondPackage = withEighth.addHeader(secondPackageHeader, packageName)

        // randomUUID gives each request its own version-4 UUID, so this is the only header whose
        // value changes between otherwise identical calls.
        val request = withSecondPackage.addHeader(
            keyedText("", 1 - SystemClock.uptimeMillis().compareTo(0L)),
            UUID.randomUUID().toString()
        ).build()

        // The downstream response is returned unchanged; no response headers are read.
        return chain.proceed(request)
    }

    /**
     * Holds the decoding keys and counters for all instances. The decoders read the keys but never
     * reassign them.
     */
    companion object {
        // Source bytes for the single-letter method names resolved through reflection
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0

        /**
         * Companion initializers run in textual order, so this runs after nameTable and
         * nameTableSeed get their defaults. If it were moved above them, their initializers would
         * overwrite what initNameTable sets.
         */
        init {
            initNameTable()
        }

        private var decodeCounter = 0
        private var decodeStep = 1
        /**
         * Every assignment to these four counters takes a value modulo 128, so they stay in
         * 0..127. None of them feeds a header value or a decoded character.
         */
        private var requestCounter = 0
        private var requestStep = 1
        /**
         * decodeKeyed XORs this with a constant before the permutation, but passes the raw value
         * as the third argument of each per-character reflected call.
         */
        private var streamKey = 1822891928522430418L
        /**
         * The two round keys are the last argument of the round function. The two masks are XORed
         * with a constant and added into each round's mixed value.
         */
        private var firstRoundKey = '\uc6b2'
        private var firstRoundMask = '\uc1c1'
        private var secondRoundMask = '\uae9e'
        private var secondRoundKey = '\u3ea9'

        /**
         * Reads the decoder's single output slot and interns it, so equal decoded names share one
         * String instance. Each call decodes again; decoded text is not cached.
         */
        private fun keyedText(data: String?, seed: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeKeyed(data, seed, out)
            return (out[0] as String).intern()
        }

        /**
         * length must not exceed the input size, because the decoder builds its result with
         * String(result, 0, length).
         */
        private fun blockText(data: String?, length: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeBlocks(data, length, out)
            return (out[0] as String).intern()
        }

        // Decodes a keyed stream; the first four chars of the expanded buffer are a header and are skipped.
        private fun decodeKeyed(data: String?, seed: Int, out: Array<Any?>) {
            val step = decodeCounter + 77
            var parity = step % 128
            decodeStep = parity
            if (step % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 0 / 0
            }
            var chars: CharArray? = null
            if (data != null) {
                parity += 89
                decodeCounter = parity % 128
                chars = data.toCharArray()
            }
            val cursor = CipherState()
            // The permuted buffer needs at least four chars. The first four act as a repeating key
            // and are dropped from the output.
            val decoded = SymbolPermutation.permute(streamKey xor 0xEC01BC6F85F517FCuL.toLong(), chars, seed)
            cursor.index = 4
            var failure: Throwable? = null
            while (true) {
                val index = cursor.index
                if (index >= decoded.size) {
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                val next = decodeCounter + 67
                decodeStep = next % 128
                val offset = index - 4
                cursor.offset = offset
                // Each character is XORed with one of the four leading characters in turn. For
                // example, index 6 mixes with decoded[2] and gets offset 2.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val key = streamKey
                val value = try {
                    val args = arrayOf<Any?>(mixed, offset.toLong(), key)
                    val cache = ReflectionCache.values
                    // Cache keys are fixed ints. The first lookup loads the class and builds the
                    // method name; later calls reuse the cached Method, invoked statically with
                    // three long arguments.
                    var method = cache[-1093063484]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1827 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (TextUtils.indexOf("", '0') + 48910).toChar(),
                            Color.argb(0, 0, 0, 0) + 40
                        ) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        methodName(zero, zero, zero.toInt() or 7, names)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(names[0] as String, longType, longType, longType)
                        cache.put(-1093063484, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                // The result overwrites the character in place, and the final string is read from
                // this same buffer.
                decoded[index] = value
                try {
                    // This reflected call is the only step that can change cursor.index. The loop
                    // depends on it moving forward, or the same index would be processed again.
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.values
                    var method = cache[-171301195]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2599 - View.resolveSize(0, 0),
                            (3353 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                            40 - ExpandableListView.getPackedPositionChild(0L)
                        ) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        methodName(zero, zero, zero.toInt() or 8, names)
                        method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(-171301195, method)
                    }
                    (method as Method).invoke(null, *args)
                    continue
                } catch (e: Throwable) {
                    failure = e
                }
                break
            }
            // Method.invoke wraps exceptions from the called method in InvocationTargetException.
            // Rethrowing the cause surfaces the original error, while lookup errors without a
            // cause propagate as they are.
            val error = failure!!
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        // Decodes char pairs with 16 Feistel-like rounds; each round step is resolved through reflection.
        private fun decodeBlocks(data: String?, length: Int, out: Array<Any?>) {
            // data must be non-null and of even length. Each pass reads two chars, so an odd
            // length would read past the end.
            val chars = data?.toCharArray()
            val cursor = CipherState()
            val result = CharArray(chars!!.size)
            cursor.position = 0
            val pair = CharArray(2)
            val step = decodeCounter + 65
            decodeStep = step % 128
            outer@ while (true) {
                val position = cursor.position
                if (position >= chars.size) {
                    break
                }
                pair[0] = chars[position]
                pair[1] = chars[position + 1]
                // sum is an Int that starts at 58224 and drops by 40503 per round: 17721 after
                // round one, -22782 after round two, and so on through 16 rounds.
                var sum = 58224
                var round = 0
                var failure: Throwable? = null
                while (true) {
                    if (round < 16) {
                        val second = pair[1]
                        // The left char plus sum is XORed with the left char shifted left by four
                        // plus the masked key. That mix, the right char, the left char shifted
                        // right by five and the round key feed the reflected function, whose Char
                        // result replaces the right half.
                        val firstMixed = (pair[0].code + sum) xor
                                ((pair[0].code shl 4) +
                                        (firstRoundMask.code.toLong() xor 0x2b736ea5061f95fcL).toInt().toChar().code)
                        val firstShifted = pair[0].code ushr 5
                        val firstKey = firstRoundKey
                        val firstValue = try {
                            val args = arrayOf<Any?>(second.code, firstMixed, firstShifted, firstKey.code)
                            val cache = ReflectionCache.values
                            var method = cache[593259010]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    985 - Color.red(0),
                                    (9726 - View.combineMeasuredStates(0, 0)).toChar(),
                                    40 - ExpandableListView.getPackedPositionType(0L)
                                ) as Class<*>
                                val zero: Byte = 0
                                val names = arrayOfNulls<Any>(1)
                                methodName(zero, zero, zero.toInt(), names)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(names[0] as String, intType, intType, intType, intType)
                                cache.put(593259010, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        pair[1] = firstValue
                        val first = pair[0]
                        // Same step with the halves swapped: the freshly updated right half drives
                        // the new left half, using the second mask and key.
                        val secondMixed = (pair[1].code + sum) xor
                                ((pair[1].code shl 4) +
                                        (secondRoundMask.code.toLong() xor 0x2b736ea5061f95fcL).toInt().toChar().code)
                        val secondShifted = pair[1].code ushr 5
                        val secondKey = secondRoundKey
                        val secondValue = try {
                            val args = arrayOf<Any?>(first.code, secondMixed, secondShifted, secondKey.code)
                            val cache = ReflectionCache.values
                            // Both half-steps use cache key 593259010, so whichever resolves first
                            // supplies the Method for both.
                            var method = cache[593259010]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    1033 - AndroidCharacter.getMirror('0').code,
                                    ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 9726).toChar(),
                                    View.resolveSize(0, 0) + 40
                                ) as Class<*>
                                val zero: Byte = 0
                                val names = arrayOfNulls<Any>(1)
                                methodName(zero, zero, zero.toInt(), names)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(names[0] as String, intType, intType, intType, intType)
                                cache.put(593259010, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        pair[0] = secondValue
                        sum -= 40503
                        round++
                        val next = decodeStep + 3
                        decodeCounter = next % 128
                        continue
                    }
                    // After 16 rounds the pair is written back at the same position it was read
                    // from.
                    val target = cursor.position
                    result[target] = pair[0]
                    result[target + 1] = pair[1]
                    try {
                        // Only this reflected call moves cursor.position, and the outer loop ends
                        // once it reaches chars.size.
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.values
                        var method = cache[-1848364505]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2307 - KeyEvent.keyCodeFromString(""),
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                32 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>
                            val zero: Byte = 0
                            val names = arrayOfNulls<Any>(1)
                            methodName(zero, zero, zero.toInt() or 0x34, names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1848364505, method)
                        }
                        (method as Method).invoke(null, *args)
                        continue@outer
                    } catch (e: Throwable) {
                        failure = e
                    }
                    break
                }
                // Same unwrapping as in decodeKeyed: the cause is thrown when present, otherwise
                // the error itself.
                val error = failure!!
                val cause = error.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            }
            // Trims the output to length. For example, eight input chars with length 5 keep only
            // the first five decoded chars.
            out[0] = String(result, 0, length)
        }

        // Builds a reflective method name from the name table.
        private fun methodName(b: Byte, b1: Byte, i: Int, out: Array<Any?>) {
            // Every caller passes b of zero, so length is 1 and the loop returns after writing one
            // byte, before the table is read. With nameTable set, that byte is 122 minus i, so i
            // values 0, 7, 8 and 0x34 give four different one-character names.
            val length = b * 4 + 1
            var value = 122 - i
            var index = 3 - b1 * 3
            val table = nameTable
            val bytes = ByteArray(length)
            var position = -1
            val last = length - 1
            if (table == null) {
                value = index + value
            }
            while (true) {
                position++
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // Reached only for names longer than one byte. Each later byte adds the next table
                // entry to the previous value.
                value += table!![index]
            }
        }

        /**
         * An empty table is enough here, because every caller asks for one-byte names and the
         * table is never indexed.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 254
        }
    }
}
