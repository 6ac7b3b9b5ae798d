/*
 * Holds configuration values that Gson maps to the JSON keys named in the annotations, with
 * optional nested AntiTamper and Session parts. equals and hashCode are written out by hand over
 * the same fields. Each toString builds its text from label strings that private decoders in the
 * companion objects produce at run time. Every decoder writes its String into slot 0 of a
 * one-element output array. Each decoder resolves its helper routines through
 * ReflectionCache.values, storing each Method under a fixed integer key on first use so later
 * calls reuse it, and each call creates its own CipherState to track its position.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

data class ConfigRequest (
    @SerializedName("apiKey")
    @JvmField var apiKey: String,

    @SerializedName("packgeName")
    @JvmField var packageName: String,

    @SerializedName("language")
    @JvmField var language: String,

    @SerializedName("features")
    @JvmField var features: List<String>,

    @SerializedName("antiTamper")
    @JvmField var antiTamper: AntiTamper? = null,

    @SerializedName("session")
    @JvmField var session: Session? = null,

    @SerializedName("mobileTech")
    @JvmField var mobileTech: String = run {
        /**
         * Runs again for every instance built without an explicit mobileTech. decryptStream
         * returns its result through slot 0 of this array, and intern makes equal strings share
         * one instance.
         */
        val os = arrayOfNulls<Any>(1)
        decryptStream(Color.green(0) + 376646796, TextUtils.indexOf("", "", 0).toChar(), "", "", "", os)
        (os[0] as String).intern()
    }

): ApiModel {

    // Same field-by-field check a data class would generate. features uses List equality, so lists
    // with equal elements in the same order match. Nullable antiTamper and session count as equal
    // only when both are null or both are equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigRequest) return false
        if (apiKey != other.apiKey) return false
        if (packageName != other.packageName) return false
        if (language != other.language) return false
        if (features != other.features) return false
        if (antiTamper != other.antiTamper) return false
        if (session != other.session) return false
        if (mobileTech != other.mobileTech) return false
        return true
    }

    // Folds the fields in the same order as equals with the usual multiply-by-31 step, so equal
    // objects get equal hashes. A null antiTamper or session contributes 0. Adding or changing a
    // field needs the matching change in equals.
    override fun hashCode(): Int {
        var result = apiKey.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + features.hashCode()
        result = 31 * result + (antiTamper?.hashCode() ?: 0)
        result = 31 * result + (session?.hashCode() ?: 0)
        result = 31 * result + mobileTech.hashCode()
        return result
    }

    // Six labels come from decryptBlock and a seventh from decryptStream, each placed before one
    // field in declaration order. The length argument to decryptBlock trims each label to that
    // many chars. A null antiTamper or session prints as null through concatenation; a non-null
    // one prints through its own toString.
    override fun toString(): String {
        val os = arrayOfNulls<Any>(1)
        decryptBlock("", 44 - (ViewConfiguration.getEdgeSlop() shr 16), os)
        val s = (os[0] as String).intern()
        val os1 = arrayOfNulls<Any>(1)
        decryptBlock("", android.os.Process.getGidForName("") + 15, os1)
        val s1 = (os1[0] as String).intern()
        val os2 = arrayOfNulls<Any>(1)
        decryptBlock("", 11 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), os2)
        val s3 = (os2[0] as String).intern()
        val os3 = arrayOfNulls<Any>(1)
        decryptBlock("", 11 - (android.os.Process.myPid() shr 22), os3)
        val s4 = (os3[0] as String).intern()
        val os4 = arrayOfNulls<Any>(1)
        decryptBlock("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 13, os4)
        val s6 = (os4[0] as String).intern()
        val os5 = arrayOfNulls<Any>(1)
        decryptBlock("", ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 10, os5)
        val s8 = (os5[0] as String).intern()
        val os6 = arrayOfNulls<Any>(1)
        decryptStream(AndroidCharacter.getMirror('0').code + 1389188778, ((ViewConfiguration.getTouchSlop() shr 8) + 3231).toChar(), "", "", "", os6)
        return s + apiKey + s1 + packageName + s3 + language + s4 + features + s6 + antiTamper + s8 + session + (os6[0] as String).intern() + mobileTech + ""
    }

    companion object {
        /**
         * Byte table that methodName reads after writing its first byte. With a size argument of
         * 0, as in every call here, the table is never read.
         */
        private val methodNameBytes: ByteArray? = byteArrayOf()
        /**
         * These three values are folded into every output char of decryptStream. Each is first
         * XORed with the same 64-bit mask and then narrowed.
         */
        private val streamKeyLong: Long = 6839738066101246680L
        private val streamKeyInt: Int = 498075565
        private val streamKeyChar: Char = '\u9ad8'
        /**
         * Round constants for decryptBlock. A and C are masked and added into the shifted halves,
         * while B and D go unchanged to the reflective round helper.
         */
        private val roundKeyC: Char = '\u1355'
        private val roundKeyD: Char = '\u2c5e'
        private val roundKeyA: Char = '\u9275'
        private val roundKeyB: Char = '\uf864'

        @JvmField
        var defaultMobileTech: String = run {
            val os = arrayOfNulls<Any>(1)
            decryptStream(View.getDefaultSize(0, 0) + 376646796, (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(), "", "", "", os)
            (os[0] as String).intern()
        }

        // Decodes an obfuscated string with a keystream whose steps are resolved reflectively.
        private fun decryptStream(offset: Int, keyMask: Char, seedText: String, dataText: String, keyText: String, args: Array<Any?>) {
            // Works on copies of key and seed. The first key char is XORed with keyMask, and the
            // third seed char is raised by offset truncated to 16 bits. The key needs at least
            // four chars because it is indexed modulo 4, and the seed needs at least three.
            val key = keyText.toCharArray()
            val data = dataText.toCharArray()
            val seed = seedText.toCharArray()
            val state = CipherState()
            val keyLength = key.size
            val keyCopy = CharArray(keyLength)
            val seedLength = seed.size
            val seedCopy = CharArray(seedLength)
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            System.arraycopy(seed, 0, seedCopy, 0, seedLength)
            keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
            seedCopy[2] = (seedCopy[2].code + offset.toChar().code).toChar()
            val dataLength = data.size
            val output = CharArray(dataLength)
            // Unlike the other decoders, this loop moves state.index itself at the end of each
            // pass, giving exactly one output char per data char.
            state.index = 0
            while (state.index < dataLength) {
                // Two reflective calls on state yield the indices first and second, which pick
                // seed and key slots. Each Method is taken from ReflectionCache.values by its
                // fixed key and loaded only while that slot is still empty.
                val first = try {
                    val values = ReflectionCache.values
                    var method = values[-1733323225]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(KeyEvent.getDeadChar(0, 0) + 1767, TextUtils.indexOf("", "") + 52,
                            (1 - SystemClock.elapsedRealtime().compareTo(0L)).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0xa, name)
                        method = cls.getMethod(name[0] as String, Any::class.java)
                        values[-1733323225] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target, so the cause is
                    // rethrown to surface the original error. An exception without a cause, such
                    // as a failed lookup, is rethrown as is.
                    throw e.cause ?: e
                }
                val second = try {
                    val values = ReflectionCache.values
                    var method = values[351683580]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(1976 - TextUtils.getOffsetBefore("", 0),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 35,
                            (Gravity.getAbsoluteGravity(0, 0) + 58425).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0xf, name)
                        method = cls.getMethod(name[0] as String, Any::class.java)
                        values[351683580] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Key char at index modulo 4 scaled by 32718; for example, index 6 reads
                // keyCopy[2]. This value and the seed char at first go to the three-argument
                // helper together with state.
                val mixedKey = keyCopy[state.index % 4].code * 32718
                val seedChar = seedCopy[first]
                // The helper's return value is unused; its effect is read back through
                // state.value, so this call must run before keyCopy[second] is assigned.
                try {
                    val values = ReflectionCache.values
                    var method = values[1203819248]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(1726 - (KeyEvent.getMaxKeyCode() shr 16), 41 - Color.blue(0),
                            (27416 - KeyEvent.keyCodeFromString("")).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0x11, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                        values[1203819248] = method
                    }
                    (method as Method).invoke(null, state, mixedKey, seedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixedSecond = keyCopy[second].code * 32718
                val seedSecond = seedCopy[first]
                // The two-argument helper turns a scaled key char and a seed char into the next
                // seed char, which replaces seedCopy[second].
                val next = try {
                    val values = ReflectionCache.values
                    var method = values[-439014654]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(174 - TextUtils.indexOf("", '0', 0), KeyEvent.getDeadChar(0, 0) + 36,
                            (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar()) as Class<*>
                        method = cls.getMethod("", Int::class.java, Int::class.java)
                        values[-439014654] = method
                    }
                    (method as Method).invoke(null, mixedSecond, seedSecond.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both copies are updated before the output char is derived, so every later pass
                // sees the changed key and seed.
                seedCopy[second] = next
                keyCopy[second] = state.value
                val position = state.index
                val dataChar = data[position]
                // Output char is the updated key char XOR the data char XOR three masked
                // constants. The Int casts drop the high bits, and the final toChar keeps the low
                // 16.
                output[position] = ((keyCopy[second].code xor dataChar.code).toLong()
                        xor (streamKeyLong xor 0x5eeba1885aae9ad8L)
                        xor (streamKeyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                        xor (streamKeyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
                // Written from position rather than incremented in place, so index moves exactly
                // once per pass.
                state.index = position + 1
            }
            // Result has the same length as dataText.
            args[0] = String(output)
        }

        // Decodes an obfuscated string two chars at a time with a 16-round block cipher.
        private fun decryptBlock(s: String, i: Int, args: Array<Any?>) {
            // Reads the input two chars at a time, so its length must be even or index + 1 runs
            // past the end. The result is later trimmed to i chars, so i must not exceed the input
            // length.
            val decryptArray = s.toCharArray()
            val state = CipherState()
            val decryptCachedArray = CharArray(decryptArray.size)
            state.index = 0
            val decryptLetters = CharArray(2)

            while (state.index < decryptArray.size) {
                val index = state.index
                decryptLetters[0] = decryptArray[index]
                decryptLetters[1] = decryptArray[index + 1]
                // Round value starts at 58224 and drops by 40503 after each of the 16 rounds in
                // Int arithmetic. The first three rounds use 58224, 17721 and -22782.
                var xorCode = 58224

                for (internalIndex in 0..15) {
                    // Rebuilds the second char from the first. mixFirst is (first + round value)
                    // XOR ((first shl 4) + masked roundKeyA), and shiftFirst is first ushr 5. The
                    // helper combines these with the old second char and roundKeyB.
                    val letter1 = decryptLetters[1]
                    val mixFirst = (decryptLetters[0].code + xorCode) xor
                            ((decryptLetters[0].code shl 4) + (roundKeyA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftFirst = decryptLetters[0].code ushr 5
                    decryptLetters[1] = try {
                        val values = ReflectionCache.values
                        var method = values[-1908366260]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(Color.rgb(0, 0, 0) + 16780229,
                                45 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            values[-1908366260] = method
                        }
                        (method as Method).invoke(null, letter1.code, mixFirst, shiftFirst, roundKeyB.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Rebuilds the first char from the second char just computed, so the two
                    // halves cannot be swapped. letter2 still holds the first char from before
                    // this round. Both halves use cache key -1908366260, so whichever lookup runs
                    // first stores the Method the other reuses.
                    val letter2 = decryptLetters[0]
                    val mixSecond = (decryptLetters[1].code + xorCode) xor
                            ((decryptLetters[1].code shl 4) + (roundKeyC.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftSecond = decryptLetters[1].code ushr 5
                    decryptLetters[0] = try {
                        val values = ReflectionCache.values
                        var method = values[-1908366260]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(3014 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 46,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            values[-1908366260] = method
                        }
                        (method as Method).invoke(null, letter2.code, mixSecond, shiftSecond, roundKeyD.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    xorCode -= 40503
                }
                // The decoded pair goes back to the same positions it was read from.
                val position = state.index
                decryptCachedArray[position] = decryptLetters[0]
                decryptCachedArray[position + 1] = decryptLetters[1]
                // Nothing else in the loop changes state.index, so the loop ends only through this
                // helper advancing it.
                try {
                    val values = ReflectionCache.values
                    var method = values[-1606477812]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 210,
                            45 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (56464 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        values[-1606477812] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first i chars of the decoded buffer are kept.
            args[0] = String(decryptCachedArray, 0, i)
        }

        // Builds the name of a reflectively resolved method.
        private fun methodName(s: Short, i: Int, s1: Short, args: Array<Any?>) {
            // Produces s * 4 + 1 bytes. The first byte is s1 + 103, and each later byte subtracts
            // the next methodNameBytes entry, starting at position 4 - 3 * i. With s = 0, as in
            // every call here, the name is a single byte.
            var value = s1 + 103
            val size = s * 4 + 1
            val bytes = methodNameBytes
            var pos = 3 - i * 3
            val out = ByteArray(size)
            val last = size - 1
            var index: Int
            if (bytes == null) {
                value = pos + -last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                pos++
                out[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned code. Because
                    // value.toByte keeps only the low 8 bits, each char stays within 0 to 255.
                    args[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -bytes!![pos]
            }
        }
    }

    // Every flag is a private nullable Boolean, so each may be left null. Code outside the class
    // reaches the flags through Gson reflection or these overrides.
    data class AntiTamper (
        @SerializedName("emulatorDetector")
        private val emulatorDetector: Boolean?,

        @SerializedName("virtualEnvironment")
        private val virtualEnvironment: Boolean?,

        @SerializedName("isDebuggable")
        private val isDebuggable: Boolean?,

        @SerializedName("isDebuggerConnected")
        private val isDebuggerConnected: Boolean?,

        @SerializedName("apkTamper")
        private val apkTamper: Boolean?,

        @SerializedName("hookDetector")
        private val hookDetector: Boolean?,

        @SerializedName("rootDetector")
        private val rootDetector: Boolean?
    ) {
        /**
         * Compares all seven flags null-safely, so null matches only null.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AntiTamper) return false
            if (emulatorDetector != other.emulatorDetector) return false
            if (virtualEnvironment != other.virtualEnvironment) return false
            if (isDebuggable != other.isDebuggable) return false
            if (isDebuggerConnected != other.isDebuggerConnected) return false
            if (apkTamper != other.apkTamper) return false
            if (hookDetector != other.hookDetector) return false
            if (rootDetector != other.rootDetector) return false
            return true
        }

        /**
         * Each null flag contributes 0, so seven nulls hash to 0. If only emulatorDetector is
         * true, the hash is 1231 multiplied by 31 six times, wrapping on Int overflow.
         */
        override fun hashCode(): Int {
            var result = emulatorDetector?.hashCode() ?: 0
            result = 31 * result + (virtualEnvironment?.hashCode() ?: 0)
            result = 31 * result + (isDebuggable?.hashCode() ?: 0)
            result = 31 * result + (isDebuggerConnected?.hashCode() ?: 0)
            result = 31 * result + (apkTamper?.hashCode() ?: 0)
            result = 31 * result + (hookDetector?.hashCode() ?: 0)
            result = 31 * result + (rootDetector?.hashCode() ?: 0)
            return result
        }

        /**
         * Seven labels from decryptString are placed before the seven flags in declaration order.
         * Each length argument is computed from platform calls, and null flags print as null.
         */
        override fun toString(): String {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val os = arrayOfNulls<Any>(1)
            decryptString("", 29 - elapsedRealtime.compareTo(0L), os)
            val s = (os[0] as String).intern()
            val minVolume = AudioTrack.getMinVolume()
            val os1 = arrayOfNulls<Any>(1)
            // The sign of AudioTrack.getMinVolume() is turned into -1, 0 or 1 by hand before it is
            // subtracted from 21.
            decryptString("", 21 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), os1)
            val s2 = (os1[0] as String).intern()
            val os2 = arrayOfNulls<Any>(1)
            decryptString("", 15 - TextUtils.indexOf("", "", 0), os2)
            val s4 = (os2[0] as String).intern()
            val os3 = arrayOfNulls<Any>(1)
            decryptString("", MotionEvent.axisFromString("") + 23, os3)
            val s6 = (os3[0] as String).intern()
            val maxVolume = AudioTrack.getMaxVolume()
            val os4 = arrayOfNulls<Any>(1)
            decryptString("", (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 11, os4)
            val s8 = (os4[0] as String).intern()
            val os5 = arrayOfNulls<Any>(1)
            decryptString("", Color.rgb(0, 0, 0) + 16777231, os5)
            val s10 = (os5[0] as String).intern()
            val os6 = arrayOfNulls<Any>(1)
            decryptString("", 14 - TextUtils.indexOf("", '0', 0), os6)
            return s + emulatorDetector + s2 + virtualEnvironment + s4 + isDebuggable + s6 + isDebuggerConnected + s8 + apkTamper + s10 + hookDetector + (os6[0] as String).intern() + rootDetector + ""
        }

        companion object {
            private val methodNameBytes: ByteArray? = byteArrayOf()
            /**
             * Own round constants and name table for this class's decoder, separate from those in
             * ConfigRequest's companion.
             */
            private val roundKeyC: Char = '\u1840'
            private val roundKeyD: Char = '\ub3bd'
            private val roundKeyA: Char = '\u33dc'
            private val roundKeyB: Char = '\u83f8'

            // Decodes an obfuscated string two chars at a time with a 16-round block cipher.
            private fun decryptString(s: String, i: Int, args: Array<Any?>) {
                // Same pairwise 16-round scheme as decryptBlock, differing in its round constants
                // and name helper. It shares cache keys -1908366260 and -1606477812 with
                // decryptBlock, so whichever decoder resolves each helper first fixes the Method
                // both reuse.
                val decryptArray = s.toCharArray()
                val state = CipherState()
                val decryptCachedArray = CharArray(decryptArray.size)
                state.index = 0
                val decryptLetters = CharArray(2)

                while (state.index < decryptArray.size) {
                    val index = state.index
                    decryptLetters[0] = decryptArray[index]
                    decryptLetters[1] = decryptArray[index + 1]
                    var xorCode = 58224

                    for (internalIndex in 0..15) {
                        val letter1 = decryptLetters[1]
                        val mixFirst = (decryptLetters[0].code + xorCode) xor
                                ((decryptLetters[0].code shl 4) + (roundKeyA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                        val shiftFirst = decryptLetters[0].code ushr 5
                        decryptLetters[1] = try {
                            val values = ReflectionCache.values
                            var method = values[-1908366260]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(3013 - TextUtils.indexOf("", "", 0),
                                    SystemClock.uptimeMillis().compareTo(0L) + 44,
                                    TextUtils.getOffsetBefore("", 0).toChar()) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(0, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                                values[-1908366260] = method
                            }
                            (method as Method).invoke(null, letter1.code, mixFirst, shiftFirst, roundKeyB.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val letter2 = decryptLetters[0]
                        val mixSecond = (decryptLetters[1].code + xorCode) xor
                                ((decryptLetters[1].code shl 4) + (roundKeyC.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                        val shiftSecond = decryptLetters[1].code ushr 5
                        decryptLetters[0] = try {
                            val values = ReflectionCache.values
                            var method = values[-1908366260]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(3013 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                    View.MeasureSpec.getMode(0) + 45,
                                    (1 - SystemClock.elapsedRealtime().compareTo(0L)).toChar()) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(0, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                                values[-1908366260] = method
                            }
                            (method as Method).invoke(null, letter2.code, mixSecond, shiftSecond, roundKeyD.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        xorCode -= 40503
                    }
                    val position = state.index
                    decryptCachedArray[position] = decryptLetters[0]
                    decryptCachedArray[position + 1] = decryptLetters[1]
                    // Only this call changes state.index, so the loop ends only once it has
                    // advanced past the last pair.
                    try {
                        val values = ReflectionCache.values
                        var method = values[-1606477812]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(211 - TextUtils.indexOf("", ""), 45 - Color.argb(0, 0, 0, 0),
                                ((ViewConfiguration.getTouchSlop() shr 8) + 56463).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            values[-1606477812] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // Trimmed to the first i chars, so i must not exceed the input length.
                args[0] = String(decryptCachedArray, 0, i)
            }

            // Builds the name of a reflectively resolved method.
            private fun decodeBytes(sInput: Short, bInput: Byte, bInputSecond: Byte, array: Array<Any?>) {
                // Writes 1 - 2 * bInput bytes, starting at 103 - 4 * bInputSecond and adding
                // successive table entries from position 4 - 2 * sInput. With bInput = 0, as in
                // both calls, one byte is written and the table is not read.
                var value = 103 - bInputSecond * 4
                val length = 1 - bInput * 2
                var pos = 4 - sInput * 2
                val bytes = methodNameBytes
                val sTranslatedBytes = ByteArray(length)
                var index = -1
                val last = length - 1
                if (bytes == null) {
                    val start = pos
                    pos++
                    value = last + start
                }
                while (true) {
                    index++
                    sTranslatedBytes[index] = value.toByte()
                    if (index == last) {
                        array[0] = String(sTranslatedBytes, Charsets.ISO_8859_1)
                        return
                    }
                    val next = bytes!![pos]
                    pos++
                    value += next
                }
            }
        }
    }

    // Holds one session id. Its text form is a single decoded label followed by the id.
    data class Session(
        @SerializedName("sdkSessionId")
        private val sdkSessionId: String
    ) {
        /**
         * Equality and hash both depend only on sdkSessionId, so they stay consistent with each
         * other.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Session) return false
            if (sdkSessionId != other.sdkSessionId) return false
            return true
        }

        override fun hashCode(): Int {
            return sdkSessionId.hashCode()
        }

        /**
         * This decryptString takes an explicit output length, a rotation count and a reverse flag.
         * Its interned result is placed before the id.
         */
        override fun toString(): String {
            val os = arrayOfNulls<Any>(1)
            decryptString(ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 14,
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 21, true,
                "",
                Gravity.getAbsoluteGravity(0, 0) + 194, os)
            return (os[0] as String).intern() + sdkSessionId + ""
        }

        companion object {
            private val methodNameBytes: ByteArray? = byteArrayOf()
            /**
             * Passed together with each shifted char to the per-char helper in decryptString.
             */
            private val shiftKey: Int = -678669900

            // Builds the name of a reflectively resolved method.
            private fun decodeBytes(bytesDecodeInput: Byte, firstShortInput: Short, bytesDecodeInput2: Byte, array: Array<Any?>) {
                // Output length is 1 - 4 * firstShortInput, and the first byte is 114 - 2 *
                // bytesDecodeInput2; later bytes subtract table entries. The calls pass
                // bytesDecodeInput2 of 0 and 1, giving single-byte names starting 114 and 112. So
                // the per-char helper and the advance helper resolve under different names.
                var value = 114 - bytesDecodeInput2 * 2
                val bytes = methodNameBytes
                var pos = 4 - bytesDecodeInput * 2
                val sLength = 1 - firstShortInput * 4
                val stringOutput = ByteArray(sLength)
                var counter = -1
                val last = sLength - 1
                if (bytes == null) {
                    var start = pos
                    start++
                    counter = -1
                    value = -pos + value
                    pos = start
                }
                while (true) {
                    counter++
                    stringOutput[counter] = value.toByte()
                    if (counter == last) {
                        array[0] = String(stringOutput, Charsets.ISO_8859_1)
                        return
                    }
                    val next = bytes!![pos]
                    pos++
                    value = -next + value
                }
            }

            // Decodes an obfuscated string by shifting and mixing each char, then rotating and optionally reversing the result.
            fun decryptString(shotRadius: Int, sLenght: Int, enableScrolling: Boolean, stringInput: String, xorCode: Int, array: Array<Any?>){
                // Output length is sLenght, not the input length, so stringInput needs at least
                // sLenght chars.
                val sInput = stringInput.toCharArray()
                val state = CipherState()
                var sOutput = CharArray(sLenght)
                state.index = 0

                // Each pass encodes one char. Once state.index reaches sLenght, the optional
                // rotation and reversal run and the method returns.
                while (true) {
                    val position = state.index
                    if (position >= sLenght) {
                        // Rotates left by shotRadius. For example, sLenght 5 and shotRadius 2 turn
                        // abcde into cdeab. shotRadius above sLenght makes arraycopy throw, and
                        // zero or a negative value skips the step.
                        if (shotRadius > 0) {
                            state.rotation = shotRadius
                            val str = CharArray(sLenght)
                            // Copying first is needed because both arraycopy calls write into
                            // sOutput while reading the unrotated order.
                            System.arraycopy(sOutput, 0, str, 0, sLenght)
                            val fixedPosition = state.rotation
                            System.arraycopy(str, 0, sOutput, sLenght - fixedPosition, fixedPosition)
                            val rotation = state.rotation
                            System.arraycopy(str, rotation, sOutput, 0, sLenght - rotation)
                        }

                        // Builds the reversed order in a new array, so cdeab becomes baedc. The
                        // reflective call is the only thing moving state.index here, and it shares
                        // cache key 2137376619 with the advance step below.
                        if (enableScrolling) {
                            val reversed = CharArray(sLenght)
                            state.index = 0
                            while (state.index < sLenght) {
                                val index = state.index
                                reversed[index] = sOutput[sLenght - index - 1]
                                try {
                                    val values = ReflectionCache.values
                                    var method = values[2137376619]
                                    if (method == null) {
                                        val cls = ReflectionCache.loadClass(2895 - SystemClock.uptimeMillis().compareTo(0L),
                                            TextUtils.lastIndexOf("", '0', 0, 0) + 40,
                                            (7000 - AndroidCharacter.getMirror('0').code).toChar()) as Class<*>
                                        val name = arrayOfNulls<Any>(1)
                                        decodeBytes(0, 0, 1, name)
                                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                        values[2137376619] = method
                                    }
                                    (method as Method).invoke(null, state, state)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                            sOutput = reversed
                        }

                        array[0] = String(sOutput)
                        return
                    }

                    // state.current is set to the input char before the helpers run. xorCode is
                    // added to it, and the helper then combines that shifted char with shiftKey.
                    state.current = sInput[position]
                    sOutput[position] = (xorCode + state.current.code).toChar()
                    val shifted = sOutput[position]
                    sOutput[position] = try {
                        val values = ReflectionCache.values
                        var method = values[-1726857978]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass((ViewConfiguration.getFadingEdgeLength() shr 16) + 1502,
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 61,
                                (12645 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            values[-1726857978] = method
                        }
                        (method as Method).invoke(null, shifted.code, shiftKey) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Nothing else in the pass advances state.index, so without this call the loop
                    // would never reach sLenght.
                    try {
                        val values = ReflectionCache.values
                        var method = values[2137376619]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val cls = ReflectionCache.loadClass(2894 - Color.green(0),
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 39,
                                (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 6951).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 1, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[2137376619] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }
    }
}
