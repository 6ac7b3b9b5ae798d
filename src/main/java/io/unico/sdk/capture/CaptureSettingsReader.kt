/*
 * Reads fifteen integer settings from an Android Bundle and packs them, in a fixed order, into a
 * CaptureBundleSettings. The Bundle keys are produced at run time: decodeString builds a key from
 * a slice of encodedChars, and decryptString builds one by passing text through
 * SymbolPermutation.permute and then changing it character by character. Both use helper methods
 * found by reflection, and decodeBytes builds some of the names used to look those helpers up. The
 * object also holds mutable state shared by every call: counterA and counterB change on each call
 * to a decoder, and keyA, keyB, keySeed, encodedChars and encodedBytes are set once by init.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

object CaptureSettingsReader {

    /**
     * Source bytes for decodeBytes; decryptString also uses its size to work out the arguments for
     * one method-name lookup.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Only the low three bits are read, at the lookup in decryptString that passes them to
     * decodeBytes.
     */
    private var keySeed: Int
    /**
     * counterA and counterB are rewritten from each other as (other + constant) % 128, so both
     * stay in 0..127; the parity of the sum picks a branch.
     */
    private var counterA: Int
    private var counterB: Int
    /**
     * flagA and flagB are touched only at the end of createFromBundle.
     */
    private var flagA: Int
    private var flagB: Int
    /**
     * Holds the characters that decodeString slices by offset and count.
     */
    private var encodedChars: CharArray
    /**
     * Mixed into every character of decodeString; keyB plays the same part in decryptString.
     */
    private var keyA: Long
    private var keyB: Long

    /**
     * keySeed is set to 0 first, and then initEncodedBytes overwrites it with 90, so 90 is the
     * value in use afterwards.
     */
    init {
        keySeed = 0
        initEncodedBytes()
        counterA = 0
        counterB = 1
        flagA = 0
        flagB = 1
        encodedChars = CharArray(0)
        keyA = 472622021995285179L
        keyB = -1583648752800597668L
    }

    // Decodes count characters of encodedChars starting at offset; the helper methods
    // are resolved reflectively and cached in ReflectionCache.values.
    private fun decodeString(seed: Char, offset: Int, count: Int, result: Array<Any?>) {
        // This works in two passes. The first turns each character into a Long by giving its code
        // to one helper and then combining that with the position, keyA and seed.code in a second
        // helper. The second pass narrows each Long to a Char and stores the finished String in
        // result[0].
        val state = CipherState()
        val keysArr = LongArray(count)
        state.index = 0
        // Nothing in this method increments state.index after it is set; the loop relies on the
        // helper invoked with (state, state) to advance it.
        while (true) {
            val index = state.index
            if (index >= count) {
                val sb = CharArray(count)
                // The second pass reuses the same cursor, so it must be reset to 0 before any
                // characters are read back.
                state.index = 0
                while (true) {
                    val idx = state.index
                    if (idx >= count) {
                        result[0] = String(sb)
                        return
                    }
                    // counterB is refreshed on each pass, and the parity of counterA + 1 picks
                    // which of the two paths below runs.
                    val parityB = counterA + 1
                    counterB = parityB % 128
                    if (parityB % 2 == 0) {
                        sb[idx] = keysArr[idx].toInt().toChar()
                        try {
                            val values = ReflectionCache.values
                            // The cache key -895814892 is shared by three lookups in this method,
                            // so whichever runs first fills the entry and the other two reuse it.
                            var method = values[-895814892]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    android.os.Process.getGidForName("") + 641,
                                    45 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 12841).toChar()
                                ) as Class<*>
                                // With b = 3 and b1 = 0, decodeBytes gets count 0, which yields a
                                // one-byte name taken straight from pos = 3*2+98 = 104, without
                                // reading encodedBytes.
                                val b: Byte = 3
                                val b1 = (b - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(b.toInt(), b1, b1.toInt(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                values[-895814892] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        throw NullPointerException()
                    }
                    // toInt().toChar() keeps only the low 16 bits of each derived Long.
                    sb[idx] = keysArr[idx].toInt().toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values[-895814892]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val cls = ReflectionCache.loadClass(
                                640 - TextUtils.getTrimmedLength(""),
                                (ViewConfiguration.getTapTimeout() shr 16) + 45,
                                ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 12840).toChar()
                            ) as Class<*>
                            val b: Byte = 3
                            val b1 = (b - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toInt(), b1, b1.toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[-895814892] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // counterA is advanced once for every character in the first pass.
            val parityA = counterB + 39
            counterA = parityA % 128
            val ch = encodedChars[offset + index]
            val charKey = try {
                val values = ReflectionCache.values
                var method = values[-885876667]
                if (method == null) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val cls = ReflectionCache.loadClass(
                        376 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        37 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                        (31242 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>
                    // decodeBytes(0, 0, 0) also yields a one-byte name, this time from pos 98; the
                    // method found here takes a single Int, the character code.
                    val b: Byte = 0
                    val b1 = b
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1, b1.toInt(), name)
                    method = cls.getMethod(name[0] as String, Integer.TYPE)
                    values[-885876667] = method
                }
                (method as Method).invoke(null, ch.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The character's index is passed as a Long along with keyA and seed.code, so the same
            // character decodes differently at different positions.
            val position = state.index.toLong()
            val key = keyA
            val decoded = try {
                val values = ReflectionCache.values
                var method = values[1900452394]
                if (method == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val cls = ReflectionCache.loadClass(
                        64 - (android.os.Process.myPid() shr 22),
                        ExpandableListView.getPackedPositionGroup(0L) + 39,
                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
                    ) as Class<*>
                    method = cls.getMethod(
                        "",
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        Integer.TYPE
                    )
                    values[1900452394] = method
                }
                (method as Method).invoke(null, charKey, position, key, seed.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The derived value is stored before the cursor moves, so the entry and the index stay
            // in step.
            keysArr[index] = decoded
            try {
                val values = ReflectionCache.values
                var method = values[-895814892]
                if (method == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val cls = ReflectionCache.loadClass(
                        640 - View.getDefaultSize(0, 0),
                        46 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 12842).toChar()
                    ) as Class<*>
                    val b: Byte = 3
                    val b1 = (b - 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1, b1.toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-895814892] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Decodes text with keyB; the first four characters of the decoded array are dropped.
    private fun decryptString(text: String?, shift: Int, result: Array<Any?>) {
        // After permute, characters from index 4 onward are each replaced by a helper result
        // computed from (char xor the char at idx % 4, idx - 4, keyB). The first four characters
        // serve only as that rotating mask.
        val parityA = counterA + 41
        counterB = parityA % 128
        val chars = text?.toCharArray()
        val state = CipherState()
        val decrypted = SymbolPermutation.permute(keyB xor 0x20cfb2083ae7f17cL, chars, shift)
        // Starting at 4 keeps idx % 4 pointing into the first four characters, which are never
        // overwritten.
        state.position = 4
        while (true) {
            val idx = state.position
            if (idx >= decrypted.size) {
                val out = String(decrypted, 4, decrypted.size - 4)
                val parityB = counterB + 51
                counterA = parityB % 128
                // counterA is updated and the parity of counterB + 51 picks the return branch;
                // both branches store the same out.
                if (parityB % 2 == 0) {
                    result[0] = out
                    return
                }
                val dummy = 72 / 0
                result[0] = out
                return
            }
            // The offset passed to the helper counts from the first output character. For example,
            // idx = 6 gives offset 2 and mask character 6 % 4 = 2.
            state.offset = idx - 4
            val key = state.offset
            val pair = (decrypted[idx].code xor decrypted[idx % 4].code).toLong()
            val keyLong = keyB
            val ret = try {
                val values = ReflectionCache.values
                var method = values[-1163533244]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        Color.rgb(0, 0, 0) + 16779192,
                        35 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (58425 - TextUtils.indexOf("", "", 0)).toChar()
                    ) as Class<*>
                    // The arguments here come from encodedBytes.size: count is size - 4, so the
                    // name length 1 - 2*count depends on how many bytes encodedBytes holds.
                    val b = encodedBytes!!.size.toByte()
                    val b1 = (b - 4).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1, b1.toInt(), name)
                    method = cls.getMethod(
                        name[0] as String,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE
                    )
                    values[-1163533244] = method
                }
                (method as Method).invoke(null, pair, key.toLong(), keyLong) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            decrypted[idx] = ret
            // This is a different cache entry and helper from decodeString's cursor step, but it
            // is likewise invoked with (state, state) to advance state.position.
            try {
                val values = ReflectionCache.values
                var method = values[-831259137]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 1259,
                        44 - TextUtils.indexOf("", "", 0),
                        ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 29063).toChar()
                    ) as Class<*>
                    // With keySeed 90, b = 90 and 7 = 2 and b1 = 0, so decodeBytes(2, 0, 0) yields
                    // a one-byte name from pos 102.
                    val b = (keySeed and 7).toByte()
                    val b1 = (b - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1, b1.toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-831259137] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Each value is fetched with getInt under a key decoded into the shared arg1Temp slot. Every
     * decoder call overwrites that slot, so each key must be read before the next call.
     * Bundle.getInt returns 0 when a key is absent. With the usual platform values, the
     * decodeString slices are contiguous: 0+15, 15+21, 36+19, 55+15, 70+16, 86+31, 117+26, 143+29
     * and then 172.
     */
    @JvmStatic
    fun createFromBundle(bundle: Bundle): CaptureBundleSettings {
        val arg1Temp = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is 0xFF000000, or -16777216, so the seed is 42027. makeMeasureSpec(0,
        // 0) gives offset 0, and a double-tap timeout under 65536 ms shifts to 0, giving count 15.
        decodeString(
            (-16735189 - Color.rgb(0, 0, 0)).toChar(),
            View.MeasureSpec.makeMeasureSpec(0, 0),
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 15,
            arg1Temp
        )
        val image = bundle.getInt((arg1Temp[0] as String).intern())

        // getDefaultSize(0, 0) is 0 and indexOf("", '0') is -1, so the offset is 15.
        // getBitsPerPixel of the unknown format is -1, so the count is 21.
        decodeString(
            View.getDefaultSize(0, 0).toChar(),
            14 - TextUtils.indexOf("", '0'),
            ImageFormat.getBitsPerPixel(0) + 22,
            arg1Temp
        )
        val audioBitrate = bundle.getInt((arg1Temp[0] as String).intern())

        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        decodeString(
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
            36 - KeyEvent.getDeadChar(0, 0),
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 19,
            arg1Temp
        )
        val audioBitrateDuplicate = bundle.getInt((arg1Temp[0] as String).intern())

        // Thread priorities lie in -20..19, so (priority + 20) shr 6 is 0 and permute gets shift
        // 0.
        decryptString("", (android.os.Process.getThreadPriority(0) + 20) shr 6, arg1Temp)
        val pattern = bundle.getInt((arg1Temp[0] as String).intern())

        val maxVolume = AudioTrack.getMaxVolume()
        // AudioTrack.getMaxVolume() is positive, so the count is 15; the slice runs from offset 55
        // up to 70, where the next one starts.
        decodeString(
            (14775 - Color.argb(0, 0, 0, 0)).toChar(),
            Color.argb(0, 0, 0, 0) + 55,
            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 14,
            arg1Temp
        )
        val fpsCompress = bundle.getInt((arg1Temp[0] as String).intern())

        decodeString(
            KeyEvent.getDeadChar(0, 0).toChar(),
            70 - Color.argb(0, 0, 0, 0),
            (android.os.Process.myTid() shr 22) + 16,
            arg1Temp
        )
        val highQuality = bundle.getInt((arg1Temp[0] as String).intern())

        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        decryptString("", if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1, arg1Temp)
        val shutter = bundle.getInt((arg1Temp[0] as String).intern())

        val pointLength = PointF.length(0.0f, 0.0f)
        decryptString("", if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1, arg1Temp)
        val highQualityAgain = bundle.getInt((arg1Temp[0] as String).intern())

        decodeString(
            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
            86 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            ImageFormat.getBitsPerPixel(0) + 32,
            arg1Temp
        )
        val host = bundle.getInt((arg1Temp[0] as String).intern())

        decryptString("", Color.green(0), arg1Temp)
        val apiKey = bundle.getInt((arg1Temp[0] as String).intern())

        decryptString("", android.os.Process.myPid() shr 22, arg1Temp)
        val path = bundle.getInt((arg1Temp[0] as String).intern())

        // axisFromString("") yields -1 for an unknown axis, so the offset is 117. indexOf over an
        // empty range is -1, so the count is 26.
        decodeString(
            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
            MotionEvent.axisFromString("") + 118,
            TextUtils.indexOf("", '0', 0, 0) + 27,
            arg1Temp
        )
        val switchCamera = bundle.getInt((arg1Temp[0] as String).intern())

        decodeString(
            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 15788).toChar(),
            View.resolveSize(0, 0) + 143,
            29 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            arg1Temp
        )
        val firebaseLogsKey = bundle.getInt((arg1Temp[0] as String).intern())

        val cpuTime = android.os.Process.getElapsedCpuTime()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // indexOf("", '0') is -1, so the offset is 172. The scroll friction is positive, so the
        // count is 23.
        decodeString(
            ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 17545).toChar(),
            171 - TextUtils.indexOf("", '0'),
            24 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
            arg1Temp
        )
        val secret = bundle.getInt((arg1Temp[0] as String).intern())

        decryptString("", Color.red(0), arg1Temp)
        val apiKeyFallback = bundle.getInt((arg1Temp[0] as String).intern())

        // The arguments are positional, so their order must match the CaptureBundleSettings
        // parameters; the names used here need not describe those parameters.
        val prepared = CaptureBundleSettings(
            image,
            audioBitrate,
            audioBitrateDuplicate,
            pattern,
            fpsCompress,
            highQuality,
            shutter,
            highQualityAgain,
            host,
            apiKey,
            path,
            switchCamera,
            firebaseLogsKey,
            secret,
            apiKeyFallback
        )
        val parity = flagB + 71
        flagA = parity % 128
        return prepared
    }

    // Builds a method name from encodedBytes.
    private fun decodeBytes(offset: Int, length: Byte, count: Int, result: Array<Any?>) {
        // The output length is size = 1 - 2*count, so count must be 0 or below: count 0 gives one
        // byte and count -2 gives five. The first byte is offset*2+98. Each later byte subtracts
        // encodedBytes[key] from the previous one, starting at index length*3+4 and moving up by
        // one each step.
        val decoded = encodedBytes
        val size = 1 - count * 2
        var key = length * 3 + 4
        var pos = offset * 2 + 98
        val temp = ByteArray(size)
        val last = size - 1
        var idx: Int
        if (decoded == null) {
            pos += -key
            key++
            idx = 0
        } else {
            idx = 0
        }
        while (true) {
            // toByte keeps the low 8 bits of pos, and ISO-8859-1 then maps each byte to exactly
            // one character.
            temp[idx] = pos.toByte()
            // When last is 0, the method returns before encodedBytes is indexed, so one-byte names
            // never read it.
            if (idx == last) {
                result[0] = String(temp, Charsets.ISO_8859_1)
                return
            }
            val b1 = decoded!![key]
            idx++
            pos += -b1
            key++
        }
    }

    /**
     * This runs inside init after keySeed = 0, so the 90 set here is the value that stays.
     */
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        keySeed = 90
    }
}
