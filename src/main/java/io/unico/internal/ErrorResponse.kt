/*
 * Holds an error payload that Gson fills from three JSON keys, and exposes the message and code
 * through getters, plus equals, hashCode and toString. Every instance method reads and advances
 * two companion counters, lastState and nextState, kept modulo 128 and shared by all instances,
 * and some return paths depend on the parity of those sums. toString builds its text from labels
 * produced by decryptString. decryptString maps a key table and input values through methods found
 * by reflection and cached in ReflectionCache. decodeMethodName builds the name used for one of
 * those lookups.
 */
package io.unico.internal

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Error payload returned by the backend.
 */
class ErrorResponse {

    /**
     * Gson fills these private fields by reflection from the keys named in SerializedName; each
     * field stays null when its key is absent from the JSON.
     */
    @SerializedName("error_message")
    private var errorMessage: String? = null

    @SerializedName("error_code")
    private var errorCode: Int? = null

    @SerializedName("error_details")
    private var errorDetails: String? = null

    /**
     * Starting from lastState 0, step is 93, so nextState becomes 93 and lastState becomes
     * (93+107)%128 = 72. The stored message is then returned unchanged, so the counters move on
     * every call but the result does not depend on them.
     */
    fun getErrorMessage(): String? {
        val step = lastState + 93
        val state = step % 128
        nextState = state
        val message = errorMessage
        lastState = (state + 107) % 128
        return message
    }

    /**
     * Returns false when other is not an ErrorResponse or when the codes differ. When codes and
     * messages both match, equality of the details decides the result.
     */
    override fun equals(other: Any?): Boolean {
        var claim = nextState
        val step = claim + 111
        lastState = step % 128
        if (this === other) {
            // The identity path moves lastState by 103 and then nextState by a further 9, both
            // modulo 128.
            claim += 103
            val state = claim % 128
            lastState = state
            val next = state + 9
            nextState = next % 128
            if (next % 2 == 0) {
                // Deliberate failure on this counter state
                throw ArithmeticException("/ by zero")
            }
            return true
        }
        if (other is ErrorResponse) {
            // Kotlin's != on Int? compares by value, so equal codes match, and two null codes also
            // match.
            if (errorCode != other.errorCode) return false
            if (errorMessage != other.errorMessage) {
                val next = lastState + 107
                nextState = next % 128
                return next % 2 == 0
            }
            // Reached only when codes and messages are equal, so the details alone decide the
            // result.
            return errorDetails == other.errorDetails
        }
        return false
    }

    /**
     * Combines the fields with multiplier 31 as (codeHash*31 + messageHash)*31 + detailsHash, with
     * each null field counting as 0. For code 5 and both strings null, 5*31 = 155, then 155*31 =
     * 4805, plus 0 gives 4805. The counter updates never enter the result, so equal field values
     * give equal hashes.
     */
    override fun hashCode(): Int {
        val step = lastState + 75
        var state = step % 128
        nextState = state
        val code = errorCode
        val codeHash: Int
        if (code != null) {
            codeHash = code.hashCode()
        } else {
            // Only the null branch moves lastState here, so the counter path differs between null
            // and non-null codes.
            state += 11
            lastState = state % 128
            codeHash = 0
        }
        var result = codeHash * 31
        val message = errorMessage
        val messageHash: Int
        if (message != null) {
            messageHash = message.hashCode()
            nextState = (lastState + 115) % 128
        } else {
            messageHash = 0
        }
        result = (result + messageHash) * 31
        val details = errorDetails
        return result + (details?.hashCode() ?: 0)
    }

    /**
     * The code is returned only when lastState + 49 is odd. From lastState 0, step is 49, so the
     * code comes back and nextState becomes 117.
     */
    fun getErrorCode(): Int? {
        var state = lastState
        val step = state + 49
        nextState = step % 128
        if (step % 2 != 0) {
            val code = errorCode
            state += 117
            nextState = state % 128
            return code
        }
        throw NullPointerException()
    }

    /**
     * Produces label, code, label, message, label, details, with each label taken from
     * decryptString and interned. A null field appears as the text null, because Kotlin's toString
     * on a null Int? and string concatenation with a null String? both give that.
     */
    override fun toString(): String {
        val quarter = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // The seed is 127 plus the sign (-1, 0 or 1) of a platform call made with a constant
        // argument.
        val codeSeed = (if (quarter > 0.0) 1 else if (quarter == 0.0) 0 else -1) + 127
        val codeOut = arrayOfNulls<Any>(1)
        // With text and codes null and useOffset at its initial true, decryptString takes its byte
        // branch, which reads the encoded argument.
        decryptString(null, null, codeSeed, "", codeOut)
        val codeLabel = (codeOut[0] as String).intern()
        val code = errorCode.toString()
        val messageSeed = TextUtils.lastIndexOf("", '0', 0) + 128
        val messageOut = arrayOfNulls<Any>(1)
        decryptString(null, null, messageSeed, "", messageOut)
        val messageLabel = (messageOut[0] as String).intern()
        val message = errorMessage
        val detailsSeed = ExpandableListView.getPackedPositionGroup(0L) + 127
        val detailsOut = arrayOfNulls<Any>(1)
        decryptString(null, null, detailsSeed, "", detailsOut)
        val result = codeLabel + code + messageLabel + message + (detailsOut[0] as String).intern() + errorDetails + ""
        // lastState is updated either way, but the text is returned only when nextState + 11 is
        // even.
        val step = nextState + 11
        lastState = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Every instance shares these fields, and all methods read and write them without locking.
     */
    companion object {
        /**
         * Source bytes for decodeMethodName; it reads them one at a time, upward from an index
         * derived from its start argument.
         */
        private var ENCODED_KEY: ByteArray? = byteArrayOf()

        private var keyOffset: Int = 97

        /**
         * stateA and stateB are the counter pair that decryptString advances. They are separate
         * from the lastState/nextState pair used by the instance methods.
         */
        private var stateA: Int = 0

        private var stateB: Int = 1

        private var lastState: Int = 0

        private var nextState: Int = 1

        /**
         * These two flags select the decryptString branch. useOffset true takes the byte loop;
         * otherwise useReverse chooses between the char loop and the int-code loop.
         */
        private var useReverse: Boolean = true

        private var useOffset: Boolean = true

        /**
         * Passed on each decryptString call to a reflectively found method, whose Int result
         * becomes shift.
         */
        private var seed: Int = -1725735335

        /**
         * Key table. decryptString maps each entry through a reflective call into a new array and
         * uses that copy as its lookup table, so keyChars itself is never reassigned.
         */
        private var keyChars: CharArray? = charArrayOf()

        @JvmStatic
        private fun decryptString(text: String?, codes: IntArray?, offset: Int, encoded: String?, out: Array<Any?>) {
            val start = stateB + 17
            stateA = start % 128
            val bytes: ByteArray? = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars: CharArray?
            if (text != null) {
                val step = stateA + 63
                stateB = step % 128
                chars = text.toCharArray()
                if (step % 2 == 0) {
                    // Deliberate failure on this counter state
                    throw ArithmeticException("/ by zero")
                }
            } else {
                chars = null
            }
            // CipherState carries the index and length that the chosen loop checks on each pass.
            val counter = CipherState()
            var table: CharArray? = keyChars
            if (table != null) {
                val step = stateB + 87
                stateA = step % 128
                val length = table.size
                val transformed = CharArray(length)
                // When step is odd the transform starts at index 1, so transformed[0] stays the
                // zero char.
                var index = if (step % 2 != 0) 1 else 0
                while (index < length) {
                    stateA = (stateB + 49) % 128
                    val c = table[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.values
                        // Methods are cached in ReflectionCache.values under fixed integer keys,
                        // so loadClass and getMethod run only on the first lookup for each key.
                        var method = cache.get(1036329534)
                        if (method == null) {
                            val elapsed = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectionCache.loadClass(
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 468,
                                ((ViewConfiguration.getTapTimeout() shr 16) + 19882).toChar(),
                                31 - TextUtils.indexOf("", "", 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(zero.toShort(), zero.toInt(), zero.toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(1036329534, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target, so the cause is
                        // rethrown when present to surface the original exception.
                        throw e.cause ?: e
                    }
                    transformed[index] = charValue
                    index++
                }
                table = transformed
            }
            val currentSeed = seed
            val shift = try {
                val args = arrayOf<Any?>(currentSeed)
                val cache = ReflectionCache.values
                var method = cache.get(478997819)
                if (method == null) {
                    val base = 33 - KeyEvent.normalizeMetaState(0)
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    method = (ReflectionCache.loadClass(
                        base,
                        (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                        View.combineMeasuredStates(0, 0) + 54
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache.put(478997819, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // With the default flags both nested branches are skipped and control goes to the byte
            // loop below.
            if (!useOffset) {
                if (useReverse) {
                    stateA = (stateB + 27) % 128
                    counter.length = chars!!.size
                    val result = CharArray(counter.length)
                    counter.index = 0
                    while (true) {
                        val index = counter.index
                        var length = counter.length
                        if (index >= length) {
                            out[0] = String(result)
                            return
                        }
                        length--
                        result[index] = (table!![chars[length - index].code - offset].code - shift).toChar()
                        // The reflective step advances the counter
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = counter
                            args[0] = counter
                            val cache = ReflectionCache.values
                            var method = cache.get(728939344)
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 200,
                                    Color.alpha(0).toChar(),
                                    44 - (android.os.Process.myTid() shr 22)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(728939344, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Reached only when useOffset and useReverse are both false; codes must then be
                // non-null.
                counter.length = codes!!.size
                val result = CharArray(counter.length)
                counter.index = 0
                stateB = (stateA + 15) % 128
                while (true) {
                    var index = counter.index
                    var length = counter.length
                    if (index >= length) {
                        break
                    }
                    // Decrementing length reads from the end. With length 3, index 0 reads
                    // codes[2] and index 2 reads codes[0], so the output is the input reversed.
                    length--
                    result[index] = (table!![codes[length - index] - offset].code - shift).toChar()
                    // This loop advances the counter itself, with no reflective call.
                    index++
                    counter.index = index
                }
                out[0] = String(result)
                return
            }
            // Byte loop; encoded must be non-null here. On each pass stateB advances, and the
            // parity of stateA + 75 picks which formula fills the current slot.
            counter.length = bytes!!.size
            val result = CharArray(counter.length)
            counter.index = 0
            while (true) {
                val index = counter.index
                var length = counter.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                val step = stateA + 75
                stateB = step % 128
                if (step % 2 == 0) {
                    result[index] = (table!![bytes[length / 1 - index] % offset].code shr shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = counter
                        args[0] = counter
                        val cache = ReflectionCache.values
                        var method = cache.get(728939344)
                        if (method == null) {
                            val base = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 200
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            method = (ReflectionCache.loadClass(
                                base,
                                ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) - 1).toChar(),
                                View.resolveSize(0, 0) + 44
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(728939344, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // As in the other loops, decrementing length first makes index 0 read the last
                    // byte.
                    length--
                    result[index] = (table!![bytes[length - index] + offset].code - shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = counter
                        args[0] = counter
                        val cache = ReflectionCache.values
                        var method = cache.get(728939344)
                        if (method == null) {
                            val base = KeyEvent.keyCodeFromString("") + 200
                            val quarter = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ReflectionCache.loadClass(
                                base,
                                (if (quarter > 0.0) 1 else if (quarter == 0.0) 0 else -1).toChar(),
                                TextUtils.indexOf("", "", 0) + 44
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(728939344, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        /**
         * Produces count*4+1 bytes. The first byte is seed*2+67, and each later byte adds the next
         * ENCODED_KEY byte to the running value, reading upward from index 3-start*2+1. The call
         * from decryptString passes zero for all three arguments, so size is 1: only the first
         * byte is written and the loop ends before source is read.
         */
        private fun decodeMethodName(seed: Short, start: Int, count: Int, out: Array<Any?>) {
            val size = count * 4 + 1
            val source = ENCODED_KEY
            var position = 3 - start * 2
            var value = seed * 2 + 67
            val result = ByteArray(size)
            var written: Int
            // Both branches start writing at index 0; only the null case shifts the starting value
            // by position.
            if (source == null) {
                value += position
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                result[written] = value.toByte()
                if (next == size) {
                    // Each byte maps to the char of the same value
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value = source!![position] + value
                written = next
            }
        }
    }
}
