/*
 * Holds three StepConfig values, reset, gesture and start, which Gson fills from JSON and which
 * are read through accessors of the same names. equals and hashCode are built over all three. The
 * accessors and overrides also step two shared companion counters, stateA and stateB, and those
 * counters never change any returned value. toString builds its text from three strings made by
 * decodeString. decodeString runs a loop over each character, and that loop's index and update
 * steps come from methods found by reflection and cached in ReflectionCache. decodeName builds the
 * names of those methods from keyBytes, which initKeys sets when the companion is first
 * initialized.
 */
package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

class StepConfigSet {
    @SerializedName("reset")
    private lateinit var reset: StepConfig

    @SerializedName("gesture")
    private lateinit var gesture: StepConfig

    @SerializedName("start")
    private lateinit var start: StepConfig

    /**
     * Returns the gesture config; the arithmetic around it only rewrites stateA and stateB and
     * does not affect the result.
     */
    fun gesture(): StepConfig {
        val i = stateB + 97
        val i1 = i % 128
        stateA = i1
        val gesture = this.gesture
        val i3 = i1 + 13
        stateB = i3 % 128
        return gesture
    }

    /**
     * Compares start, then reset, then gesture with their own equals and stops at the first
     * mismatch; null or any other type falls through to false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i = stateA + 15
            stateB = i % 128
            return true
        }
        if (other is StepConfigSet) {
            if (start != other.start) {
                val i = stateA + 7
                stateB = i % 128
                return false
            }
            if (reset != other.reset) {
                val i = stateA + 117
                stateB = i % 128
                return false
            }
            if (gesture == other.gesture) {
                val i = stateB + 115
                stateA = i % 128
                return true
            }
        }
        return false
    }

    /**
     * Combines the three hashes with multiplier 31 in start, reset, gesture order, so equal sets
     * hash alike; hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026, and overflow wraps.
     */
    override fun hashCode(): Int {
        val i = stateB + 91
        stateA = i % 128
        val hashCode = (start.hashCode() * 31 + reset.hashCode()) * 31 + gesture.hashCode()
        val i3 = stateB + 107
        stateA = i3 % 128
        return hashCode
    }

    /**
     * Both branches return this.reset; the parity test on i1 only decides whether stateA is
     * written a second time.
     */
    fun reset(): StepConfig {
        var i = stateB
        val i1 = i + 21
        stateA = i1 % 128
        if (i1 % 2 != 0) {
            val hintAnimation = this.reset
            i += 69
            stateA = i % 128
            return hintAnimation
        }
        return this.reset
    }

    /**
     * Builds label, start, label, reset, label, gesture in that order, where each label comes from
     * decodeString and is interned; the shift and mask for each call are computed from platform
     * calls at run time.
     */
    override fun toString(): String {
        val shift = -233665313 - TextUtils.indexOf("", '0')
        val mask = Color.blue(0).toChar()
        // decodeString returns through this one-slot array, so out[0] holds the string once the
        // call returns.
        val out = arrayOfNulls<Any>(1)
        decodeString("", shift, "", "", mask, out)
        val intern = (out[0] as String).intern()
        val valueOf = start.toString()
        val complexToFloat = TypedValue.complexToFloat(0)
        val shift2 = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
        val mask2 = (Process.getGidForName("") + 1).toChar()
        val out2 = arrayOfNulls<Any>(1)
        decodeString("", shift2, "", "", mask2, out2)
        val intern2 = (out2[0] as String).intern()
        val valueOf2 = reset.toString()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val shift3 = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1
        val mask3 = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
        val out3 = arrayOfNulls<Any>(1)
        decodeString("", shift3, "", "", mask3, out3)
        // gesture is turned into text by its own toString through string concatenation.
        val sb = intern + valueOf + intern2 + valueOf2 + (out3[0] as String).intern() + gesture + ""
        val i4 = stateA + 95
        stateB = i4 % 128
        return sb
    }

    /**
     * Returns the start config; as in the other accessors, the counter updates leave the result
     * unchanged.
     */
    fun start(): StepConfig {
        val i = stateA + 27
        val i1 = i % 128
        stateB = i1
        val start = this.start
        val i3 = i1 + 25
        stateA = i3 % 128
        return start
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed = 0

        /**
         * Companion properties initialize in declaration order, so initKeys runs after keyBytes
         * and keySeed get their initial values and before the fields below are set.
         */
        init {
            initKeys()
        }

        /**
         * sequenceIndex is read but never assigned here, so every sum built from it in
         * decodeString is constant; sequenceStep is only ever written.
         */
        private var sequenceIndex = 0
        private var sequenceStep = 1
        /**
         * Each write to stateA and stateB is a non-negative sum taken modulo 128, so both stay
         * within 0..127.
         */
        private var stateB = 0
        private var stateA = 1
        private var xorChar = '\ubf55'
        private var xorLong = 2459219602545257581L
        private var xorInt = -1895383211

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 45
        }

        // Builds a method name from keyBytes for the reflective lookups below
        private fun decodeName(keyByte: Short, idx: Short, length: Short, out: Array<Any?>) {
            // size is 1 - 2*length, so length 0 gives one byte and length -2 gives five; a
            // positive length makes size negative and ByteArray throws NegativeArraySizeException.
            val size = 1 - length * 2
            var value = 113 - keyByte
            val data = keyBytes
            // position starts at 3 - 2*idx and is incremented before each read, so the first table
            // byte used is keyBytes[4 - 2*idx]; each later byte is the previous value minus that
            // table byte, truncated by toByte.
            var position = 3 - idx * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var i: Int
            if (data == null) {
                value += -last
                i = 0
            } else {
                i = 0
            }
            while (true) {
                bytes[i] = value.toByte()
                val next = i + 1
                // The current byte is stored before the last-index test, so a one-byte result
                // reads no table byte.
                if (i == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                position++
                value += -data!![position]
                i = next
            }
        }

        /**
         * Decodes encoded with working copies of key and table and puts the string in out[0]. All
         * three inputs must be non-null or the !! checks throw. table needs at least three chars,
         * and key needs a char at every index%4 that is reached, or array indexing throws.
         */
        private fun decodeString(table: String?, shift: Int, encoded: String?, key: String?, keyMask: Char, out: Array<Any?>) {
            val keyChars: CharArray?
            if (key != null) {
                val i1 = sequenceIndex + 11
                sequenceStep = i1 % 128
                keyChars = key.toCharArray()
            } else {
                keyChars = null
            }
            val encodedChars: CharArray?
            if (encoded != null) {
                val i1 = sequenceIndex + 77
                sequenceStep = i1 % 128
                // With sequenceIndex at 0, i1 is 77, which is odd, so this throwing branch is not
                // taken.
                if (i1 % 2 == 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                encodedChars = encoded.toCharArray()
            } else {
                encodedChars = null
            }
            val tableChars: CharArray?
            if (table != null) {
                tableChars = table.toCharArray()
                val i1 = sequenceIndex + 103
                sequenceStep = i1 % 128
            } else {
                tableChars = null
            }
            val state = CipherState()
            val keyLength = keyChars!!.size
            // keyCopy and tableCopy are the mutable working state of the loop; entries at keyIndex
            // in both are rewritten on every iteration.
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // Only key char 0 is masked and only table char 2 is shifted, each once before the
            // loop; the char addition wraps at 16 bits.
            keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
            tableCopy[2] = tableCopy[2] + shift.toChar().code
            val resultLength = encodedChars!!.size
            val decrypted = CharArray(resultLength)
            state.index = 0
            while (state.index < resultLength) {
                // Each reflective method is looked up once, stored in ReflectionCache.values under
                // a fixed integer key, and reused on later iterations and later calls.
                val cache = ReflectionCache.values
                val tableIndex: Int
                val keyIndex: Int
                try {
                    var nextIndex = cache[1666896512]
                    if (nextIndex == null) {
                        val owner = ReflectionCache.loadClass(-16775639 - Color.rgb(0, 0, 0),
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(), TextUtils.indexOf("", '0') + 68) as Class<*>
                        val b = keyBytes!!.size.toByte()
                        val b1 = (b - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1.toShort(), b1.toShort(), name)
                        nextIndex = owner.getMethod(name[0] as String, Any::class.java)
                        cache.put(1666896512, nextIndex)
                    }
                    // tableIndex and keyIndex come from two methods that receive the shared
                    // CipherState; they index tableCopy and keyCopy, so a value outside those
                    // arrays throws.
                    tableIndex = (nextIndex as Method).invoke(null, state) as Int
                    var keyStep = cache[-996840751]
                    if (keyStep == null) {
                        val classId = 3111 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(classId,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                                44 - TextUtils.lastIndexOf("", '0', 0)) as Class<*>
                        val b = 2.toByte()
                        val b1 = (b - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1.toShort(), b1.toShort(), name)
                        keyStep = owner.getMethod(name[0] as String, Any::class.java)
                        cache.put(-996840751, keyStep)
                    }
                    keyIndex = (keyStep as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // The key char for this step is chosen by position modulo 4 and multiplied by
                // 32718, then passed with the table char and the state to the update method.
                val mixed = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                try {
                    var update = cache[740857616]
                    if (update == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass((if (packedPositionForChild < 0L) -1
                                else if (packedPositionForChild == 0L) 0 else 1) + 1332,
                                (31582 - View.combineMeasuredStates(0, 0)).toChar(),
                                41 - ((Process.getThreadPriority(0) + 20) shr 6)) as Class<*>
                        // After initKeys, keySeed is 45, so b is 45 and 3 = 1 and b1 is 0, which
                        // gives decodeName a length of 0 and a one-byte name.
                        val b = (keySeed and 3).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1.toShort(), b1.toShort(), name)
                        update = owner.getMethod(name[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(740857616, update)
                    }
                    (update as Method).invoke(null, state, mixed, tableChar.code)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // This second product uses keyIndex instead of the position; the char it combines
                // into replaces tableCopy[keyIndex], and keyCopy[keyIndex] then takes state.value
                // as the calls above left it.
                val mixedKey = keyCopy[keyIndex].code * 32718
                val tableChar2 = tableCopy[tableIndex]
                val newChar = try {
                    var combine = cache[1084151365]
                    if (combine == null) {
                        val owner = ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                + 1252, (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 37) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1.toShort(), b1.toShort(), name)
                        combine = owner.getMethod(name[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(1084151365, combine)
                    }
                    (combine as Method).invoke(null, mixedKey, tableChar2.code) as Char
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                tableCopy[keyIndex] = newChar
                keyCopy[keyIndex] = state.value
                val index = state.index
                val encodedChar = encodedChars[index]
                // Only keyCopy[keyIndex] and the encoded char change per step; the three terms
                // built from xorLong, xorInt and xorChar are the same on every iteration, and the
                // final toInt().toChar() keeps the low 16 bits.
                val value = keyCopy[keyIndex].code.toLong() xor encodedChar.code.toLong() xor
                        (xorLong xor 0x2d31c7fa8f06bf55L)
                decrypted[index] = ((xorInt.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toLong() xor value xor
                        (xorChar.code.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toChar().code.toLong()).toInt().toChar()
                // The index advances only after the output char is stored, so the reflective calls
                // at the top of the next iteration see the new position.
                state.index = index + 1
            }
            // The result has exactly one char for each char of encoded.
            out[0] = String(decrypted)
        }
    }
}
