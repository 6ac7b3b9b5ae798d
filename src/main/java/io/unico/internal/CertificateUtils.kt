/*
 * Computes a SHA-256 digest of a certificate's public key and extracts the first capture group of
 * a pattern matched against a principal's name, with the pattern text rebuilt at run time by
 * decodeString. decodeString gets a length and a start position from static methods resolved by
 * reflection and held in ReflectionCache. It then walks byteTable or shortTable backwards, adding
 * each masked entry to the previous output value. decodeName builds the method names those
 * reflective lookups need. All functions share top-level mutable counters and tables, which they
 * update on every call.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import okio.ByteString
import java.lang.reflect.Method
import java.security.Principal
import java.security.cert.Certificate
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

// Key mixed into every table lookup of the string decoder.
private const val XOR_KEY: Long = -0x532ef950e184ec22L

/**
 * Byte deltas read by decodeName: each name byte after the first is the previous byte minus the
 * next entry.
 */
private var nameBytes: ByteArray? = byteArrayOf()
private var nameSeed: Int = 42
/**
 * Fallback table for decodeString, read only when byteTable is null; entries are XORed with
 * XOR_KEY before use.
 */
private var shortTable: ShortArray? = null
/**
 * decodeCounter and decodeCounterAlt are rewritten from each other, modulo 128, as decodeString
 * runs; the branch taken in its byte-mapping loop depends on the parity of decodeCounter + 65.
 */
private var decodeCounter: Int = 0
private var decodeCounterAlt: Int = 1
/**
 * callCounter and callCounterAlt are updated in the same way by the two public extension
 * functions.
 */
private var callCounter: Int = 0
private var callCounterAlt: Int = 1
/**
 * tableOffsetKey, lengthKey and seedKey are passed to the reflected methods or XORed with XOR_KEY
 * to shift table indexes and lengths.
 */
private var tableOffsetKey: Int = 12354936
private var lengthKey: Int = 511382513
private var seedKey: Int = -1369508164
/**
 * Primary table for decodeString; while it is non-null, shortTable is not read.
 */
private var byteTable: ByteArray? = byteArrayOf()

// Decodes an obfuscated string and stores it in out[0].
private fun decodeString(i: Int, b: Byte, i1: Int, i2: Int, s: Short, out: Array<Any?>) {
    // state carries the cursor (index), the loop count and the current and previous output values
    // between the reflected seed call and the loop below.
    val state = CipherState()
    val builder = StringBuilder()
    val lengthKeyLocal = lengthKey
    // The first reflected call, given i2 and lengthKey, yields the output length; a result of -1
    // instead makes the length be read from a table below.
    var intValue: Int = try {
        val args = arrayOfNulls<Any>(2)
        args[1] = lengthKeyLocal
        args[0] = i2
        val cache = ReflectionCache.values
        // The Method is looked up under a fixed key; only when get returns null is the class
        // loaded from platform-derived arguments, the name built by decodeName and the Method
        // stored with put under that same key.
        var method: Any? = cache.get(1254337234)
        if (method == null) {
            val classId = 2914 - TextUtils.lastIndexOf("", '0')
            val classKey = Color.argb(0, 0, 0, 0).toChar()
            val threadTime = SystemClock.currentThreadTimeMillis()
            val type = ReflectionCache.loadClass(classId, classKey,
                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 37) as Class<*>
            val b1: Byte = 0
            val b2: Byte = b1
            val names = arrayOfNulls<Any>(1)
            decodeName(b1.toShort(), b2, b2, names)
            val name = names[0] as String
            method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            cache.put(1254337234, method)
        }
        (method as Method).invoke(null, *args) as Int
    } catch (e: Throwable) {
        // Method.invoke wraps the callee's exception in InvocationTargetException, so its cause is
        // rethrown to surface the original error.
        throw e.cause ?: e
    }
    val flag: Int
    if (intValue == -1) {
        val i4 = decodeCounterAlt + 45
        decodeCounter = i4 % 128
        val i5 = i4 % 2
        flag = 1
    } else {
        flag = 0
    }
    // flag marks the -1 case; it also adds one to the start index computed below.
    if (flag != 0) {
        // Maps each byte of byteTable through a reflected Int-to-Byte method into a new array.
        var table = byteTable
        if (table != null) {
            val length = table.size
            val bs = ByteArray(length)
            var i4 = 0
            while (i4 < length) {
                val i5 = decodeCounter + 65
                decodeCounterAlt = i5 % 128
                if (i5 % 2 == 0) {
                    val b1 = table[i4]
                    val byteValue: Byte = try {
                        val args = arrayOf<Any?>(b1.toInt())
                        val cache = ReflectionCache.values
                        var method: Any? = cache.get(393966906)
                        if (method == null) {
                            val type = ReflectionCache.loadClass((ViewConfiguration.getDoubleTapTimeout() shr 16) + 1577,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                (Process.myPid() shr 22) + 67) as Class<*>
                            val b2: Byte = 0
                            val b3 = (b2 + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b2.toShort(), b3, (b3 - 1).toByte(), names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache.put(393966906, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    bs[i4] = byteValue
                    i4 += 0
                } else {
                    val b1 = table[i4]
                    val byteValue: Byte = try {
                        val args = arrayOf<Any?>(b1.toInt())
                        val cache = ReflectionCache.values
                        var method: Any? = cache.get(393966906)
                        if (method == null) {
                            val classId = 1576 - TextUtils.lastIndexOf("", '0')
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(classId,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 68) as Class<*>
                            val b2: Byte = 0
                            val b3 = (b2 + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b2.toShort(), b3, (b3 - 1).toByte(), names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache.put(393966906, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    bs[i4] = byteValue
                    i4++
                }
            }
            table = bs
        }
        // The length becomes a table entry: a reflected call maps i1 and tableOffsetKey to an
        // index into byteTable, and the entry and lengthKey, each XORed with XOR_KEY, are summed
        // and cut to a byte, so an entry term of 10 plus a key term of 250 gives 260, stored as 4.
        if (table != null) {
            val staticTable = byteTable
            val offsetKey = tableOffsetKey
            val index: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = offsetKey
                args[0] = i1
                val cache = ReflectionCache.values
                var method: Any? = cache.get(1254337234)
                if (method == null) {
                    val type = ReflectionCache.loadClass(2915 - Color.red(0),
                        Drawable.resolveOpacity(0, 0).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 38) as Class<*>
                    val b1: Byte = 0
                    val b2: Byte = b1
                    val names = arrayOfNulls<Any>(1)
                    decodeName(b1.toShort(), b2, b2, names)
                    val name = names[0] as String
                    method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(1254337234, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            intValue = ((staticTable!![index].toLong() xor XOR_KEY).toInt().toByte()
                    + (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
        } else {
            // Without byteTable, shortTable is indexed at i1 plus the unmasked tableOffsetKey, and
            // the sum is cut to a Short instead.
            intValue = ((shortTable!![i1 + (tableOffsetKey.toLong() xor XOR_KEY).toInt()].toLong()
                    xor XOR_KEY).toInt().toShort() + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
        }
    }
    // A length of zero or less skips decoding entirely.
    if (intValue > 0) {
        val i4 = decodeCounterAlt + 91
        decodeCounter = i4 % 128
        val i5 = i4 % 2
        // The start index is i1 plus the length minus 2 plus the unmasked offset, plus one when
        // the length came from a table; for example, i1 = 5, length 3, offset term 0 and flag 0
        // give 6.
        state.index = i1 + intValue - 2 + (tableOffsetKey.toLong() xor XOR_KEY).toInt() + (if (flag != 0) 1 else 0)
        val seed = seedKey
        // The reflected four-argument method receives state, i, seedKey and builder; its result is
        // cast to StringBuilder, and state.current is appended to it as the first output value.
        val result: Any? = try {
            val args = arrayOfNulls<Any>(4)
            args[3] = builder
            args[2] = seed
            args[1] = i
            args[0] = state
            val cache = ReflectionCache.values
            var method: Any? = cache.get(2050661403)
            if (method == null) {
                val classId = 1076 - TextUtils.getOffsetAfter("", 0)
                val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val type = ReflectionCache.loadClass(classId,
                    ((if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 28928).toChar(),
                    ExpandableListView.getPackedPositionChild(0L) + 53) as Class<*>
                val b1: Byte = 0
                val b2 = (b1 + 3).toByte()
                val names = arrayOfNulls<Any>(1)
                decodeName(b1.toShort(), b2, (b2 - 3).toByte(), names)
                val name = names[0] as String
                method = type.getMethod(name, Any::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Any::class.java)
                cache.put(2050661403, method)
            }
            (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        (result as StringBuilder).append(state.current)
        // Each later value builds on the one before, so previous must be set before the loop.
        state.previous = state.current
        var table = byteTable
        if (table != null) {
            val length = table.size
            val bs = ByteArray(length)
            for (i6 in 0 until length) {
                val i7 = decodeCounter + 125
                decodeCounterAlt = i7 % 128
                val i8 = i7 % 2
                bs[i6] = (table[i6].toLong() xor XOR_KEY).toInt().toByte()
            }
            table = bs
        }
        // hasTable picks the table once for the whole loop and is non-zero exactly when byteTable
        // was non-null.
        val hasTable = if (table != null) 1 else 0
        state.count = 1
        // Appends length minus one more values, so intValue values are produced in all. Each step
        // reads the entry at index and then moves index down by one, unmasks it, adds s with
        // wraparound, XORs with b and adds the previous value: previous 65, entry term 3, s 0 and
        // b 0 give 68.
        while (state.count < intValue) {
            if (hasTable != 0) {
                val b1 = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                state.current = state.previous + ((b1 + s).toByte().toInt() xor b.toInt())
            } else {
                val s1 = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                state.current = state.previous + ((s1 + s).toShort().toInt() xor b.toInt())
            }
            builder.append(state.current)
            state.previous = state.current
            state.count++
        }
    }
    // The result is handed back through out[0] rather than a return value.
    out[0] = builder.toString()
}

/**
 * Hashes the public key in its primary encoding (X.509 SubjectPublicKeyInfo for standard keys)
 * with SHA-256 through okio's ByteString. The digest is returned only when callCounterAlt + 3 is
 * even, otherwise NullPointerException is thrown; from callCounter 0 the first call computes 17
 * and then 20, so it returns.
 */
fun Certificate.publicKeySha256(): ByteString {
    val i = callCounter + 17
    callCounterAlt = i % 128
    val i1 = i % 2
    val encoded = publicKey.encoded
    val string = ByteString.of(*encoded).sha256()
    val i2 = callCounterAlt + 3
    callCounter = i2 % 128
    if (i2 % 2 == 0) {
        return string
    }
    throw NullPointerException()
}

/**
 * Returns capture group 1 of the first match of a decoded pattern within the principal's name, or
 * null when nothing matches or the pattern has no first group.
 */
fun Principal.matchedNameGroup(): String? {
    // The arguments to decodeString come from platform calls on constant inputs rather than from
    // literals.
    val i = 1339693793 - (ViewConfiguration.getTapTimeout() shr 16)
    val b = (-44 - TextUtils.lastIndexOf("", '0', 0)).toByte()
    val i2 = -516396710 - TextUtils.indexOf("", "")
    val length = PointF.length(0.0f, 0.0f)
    var s: String? = null
    val s1 = View.resolveSizeAndState(0, 0, 0).toShort()
    val out = arrayOfNulls<Any>(1)
    decodeString(i, b, i2, -48 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1), s1, out)
    // The pattern is interned and compiled anew on each call; find searches anywhere in name
    // rather than requiring a full match.
    val pattern = (out[0] as String).intern()
    val regex = Regex(pattern)
    val result = regex.find(name)
    if (result != null) {
        val i3 = callCounter + 77
        callCounterAlt = i3 % 128
        val i4 = i3 % 2
        val groupValues: List<String>? = result.groupValues
        if (groupValues != null) {
            s = groupValues.getOrNull(1)
            val i5 = callCounterAlt + 45
            callCounter = i5 % 128
            val i6 = i5 % 2
        }
    }
    // This counter update runs whether or not a match was found.
    val i3 = callCounterAlt + 5
    callCounter = i3 % 128
    val i4 = i3 % 2
    return s
}

// Decodes a reflective method name into out[0].
private fun decodeName(s: Short, b: Byte, b1: Byte, out: Array<Any?>) {
    // The start index into nameBytes is 4 - 2s and the output length is 1 - 2*b1, so b1 must be
    // zero or less. Each call here passes a b1 of zero, giving a single byte from b + 103 without
    // reading nameBytes.
    var i = 4 - s * 2
    val i1 = 1 - b1 * 2
    val bs = nameBytes
    var i2 = b + 103
    val bs1 = ByteArray(i1)
    var i3: Int
    if (bs == null) {
        var i4 = i
        i4++
        i3 = 0
        i2 = -i + i1
        i = i4
    } else {
        i3 = 0
    }
    // Each pass stores the running value, returns once i1 bytes are written, and otherwise
    // subtracts the next nameBytes entry: a start of 110 with entries 2 and 5 gives the bytes 110,
    // 108 and 103.
    while (true) {
        val i4 = i3 + 1
        bs1[i3] = i2.toByte()
        if (i4 == i1) {
            // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to the char
            // of its unsigned value, so negative bytes become chars 128 to 255.
            out[0] = java.lang.String(bs1, 0).toString()
            return
        }
        val b2 = bs!![i]
        i++
        i3 = i4
        i2 = -b2 + i2
    }
}
