/*
 * Builds the SessionInteractor that ServiceLocator hands out. invoke delegates to
 * createInteractor, which looks up SessionConfigSource, DeviceInfoSource and SessionTracker in
 * that order and wraps them, with a new SessionRemoteSource, in a RemoteSessionRepository. When a
 * lookup returns null, it throws NotImplementedError whose message is the missing type's simple
 * name followed by a suffix from decodeString. decodeString builds that suffix one char per round,
 * calling four static helpers found by reflection and cached in ReflectionCache.values;
 * decodeChunk produces three of their method names from encodedData. All fields belong to this
 * single object and are shared by every call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/** Builds the [SessionInteractor] from the dependencies registered in [ServiceLocator]. */
internal object ProgressProvider : () -> SessionInteractor {
    /**
     * The key fields start at defaults and are overwritten by initKeys during init, before any
     * decode can run; they are read only in the final XOR of decodeString.
     */
    private var keyChar: Char = ' '
    private var keyInt: Int = 0
    private var keyLong: Long = 0
    private var encodedData: ByteArray? = null
    private var encodedSeed: Int = 0
    /**
     * The tick counters are reduced modulo 128 each time they are updated, and init resets them to
     * 0, 1, 0, 1.
     */
    private var tickA: Int = 0
    private var tickB: Int = 1
    private var tickC: Int = 0
    private var tickD: Int = 1

    /** Throws [NotImplementedError] naming the first dependency that is not registered. */
    fun createInteractor(): SessionInteractor {
        // The remote source is created before any lookup, so it is built even when a lookup then
        // fails.
        val remoteSource = SessionRemoteSource(SessionApi())
        val configResult = ServiceLocator.resolve(SessionConfigSource::class)
        if (configResult != null) {
            // The cast relies on ServiceLocator returning an instance of the class it was asked
            // for; any other object throws ClassCastException here.
            val configSource = configResult as SessionConfigSource
            val deviceResult = ServiceLocator.resolve(DeviceInfoSource::class)
            if (deviceResult != null) {
                val deviceSource = deviceResult as DeviceInfoSource
                val trackerResult = ServiceLocator.resolve(SessionTracker::class)
                if (trackerResult != null) {
                    val tracker = trackerResult as SessionTracker
                    val repository = RemoteSessionRepository(remoteSource, configSource, deviceSource, tracker)
                    return SessionInteractor(repository)
                }
                // For a missing SessionTracker, seed and salt come from Android platform calls
                // made at run time, and the decoded suffix is appended to the type's simple name.
                val simpleName = SessionTracker::class.simpleName
                val seed = ExpandableListView.getPackedPositionChild(0L) + 1
                val salt = (11511 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
                val result = arrayOfNulls<Any>(1)
                decodeString(seed, salt, "\u0000\u0000\u0000\u0000", "", "", result)
                // intern() returns the pooled instance of the decoded suffix, but the
                // concatenation still builds a new message string.
                throw NotImplementedError(simpleName + (result[0] as String).intern())
            }
            // A missing DeviceInfoSource builds its message the same way, with seed and salt taken
            // from different platform calls.
            val simpleName = DeviceInfoSource::class.simpleName
            val seed = Color.rgb(0, 0, 0) + 16777216
            val salt = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 11511).toChar()
            val result = arrayOfNulls<Any>(1)
            decodeString(seed, salt, "\u0000\u0000\u0000\u0000", "", "", result)
            throw NotImplementedError(simpleName + (result[0] as String).intern())
        }
        // A missing SessionConfigSource is the first lookup that can fail, so it is the error
        // reported when none of the three is registered.
        val simpleName = SessionConfigSource::class.simpleName
        val seed = ViewConfiguration.getFadingEdgeLength() shr 16
        val minVolume = AudioTrack.getMinVolume()
        // This maps minVolume to its sign (-1, 0 or 1) before adding it to the base and converting
        // the sum to Char.
        val salt = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 11511).toChar()
        val result = arrayOfNulls<Any>(1)
        decodeString(seed, salt, "\u0000\u0000\u0000\u0000", "", "", result)
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    /**
     * Implementing the function type lets the object itself be registered as a provider; each call
     * builds a new interactor through createInteractor.
     */
    override fun invoke(): SessionInteractor {
        val step = tickD + 21
        tickC = step % 128
        val result = createInteractor()
        if (step % 2 != 0) {
            val unused = 27 / 0
        }
        tickD = (tickC + 101) % 128
        return result
    }

    /** Decodes an encoded string into result[0], using reflectively resolved helpers. */
    private fun decodeString(seed: Int, salt: Char, d: String?, t1: String?, t2: String?, result: Array<Any?>) {
        // t2's chars become copyB, which is read at position % 4 and at nextIndex; d's chars
        // become dB, which is read at keyIndex; t1 is the input, and its length sets the output
        // length.
        val copy = t2?.toCharArray()
        val t1c: CharArray?
        if (t1 != null) {
            tickB = (tickA + 23) % 128
            t1c = t1.toCharArray()
        } else {
            t1c = null
        }
        val dc: CharArray?
        if (d != null) {
            val step = tickA + 87
            tickB = step % 128
            if (step % 2 == 0) {
                d.toCharArray()
                throw NullPointerException()
            }
            dc = d.toCharArray()
        } else {
            dc = null
        }
        // ctx is passed to every reflective helper, and its current value is stored into copyB
        // after the third helper runs in each round.
        val ctx = CipherState()
        val copyB = CharArray(copy!!.size)
        val dB = CharArray(dc!!.size)
        copy.copyInto(copyB, 0, 0, copy.size)
        dc.copyInto(dB, 0, 0, dc.size)
        // salt is XORed into copyB[0] and seed is added to dB[2], so one encoded input gives
        // different output for different seed and salt; dB therefore needs at least three chars.
        copyB[0] = (copyB[0].code xor salt.code).toChar()
        dB[2] = (dB[2].code + seed).toChar()
        val charArray = CharArray(t1c!!.size)
        // The loop runs once per output char, and ctx.position, its index, is advanced only at the
        // end of the body.
        ctx.position = 0
        while (ctx.position < charArray.size) {
            tickA = (tickB + 91) % 128
            val values = ReflectionCache.values
            // Each helper Method is resolved once and cached in ReflectionCache.values under a
            // fixed integer key: the class comes from ReflectionCache.loadClass and the name from
            // decodeChunk.
            val keyIndex = try {
                var method = values[-1733323225]
                if (method == null) {
                    val resolved = ReflectionCache.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 1767,
                        51 - MotionEvent.axisFromString(""),
                        View.getDefaultSize(0, 0).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(b.toInt(), b1, b1, name)
                    method = resolved.getMethod(name[0] as String, Any::class.java)
                    values[-1733323225] = method
                }
                (method as Method).invoke(null, ctx) as Int
            } catch (exception: Throwable) {
                // Method.invoke wraps a helper's own exception in InvocationTargetException;
                // rethrowing the cause brings back that original exception, and a lookup failure
                // with no cause is rethrown unchanged.
                throw exception.cause ?: exception
            }
            val nextIndex = try {
                var method = values[351683580]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val resolved = ReflectionCache.loadClass(
                        1976 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                        Process.getGidForName("") + 36,
                        (58425 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(b.toInt(), b1, (b1 + 5).toByte(), name)
                    method = resolved.getMethod(name[0] as String, Any::class.java)
                    values[351683580] = method
                }
                (method as Method).invoke(null, ctx) as Int
            } catch (exception: Throwable) {
                throw exception.cause ?: exception
            }
            // mold and the dB char at keyIndex are the two Int arguments to the third helper,
            // which returns nothing, so its only visible effect is through ctx.
            val mold = copyB[ctx.position % 4].code * 32718
            val charCode = dB[keyIndex]
            try {
                var method = values[1203819248]
                if (method == null) {
                    val classKey = 1726 - View.resolveSizeAndState(0, 0, 0)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val resolved = ReflectionCache.loadClass(
                        classKey,
                        42 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        (27416 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(b.toInt(), b1, (b1.toInt() or 7).toByte(), name)
                    method = resolved.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                    values[1203819248] = method
                }
                (method as Method).invoke(null, ctx, mold, charCode.code)
            } catch (exception: Throwable) {
                throw exception.cause ?: exception
            }
            val nextMold = copyB[nextIndex].code * 32718
            val nextCode = dB[keyIndex]
            val charValue = try {
                var method = values[-439014654]
                if (method == null) {
                    val resolved = ReflectionCache.loadClass(
                        KeyEvent.keyCodeFromString("") + 175,
                        KeyEvent.getModifierMetaStateMask().toByte() + 37,
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                    ) as Class<*>
                    method = resolved.getMethod("", Int::class.java, Int::class.java)
                    values[-439014654] = method
                }
                (method as Method).invoke(null, nextMold, nextCode.code) as Char
            } catch (exception: Throwable) {
                throw exception.cause ?: exception
            }
            // The fourth helper's Char replaces dB at nextIndex and ctx.current replaces copyB
            // there, so later rounds read the updated tables.
            dB[nextIndex] = charValue
            copyB[nextIndex] = ctx.current
            val index = ctx.position
            val dataChar = t1c[index]
            // Each output char is copyB[nextIndex] XOR the input char XOR three terms built from
            // keyLong, keyInt and keyChar; each key is first XORed with the same constant, and the
            // int and char terms are cut to 32 and 16 bits before the result is cut to a Char.
            charArray[index] = (copyB[nextIndex].code.toLong() xor dataChar.code.toLong() xor
                    (keyLong xor 0x5eeba1885aae9ad8L) xor
                    (keyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor
                    (keyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            ctx.position = index + 1
        }
        result[0] = String(charArray)
    }

    /** Decodes a member name from [encodedData] into result[0]. */
    private fun decodeChunk(keyVal: Int, salt: Byte, seed: Byte, result: Array<Any?>) {
        val len = salt * 2 + 1
        var leading = 3 - keyVal * 3
        var trailing = seed + 113
        val data = encodedData
        val output = ByteArray(len)
        val last = len - 1
        var cursor = 0
        if (data == null) {
            trailing = -leading + trailing
        }
        while (true) {
            output[cursor] = trailing.toByte()
            leading++
            val next = cursor + 1
            if (cursor == last) {
                // The String(byte[], hibyte) constructor makes each char from one byte with high
                // byte 0, so output bytes map to chars 0–255.
                result[0] = java.lang.String(output, 0).toString()
                return
            }
            // leading is incremented before the read, so the first data byte used is at index 4 -
            // 3*keyVal, and a one-byte result never touches data.
            val b = data!![leading]
            cursor = next
            trailing = -b + trailing
        }
    }

    /**
     * Called from init, so encodedData is assigned before decodeChunk can read it.
     */
    private fun initEncoded() {
        encodedData = byteArrayOf()
        encodedSeed = 0x60
    }

    private fun initKeys() {
        keyLong = 6839738066101246680L
        keyInt = 1521392344
        keyChar = '\u9b35'
    }

    /**
     * init runs on the first access to the object, filling encodedData and the key fields before
     * createInteractor or either decoder can use them.
     */
    init {
        initEncoded()
        tickA = 0
        tickB = 1
        tickC = 0
        tickD = 1
        initKeys()
        val step = tickD + 81
        tickC = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }
}
