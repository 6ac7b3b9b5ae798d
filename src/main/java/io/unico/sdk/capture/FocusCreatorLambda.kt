/*
 * Supplies FocusState instances by wrapping a FocusSource taken from ServiceLocator when one is
 * registered. When none is registered, createFocus decodes a slice of encodedChars into a message
 * and throws NotImplementedError. Decoding passes each char through static methods found by
 * reflection. Their Method objects are cached in ReflectionCache.values under fixed integer keys,
 * so repeated calls reuse them, and buildName produces names for two of those lookups. All state
 * lives in this singleton, and init assigns the tables before any other member runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object FocusCreatorLambda : () -> FocusState {

    /**
     * Holds the byte deltas that buildName adds to its running value. It is set once in init.
     */
    private var nameBytes: ByteArray? = null

    private var nameSeed: Int = 0

    /**
     * Holds the source characters that decode reads, starting at the caller's offset.
     */
    private lateinit var encodedChars: CharArray

    /**
     * Passed unchanged as the seed argument to the second reflective transform for every char.
     */
    private var charKey: Long = 0

    private var decodeFlowIndex: Int = 0

    private var decodeFlowSeed: Int = 0

    private var invokeFlowIndex: Int = 0

    private var invokeFlowSeed: Int = 0

    /**
     * Runs when the object is first accessed, so the name and char tables are set before invoke
     * can reach createFocus.
     */
    init {
        initNameBytes()
        decodeFlowIndex = 0
        decodeFlowSeed = 1
        invokeFlowIndex = 0
        invokeFlowSeed = 1
        initEncodedChars()
        val step = invokeFlowSeed + 27
        invokeFlowIndex = step % 128
        step % 2
    }

    private fun initEncodedChars() {
        encodedChars = charArrayOf()
        charKey = -4507571528102799028L
    }

    private fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 248
    }

    // Rebuilds a string from a slice of encodedChars, each char passed through
    // reflectively resolved transforms; failures rethrow their underlying cause.
    private fun decode(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        // Nothing in this method increments cursor.position, so each loop relies on the reflective
        // call that takes the cursor to move it forward.
        val cursor = CipherState()
        val decoded = LongArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            val index = cursor.position
            val encoded = encodedChars[offset + index]
            val values = ReflectionCache.values
            val mapped = try {
                // The Method is resolved once and cached under this key, so later chars and later
                // calls skip the class load and name lookup.
                var method = values[-885876667]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val type = ReflectionCache.loadClass(
                        376 - TextUtils.indexOf("", "", 0, 0),
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 36,
                        ((Process.myPid() shr 22) + 31242).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(0, 0, 0, name)
                    // buildName with count 0 emits a single byte, so the looked-up name is one
                    // character long.
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    values.put(-885876667, method)
                }
                (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException, so the cause is
                // rethrown to surface the real error.
                throw e.cause ?: e
            }
            val position = cursor.position.toLong()
            val seed = charKey
            val transformed = try {
                var method = values[1900452394]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val type = ReflectionCache.loadClass(
                        TextUtils.getOffsetAfter("", 0) + 64,
                        40 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        View.MeasureSpec.getSize(0).toChar()
                    ) as Class<*>
                    val longType = Long::class.javaPrimitiveType
                    method = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                    values.put(1900452394, method)
                }
                (method as Method).invoke(null, mapped, position, seed, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decoded[index] = transformed
            try {
                var method = values[-895814892]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ReflectionCache.loadClass(
                        640 - Color.green(0),
                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 45,
                        (12840 - TextUtils.lastIndexOf("", '0')).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(0, 0, 1, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values.put(-895814892, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val chars = CharArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            val step = decodeFlowIndex + 111
            decodeFlowSeed = step % 128
            step % 2
            val index = cursor.position
            // Keeps only the low 16 bits of each transformed value as the output char.
            chars[index] = decoded[index].toInt().toChar()
            try {
                val values = ReflectionCache.values
                // Shares its cache key with the first loop, so once that loop has run, this lookup
                // is normally a hit.
                var method = values[-895814892]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 640,
                        45 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (12841 - TextUtils.getOffsetBefore("", 0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(0, 0, 1, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values.put(-895814892, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = decodeFlowIndex + 69
            decodeFlowSeed = next % 128
            next % 2
        }
        val step = decodeFlowSeed + 107
        decodeFlowIndex = step % 128
        step % 2
        // The result goes into out[0] because the method returns nothing, and callers read it back
        // as a String.
        out[0] = String(chars)
    }

    // Builds a short reflective method name from nameBytes; one char per byte.
    private fun buildName(count: Byte, start: Byte, seed: Short, out: Array<Any?>) {
        // With count 0 the length is 1, so for a non-null nameBytes only the first byte, seed*6+98
        // (98 for seed 0, 104 for seed 1), is written and nameBytes is never indexed.
        val length = count * 3 + 1
        var value = seed * 6 + 98
        var index = 4 - start * 2
        val source = nameBytes
        val bytes = ByteArray(length)
        val last = length - 1
        var position: Int
        // A null table replaces the starting value with last plus the initial index and skips one
        // slot.
        if (source == null) {
            val previous = index
            position = 0
            index++
            value = last + previous
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                // ISO-8859-1 maps each byte to one char of the same code, so the string has
                // exactly length chars.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            val delta = source!![index]
            index++
            value += delta
        }
    }

    /**
     * Each call delegates to createFocus, so a missing FocusSource throws from here.
     */
    override fun invoke(): FocusState {
        val step = invokeFlowSeed + 51
        invokeFlowIndex = step % 128
        step % 2
        val focus = createFocus()
        val next = invokeFlowSeed + 55
        invokeFlowIndex = next % 128
        next % 2
        return focus
    }

    fun createFocus(): FocusState {
        // A registered FocusSource returns early, and only a null lookup reaches decode.
        val source = ServiceLocator.get(FocusSource::class)
        if (source != null) {
            return FocusStateImpl(source as FocusSource)
        }
        val simpleName = FocusSource::class.simpleName
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val message = arrayOfNulls<Any>(1)
        // The key, offset and length combine platform calls with constants and select which slice
        // of encodedChars becomes the message.
        decode(
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
            KeyEvent.keyCodeFromString("") + 95,
            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 27,
            message
        )
        // The message is the FocusSource simple name followed by the decoded text. intern returns
        // the pooled canonical copy.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }
}
