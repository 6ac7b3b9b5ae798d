/*
 * Holds three keys that Gson fills from the JSON names deviceKey, productionKey and publicKey, and
 * returns them through getters, equals, hashCode and toString. Every public method also reads and
 * rewrites the companion counters startIndex and startDefaultIndex modulo 128, so these counters
 * are shared by all instances and change with each call. toString gets its label text from decode,
 * which walks a slice of encodedChars and turns each char into a value through methods looked up
 * by reflection and kept in ReflectionCache. decodeName builds those method names from
 * cipherBytes, which the companion init sets through initCipher before any decode call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class SdkKeys {
    /**
     * Declared lateinit, so reading it before deserialization has set it throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("deviceKey")
    private lateinit var deviceKeyField: String

    /**
     * Unlike the two String keys, this one is a nested SessionKey object that Gson deserializes
     * from its own JSON object.
     */
    @SerializedName("productionKey")
    private lateinit var productionKeyField: SessionKey

    /**
     * Also lateinit and read directly by toString, equals and hashCode as well as by getPublicKey.
     */
    @SerializedName("publicKey")
    private lateinit var publicKeyField: String

    /**
     * With startDefaultIndex at its initial 1, counter is 94, so startIndex becomes 94 and then (1
     * + 23) % 128 = 24 before the stored device key is returned.
     */
    fun getDeviceKey(): String {
        val defaultIndex = startDefaultIndex
        val counter = defaultIndex + 93
        startIndex = counter % 128
        val deviceKey = deviceKeyField
        if (counter % 2 != 0) {
            65 / 0
        }
        startIndex = (defaultIndex + 23) % 128
        return deviceKey
    }

    /**
     * Only startIndex is rewritten here; startDefaultIndex is read but left unchanged.
     */
    fun getPublicKey(): String {
        val counter = startDefaultIndex + 113
        startIndex = counter % 128
        val publicKey = publicKeyField
        if (counter % 2 != 0) {
            11 / 0
        }
        return publicKey
    }

    /**
     * Chains both counters: from startDefaultIndex 1, counter is 14, so startIndex is 14,
     * nextCounter is 21 and startDefaultIndex becomes 21, and because 21 is odd the stored key is
     * returned.
     */
    fun getProductionKey(): SessionKey {
        val counter = startDefaultIndex + 13
        startIndex = counter % 128
        val productionKey = productionKeyField
        val nextCounter = startIndex + 7
        startDefaultIndex = nextCounter % 128
        if (nextCounter % 2 != 0) {
            return productionKey
        }
        throw NullPointerException()
    }

    /**
     * Produces the three labels with decode, each from a key char, an offset into encodedChars and
     * a length, then joins them with the field values.
     */
    override fun toString(): String {
        val uptimeMillis = SystemClock.uptimeMillis()
        // Each decode argument is a fixed number moved by a sign test that yields -1, 0 or 1, or
        // by a system value shifted right; the result must stay within encodedChars.
        val prefixKey = (54273 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
        val pointLength = PointF.length(0.0f, 0.0f)
        val prefixOffset = if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1
        val prefixLength = 38 - (ViewConfiguration.getEdgeSlop() shr 16)
        val prefixOut = arrayOfNulls<Any>(1)
        decode(prefixKey, prefixOffset, prefixLength, prefixOut)
        // decode leaves its result in slot 0 of the one-element array, so the slot is cast back to
        // String after the call.
        val prefix = (prefixOut[0] as String).intern()
        // productionKeyField is a SessionKey, so its own toString supplies this part of the text.
        val productionKey = productionKeyField.toString()
        val deviceLabelKey = TextUtils.getOffsetAfter("", 0).toChar()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val deviceLabelOffset = 38 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val deviceLabelLength = 12 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val deviceLabelOut = arrayOfNulls<Any>(1)
        decode(deviceLabelKey, deviceLabelOffset, deviceLabelLength, deviceLabelOut)
        val deviceLabel = (deviceLabelOut[0] as String).intern()
        val deviceKey = deviceKeyField
        val publicLabelKey = (65420 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
        val publicLabelOffset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 50
        val publicLabelLength = 11 - KeyEvent.getModifierMetaStateMask().toByte()
        val publicLabelOut = arrayOfNulls<Any>(1)
        decode(publicLabelKey, publicLabelOffset, publicLabelLength, publicLabelOut)
        // Order of the text: first label, production key, second label, device key, third label,
        // public key, then a closing parenthesis.
        val text = prefix + productionKey + deviceLabel + deviceKey +
            (publicLabelOut[0] as String).intern() + publicKeyField + ")"
        // Advances startIndex from startDefaultIndex the same way the getters do before the joined
        // text is returned.
        val counter = startDefaultIndex + 33
        startIndex = counter % 128
        if (counter % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    /**
     * Equality compares the three keys in order and may also move the shared counters on the
     * identity and type-mismatch paths.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            startDefaultIndex = (startIndex + 7) % 128
            return true
        } else if (obj is SdkKeys) {
            // SessionKey is compared with !=, which calls its equals, while the two String keys
            // compare by content.
            if (productionKeyField != obj.productionKeyField) {
                val counter = startDefaultIndex + 93
                startIndex = counter % 128
                return counter % 2 != 0
            }
            if (deviceKeyField != obj.deviceKeyField) {
                return false
            } else if (publicKeyField != obj.publicKeyField) {
                startDefaultIndex = (startIndex + 123) % 128
                return false
            } else {
                return true
            }
        } else {
            startDefaultIndex = (startIndex + 109) % 128
            return false
        }
    }

    /**
     * Reads startIndex and writes startDefaultIndex, so hashing an instance also moves the shared
     * counters.
     */
    override fun hashCode(): Int {
        val counter = startIndex + 63
        startDefaultIndex = counter % 128
        val productionKeyHashCode = productionKeyField.hashCode()
        if (counter % 2 != 0) {
            // Combines the three field hashes with the usual multiplier 31: (production * 31 +
            // device) * 31 + public.
            return (productionKeyHashCode * 31 + deviceKeyField.hashCode()) * 31 + this.publicKeyField.hashCode()
        }
        return ((productionKeyHashCode / 31) shl deviceKeyField.hashCode() shl 59) * this.publicKeyField.hashCode()
    }

    /**
     * All fields here are static, so the cipher data, the counters and the decode helpers are
     * shared by every SdkKeys instance.
     */
    companion object {
        private var cipherBytes: ByteArray? = null
        private var seed: Int = 0
        /**
         * startDefaultIndex starts at 1 and startIndex at 0; each update keeps both in the range 0
         * to 127 by taking % 128.
         */
        private var startDefaultIndex: Int = 1
        /**
         * stateIndex and nextStateIndex are touched only by decode, where each one feeds the next
         * update of the other.
         */
        private var stateIndex: Int = 0
        private var startIndex: Int = 0
        private var nextStateIndex: Int = 1
        private var encodedChars: CharArray = CharArray(0)
        /**
         * Passed unchanged as the third argument of the cached mixing method for every decoded
         * char.
         */
        private var longKey: Long = 5167781965570822418L

        /**
         * Runs when the class is first initialized, so cipherBytes is set before toString can
         * reach decodeName.
         */
        init {
            initCipher()
        }

        @JvmStatic
        internal fun initCipher() {
            cipherBytes = byteArrayOf()
            seed = 45
        }

        // Rebuilds a string from encodedChars with helper methods looked up by reflection and cached.
        private fun decode(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            try {
                val state = CipherState()
                // decoded holds one long per output char; the first phase fills it and the second
                // phase turns it into chars.
                val decoded = LongArray(length)
                state.index = 0
                lateinit var error: Throwable
                // The loop ends only when state.index reaches length or an error is thrown, and
                // nothing here raises state.index except the reflective advance call, so
                // termination depends on that call.
                decodeLoop@ while (true) {
                    val index = state.index
                    // Once every slot is filled, state.index is reset to 0 and the same advance
                    // call steps through the second phase.
                    if (index >= length) {
                        val chars = CharArray(length)
                        state.index = 0
                        nextStateIndex = (stateIndex + 81) % 128
                        while (true) {
                            val charIndex = state.index
                            if (charIndex >= length) {
                                out[0] = String(chars)
                                return
                            }
                            // toInt().toChar() keeps only the low 16 bits of each long, so any
                            // higher bits the mixing step leaves are dropped.
                            chars[charIndex] = decoded[charIndex].toInt().toChar()
                            try {
                                val cache = ReflectionCache.values
                                // Keys of ReflectionCache.values select the helper; the class load
                                // and name lookup run only when that key has no entry yet.
                                var advance = cache[-895814892]
                                if (advance == null) {
                                    val elapsedCpuTime = Process.getElapsedCpuTime()
                                    val classId = 641 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                                    val nameLength = TextUtils.indexOf("", '0', 0, 0) + 46
                                    val uptimeMillis = SystemClock.uptimeMillis()
                                    val targetClass = ReflectionCache.loadClass(
                                        classId,
                                        nameLength,
                                        ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 12840).toChar()
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 1, name)
                                    advance = targetClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache[-895814892] = advance
                                }
                                (advance as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                // Any failure, whether from lookup or from an invoked helper, is
                                // stored and the outer loop is left so it can be rethrown below.
                                error = e
                                break@decodeLoop
                            }
                        }
                    }
                    // The parity of counter picks the direction: odd reads encodedChars backward
                    // from offset, even reads forward, so offset must leave length chars on that
                    // side.
                    val counter = nextStateIndex + 25
                    stateIndex = counter % 128
                    try {
                        val cache = ReflectionCache.values
                        if (counter % 2 != 0) {
                            val encoded = encodedChars[offset - index]
                            var toValue = cache[-885876667]
                            if (toValue == null) {
                                // The class is named by three computed arguments to
                                // ReflectionCache.loadClass, and the Method found is stored under
                                // the same key for later chars.
                                val targetClass = ReflectionCache.loadClass(
                                    ExpandableListView.getPackedPositionGroup(0L) + 376,
                                    36 - TextUtils.indexOf("", "", 0),
                                    (31242 - View.resolveSizeAndState(0, 0, 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                toValue = targetClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-885876667] = toValue
                            }
                            // The helpers are static, so invoke gets a null receiver; the char
                            // code is passed boxed and the Long result is unboxed.
                            val charValue = (toValue as Method).invoke(null, encoded.code) as Long
                            val position = state.index.toLong()
                            val mixKey = longKey
                            var mix = cache[1900452394]
                            if (mix == null) {
                                val targetClass = ReflectionCache.loadClass(
                                    64 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    ExpandableListView.getPackedPositionGroup(0L) + 39,
                                    View.resolveSizeAndState(0, 0, 0).toChar()
                                ) as Class<*>
                                val longType = Long::class.javaPrimitiveType
                                mix = targetClass.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                                cache[1900452394] = mix
                            }
                            // Each decoded value depends on the converted char, its position
                            // state.index, longKey and the key char passed by the caller.
                            decoded[index] = (mix as Method).invoke(null, charValue, position, mixKey, key.code) as Long
                            // The advance helper takes the state object in both parameters; it is
                            // found and cached the same way in every branch.
                            var advance = cache[-895814892]
                            if (advance == null) {
                                val classId = Color.blue(0) + 640
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val targetClass = ReflectionCache.loadClass(
                                    classId,
                                    45 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                    (12841 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                advance = targetClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[-895814892] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        } else {
                            // Same steps as the odd branch, only the index into encodedChars is
                            // offset + index instead of offset - index.
                            val encoded = encodedChars[offset + index]
                            var toValue = cache[-885876667]
                            if (toValue == null) {
                                val classId = 376 - Gravity.getAbsoluteGravity(0, 0)
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val targetClass = ReflectionCache.loadClass(
                                    classId,
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 35,
                                    (31242 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                toValue = targetClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-885876667] = toValue
                            }
                            val charValue = (toValue as Method).invoke(null, encoded.code) as Long
                            val position = state.index.toLong()
                            val mixKey = longKey
                            var mix = cache[1900452394]
                            if (mix == null) {
                                val classId = 64 - ExpandableListView.getPackedPositionType(0L)
                                val nameLength = 39 - (ViewConfiguration.getTapTimeout() shr 16)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val targetClass = ReflectionCache.loadClass(
                                    classId,
                                    nameLength,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                                ) as Class<*>
                                val longType = Long::class.javaPrimitiveType
                                mix = targetClass.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                                cache[1900452394] = mix
                            }
                            // Same four inputs as the odd branch, so both directions produce
                            // values the same way.
                            decoded[index] = (mix as Method).invoke(null, charValue, position, mixKey, key.code) as Long
                            var advance = cache[-895814892]
                            if (advance == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val targetClass = ReflectionCache.loadClass(
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 639,
                                    ExpandableListView.getPackedPositionGroup(0L) + 45,
                                    (Gravity.getAbsoluteGravity(0, 0) + 12841).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                advance = targetClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[-895814892] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        }
                    } catch (e: Throwable) {
                        error = e
                        break
                    }
                }
                // Method.invoke wraps a helper's exception in InvocationTargetException, so its
                // cause is rethrown when present to surface the original error.
                val cause = error.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            } catch (thrown: Throwable) {
                // rethrow throws its argument itself, so this line passes any Throwable on
                // unchanged instead of wrapping it.
                throw rethrow(thrown)
            }
        }

        // Builds a reflective method name from cipherBytes.
        private fun decodeName(base: Short, lengthSeed: Int, start: Short, out: Array<Any?>) {
            // first is the first byte of the name: start 0 gives 98 and start 1 gives 104.
            val first = start * 6 + 98
            // Name length depends only on lengthSeed; every caller passes 0, so size is 1 and
            // current starts at 0.
            val size = 1 - lengthSeed * 2
            val bytes = cipherBytes
            var position = base * 3 + 4
            val result = ByteArray(size)
            var current = size - 1
            var step = 0
            var written = 0
            var last = 0
            var done = false
            // With no cipherBytes the loop computes every byte from first alone; otherwise first
            // is written as result[0] directly.
            if (bytes == null) {
                step = first
                last = current
            } else {
                result[0] = first.toByte()
                written = 1
                // When the name is one byte long, result[0] is already complete and the loop is
                // skipped, so cipherBytes is never indexed.
                if (current == 0) {
                    done = true
                } else {
                    step = bytes[position].toInt()
                    last = current
                    current = first
                }
            }
            // Each step subtracts the next byte of cipherBytes from the previous output byte,
            // reading from index position upward.
            if (!done) {
                while (true) {
                    position++
                    val target = written
                    current += -step
                    result[target] = current.toByte()
                    written = target + 1
                    if (target == last) {
                        break
                    }
                    step = bytes!![position].toInt()
                }
            }
            // ISO_8859_1 maps each byte to the char with the same value, so the result has exactly
            // size chars.
            out[0] = String(result, Charsets.ISO_8859_1)
        }

        /**
         * Declared to return RuntimeException so callers can write throw rethrow(e), but it always
         * throws the given Throwable itself.
         */
        private fun rethrow(thrownException: Throwable): RuntimeException {
            throw thrownException
        }
    }
}
