/*
 * ResultCamera holds two strings, a base64 value and an encrypted value, and exposes them through
 * properties, destructuring components, copy, equals, hashCode and toString. Almost every accessor
 * adds a constant to one of two shared companion counters, stateSlot and stateNext, and keeps the
 * sum mod 128. In most of them the parity of that sum decides whether the value is returned or a
 * NullPointerException is thrown, so outcomes depend on the order of earlier calls on any
 * instance. toString builds its label text through decryptText. decryptText maps its input through
 * charTable and a value obtained by reflection, and caches each resolved Method in
 * ReflectionCache.values under a fixed int key.
 */
package com.privora.acessobio_android.services.dto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * Both constructor strings go into private fields, and no code shown checks or changes them after
 * construction.
 */
class ResultCamera(base64: String, encrypted: String) {
    private val base64Value: String = base64
    private val encryptedValue: String = encrypted

    /**
     * Stores (stateSlot + 75) % 128 into stateNext and returns the field only when the sum is odd;
     * otherwise it throws NullPointerException. With the initial stateSlot of 0 the sum is 75, so
     * the first read returns the value and leaves stateNext at 75.
     */
    val base64: String
        get() {
            val i = stateSlot + 75
            stateNext = i % 128
            if (i % 2 != 0) {
                return base64Value
            }
            throw NullPointerException()
        }

    /**
     * This works like base64 but reads the other counter: stateNext + 123 decides, and stateSlot
     * receives the sum mod 128. From the initial stateNext of 1 the sum is 124, which is even, so
     * the value is returned and stateSlot becomes 124.
     */
    val encrypted: String
        get() {
            val i = stateNext + 123
            stateSlot = i % 128
            if (i % 2 == 0) {
                return encryptedValue
            }
            throw NullPointerException()
        }

    /**
     * Everything here is static and shared by every ResultCamera, so each call's result depends on
     * all earlier calls on any instance.
     */
    companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        private var keyOffset = 0
        private var charTable: CharArray? = null
        private var useKeyBytes = false
        private var useKeySeed = false
        private var rotateIndex = 0
        private var rotateMod = 0
        private var stateSlot = 0
        private var stateNext = 0

        /**
         * useKeySeed and useKeyBytes both start true, and no code shown changes them, so
         * decryptText, once it reaches its decoding step, takes the source-bytes branch.
         */
        init {
            keyBytes = ByteArray(0)
            keySeed = 71
            rotateIndex = 0
            rotateMod = 1
            stateSlot = 0
            stateNext = 1
            charTable = CharArray(0)
            keyOffset = 91495613
            useKeyBytes = true
            useKeySeed = true
        }

        // Builds a short method name from keyBytes; each byte is widened with a zero high byte
        private fun unscrambleName(count: Short, offset: Short, base: Int, out: Array<Any?>) {
            // Produces count * 4 + 1 bytes: the first is the starting value, and each later byte
            // adds the next keyBytes entry to a running total. Callers pass count 0, so size is 1
            // and the loop stores one byte and returns before reading keyBytes, which is empty
            // after init.
            val bytes = keyBytes
            var index = 4 - offset * 4
            var value = 115 - base * 4
            val size = count * 4 + 1
            val result = ByteArray(size)
            var pos = 0
            if (bytes == null) {
                value = index + value
                index++
            }
            while (true) {
                val next = pos + 1
                result[pos] = value.toByte()
                if (next == size) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                value += bytes!![index]
                index++
                pos = next
            }
        }

        /**
         * Writes one decoded string into out[0]. It decodes source bytes when useKeySeed is set,
         * text chars when useKeyBytes is set, and codes otherwise. Each output char is looked up
         * in the mapped table by an input element combined with key, then combined with v. Input
         * is read from its end, so the output order is reversed.
         */
        private fun decryptText(
            key: Int,
            text: String?,
            codes: IntArray?,
            source: String?,
            out: Array<Any?>
        ) {
            // Throws NullPointerException when rotateIndex + 11 is even. From the initial
            // rotateIndex of 0 the sum is 11, so the first call continues and leaves rotateMod at
            // 11.
            val i = rotateIndex + 11
            rotateMod = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
            var srcByte: ByteArray? = null
            // srcByte stays null when source is null, so source must be non-null whenever
            // useKeySeed is set, or the branch below fails at its !!.
            if (source != null) {
                srcByte = source.toByteArray(Charset.forName(""))
                val i5 = rotateMod + 31
                rotateIndex = i5 % 128
            }
            val unicode = text?.toCharArray()
            val func = CipherState()

            // Each table entry is mapped through a reflectively resolved method
            var table = charTable
            // A fresh array receives the mapped chars, so the shared charTable is never
            // overwritten. With the empty table from init, the loop body does not run.
            if (table != null) {
                val copyTable = CharArray(table.size)
                val i2 = rotateIndex + 91
                rotateMod = i2 % 128
                var c = 0
                while (c < table.size) {
                    val charValue: Char
                    try {
                        val objArr1 = arrayOf<Any?>(table[c].code)
                        val cache = ReflectionCache.values
                        // The resolved Method is stored under a fixed key, so the class load and
                        // name building happen once and later calls only invoke it. Exceptions
                        // from the invoked method are rethrown as their cause.
                        var cacheMethod = cache.get(-1704588320)
                        if (cacheMethod == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(
                                1347 - Color.red(0),
                                37 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (32642 - TextUtils.getCapsMode("", 0, 0)).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            unscrambleName(0, 0, 1, methodName)
                            cacheMethod = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-1704588320, cacheMethod)
                        }
                        charValue = (cacheMethod as Method).invoke(null, *objArr1) as Char
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    copyTable[c] = charValue
                    c++
                }
                table = copyTable
            }

            // v is keyOffset passed through another cached static method that takes an Int, and it
            // is combined with every decoded char below.
            val keyOffset1 = keyOffset
            val v = try {
                val objArr3 = arrayOf<Any?>(keyOffset1)
                val cache = ReflectionCache.values
                var cacheMethod = cache.get(-1023055513)
                if (cacheMethod == null) {
                    val elapsed = SystemClock.elapsedRealtimeNanos()
                    val type = ReflectionCache.loadClass(
                        (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 2294,
                        42 - View.resolveSize(0, 0),
                        (Color.red(0) + 40273).toChar()
                    ) as Class<*>
                    val methodName = arrayOfNulls<Any>(1)
                    unscrambleName(0, 0, 0, methodName)
                    cacheMethod = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-1023055513, cacheMethod)
                }
                (cacheMethod as Method).invoke(null, *objArr3) as Int
            } catch (th: Throwable) {
                throw th.cause ?: th
            }

            // The loop stops when func.index reaches func.length. This loop's own code never
            // changes func.index, so progress rests on the cached method that receives func twice
            // after each char.
            if (useKeySeed) {
                val bytes = srcByte!!
                func.length = bytes.size
                val copy = CharArray(bytes.size)
                func.index = 0
                while (true) {
                    val index = func.index
                    var length = func.length
                    if (index >= length) {
                        break
                    }
                    val i3 = rotateIndex + 117
                    rotateMod = i3 % 128
                    // The parity of rotateIndex + 117 picks one of two formulas for each char, and
                    // both then invoke the same cached method.
                    if (i3 % 2 == 0) {
                        copy[index] = (table!![bytes[(length shl 0) % index].toInt() shr key].code % v).toChar()
                        try {
                            val invokeArr = arrayOf<Any?>(func, func)
                            val cache = ReflectionCache.values
                            var cacheMethod = cache.get(1172771494)
                            if (cacheMethod == null) {
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                cacheMethod = (ReflectionCache.loadClass(
                                    3175 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 51,
                                    (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(1172771494, cacheMethod)
                            }
                            (cacheMethod as Method).invoke(null, *invokeArr)
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                    } else {
                        // length-- turns the size into the last position, so index 0 reads the
                        // final byte. For 3 bytes, index 0 reads bytes[2] and index 2 reads
                        // bytes[0].
                        length--
                        copy[index] = (table!![bytes[length - index] + key].code - v).toChar()
                        try {
                            val invokeArr = arrayOf<Any?>(func, func)
                            val cache = ReflectionCache.values
                            var cacheMethod = cache.get(1172771494)
                            if (cacheMethod == null) {
                                cacheMethod = (ReflectionCache.loadClass(
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 3176,
                                    52 - (ViewConfiguration.getTouchSlop() shr 8),
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(1172771494, cacheMethod)
                            }
                            (cacheMethod as Method).invoke(null, *invokeArr)
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                    }
                    val i4 = rotateMod + 63
                    rotateIndex = i4 % 128
                }
                out[0] = String(copy)
                return
            }

            // Reached only when useKeySeed is false. This branch needs text to be non-null, reads
            // its chars from the end as the bytes branch does, and subtracts key before the table
            // lookup.
            if (useKeyBytes) {
                val chars = unicode!!
                func.length = chars.size
                val copy = CharArray(chars.size)
                func.index = 0
                while (true) {
                    val index = func.index
                    var length = func.length
                    if (index >= length) {
                        out[0] = String(copy)
                        return
                    }
                    val i3 = rotateIndex + 9
                    rotateMod = i3 % 128
                    length--
                    copy[index] = (table!![chars[length - index].code - key].code - v).toChar()
                    try {
                        val invokeArr = arrayOf<Any?>(func, func)
                        val cache = ReflectionCache.values
                        var cacheMethod = cache.get(1172771494)
                        if (cacheMethod == null) {
                            cacheMethod = (ReflectionCache.loadClass(
                                KeyEvent.keyCodeFromString("") + 3176,
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 52,
                                (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(1172771494, cacheMethod)
                        }
                        (cacheMethod as Method).invoke(null, *invokeArr)
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                }
            }

            // This is the last fallback and needs codes to be non-null. Unlike the other branches,
            // this loop advances i3 itself and writes it back into func.index on each pass.
            val codeArr = codes!!
            func.length = codeArr.size
            val copy = CharArray(codeArr.size)
            var i3 = 0
            while (true) {
                func.index = i3
                i3 = func.index
                var length = func.length
                if (i3 >= length) {
                    out[0] = String(copy)
                    return
                }
                length--
                copy[i3] = (table!![codeArr[length - i3] - key].code - v).toChar()
                i3++
            }
        }
    }

    /**
     * Returns base64Value when stateSlot + 33 is odd and updates stateNext twice; otherwise it
     * throws. At stateSlot 0 the sum 33 is odd, and stateNext ends at 125.
     */
    operator fun component1(): String {
        val slot = stateSlot
        val i = slot + 33
        stateNext = i % 128
        if (i % 2 != 0) {
            val value = base64Value
            val j = slot + 125
            stateNext = j % 128
            return value
        }
        throw NullPointerException()
    }

    /**
     * Always returns encryptedValue; only the counters change. From stateSlot 0, stateNext becomes
     * 99 and stateSlot becomes 214 % 128 = 86.
     */
    operator fun component2(): String {
        val i = stateSlot + 99
        val i1 = i % 128
        stateNext = i1
        val value = encryptedValue
        val i3 = i1 + 115
        stateSlot = i3 % 128
        return value
    }

    /**
     * The new instance is built first and returned only if stateNext + 65 is even. From the
     * initial stateNext of 1 the sum is 66, so the copy is returned.
     */
    fun copy(base64: String = this.base64Value, encrypted: String = this.encryptedValue): ResultCamera {
        val camera = ResultCamera(base64, encrypted)
        val i = stateNext + 65
        stateSlot = i % 128
        if (i % 2 == 0) {
            return camera
        }
        throw NullPointerException()
    }

    /**
     * Identity and type checks run first. When base64Value differs, the result is whether
     * stateSlot + 43 is even; from stateSlot 0 that sum is 43, giving false. encryptedValue is
     * compared only when base64Value matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i = stateSlot + 101
            stateNext = i % 128
            return true
        }
        if (other !is ResultCamera) {
            val i = stateNext + 5
            stateSlot = i % 128
            return false
        }
        if (base64Value != other.base64Value) {
            val i2 = stateSlot + 43
            stateNext = i2 % 128
            return i2 % 2 == 0
        }
        return encryptedValue == other.encryptedValue
    }

    override fun hashCode(): Int {
        val i = stateSlot + 29
        stateNext = i % 128
        // Combines the two field hashes as base64 hash * 31 + encrypted hash, with Int overflow
        // wrapping.
        val result = base64Value.hashCode() * 31 + encryptedValue.hashCode()
        val i3 = stateNext + 73
        stateSlot = i3 % 128
        // Returns only when the updated stateNext + 73 is even. From stateSlot 0, stateNext
        // becomes 29, and 29 + 73 = 102 is even.
        if (i3 % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        // Color.rgb(0, 0, 0) is opaque black, -16777216, so this key works out to 127.
        val i = -16777089 - Color.rgb(0, 0, 0)
        var out = arrayOfNulls<Any>(1)
        decryptText(i, null, null, "", out)
        val prefix = (out[0] as String).intern()

        val base64_ = base64Value
        // Drawable.resolveOpacity(0, 0) returns 0 because both arguments match, so this key is
        // also 127.
        val id = 127 - Drawable.resolveOpacity(0, 0)
        out = arrayOfNulls(1)
        decryptText(id, null, null, "", out)
        // The result is the first decoded text, then base64Value, then the second decoded text,
        // then encryptedValue; both decoded texts are interned.
        val result = prefix + base64_ + (out[0] as String).intern() + encryptedValue + ""

        // The counter update runs after the string is built and does not change the returned text.
        val v = stateSlot + 71
        stateNext = v % 128
        return result
    }
}
