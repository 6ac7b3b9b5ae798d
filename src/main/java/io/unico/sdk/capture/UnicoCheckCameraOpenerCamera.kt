/*
 * Supplies the camera opener component from ServiceLocator and builds the text of its failure
 * message at runtime. getComponent is the entry point. When the lookup yields null, it calls
 * decodeString. decodeString maps every character of alphabet through a reflected static method,
 * gets a shift from a second reflected method, and writes each output character as a table entry
 * minus that shift. decodeName rebuilds the names used for those reflective lookups from
 * nameBytes, and each Method found is cached in ReflectionCache.values under a fixed key. The init
 * block must run initNameTable and initAlphabet before any decoding, because both helpers read the
 * state those functions set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Resolves the camera opener component from the service locator.
 * Error messages are stored encoded and decoded at runtime.
 */
object UnicoCheckCameraOpenerCamera {

    // Encoded bytes from which reflective method names are rebuilt
    private var nameBytes: ByteArray? = null
    /**
     * Base for the seed bytes passed to decodeName; decodeString subtracts 3 or 4 from it, so
     * initNameTable must set it before any decoding.
     */
    private var nameSeed: Int = 0
    // Selects decoding from the key bytes
    private var useByteKey: Boolean = false
    // Character table that the encoded strings index into
    private var alphabet: CharArray? = null
    // Selects decoding from the source characters
    private var useCharKey: Boolean = false
    /**
     * Argument passed to the reflected method that yields the shift subtracted from every decoded
     * character.
     */
    private var alphabetOffset: Int = 0
    /**
     * junkIndex, junkState, flowIndex and flowState are updated as (value + constant) % 128, which
     * keeps them in 0..127; their parity selects branches in decodeString and getComponent.
     */
    private var junkIndex: Int = 0
    private var junkState: Int = 0
    private var flowIndex: Int = 0
    private var flowState: Int = 0

    /**
     * Runs once on first access. nameSeed is set to 0 and then replaced by initNameTable, and
     * initAlphabet must finish before getComponent can decode anything.
     */
    init {
        nameSeed = 0
        initNameTable()
        junkIndex = 0
        junkState = 1
        flowIndex = 0
        flowState = 1
        initAlphabet()
        val i = flowIndex + 83
        flowState = i % 128
        i % 2
    }

    // Decodes a string from key bytes, source characters or codes into result[0]
    private fun decodeString(
        offset: Int,
        source: String?,
        codes: IntArray?,
        keyString: String?,
        result: Array<Any?>
    ) {
        var keyBytesObject: Any? = keyString
        val i1 = junkState + 41
        var i2 = i1 % 128
        junkIndex = i2
        i1 % 2
        // The key text is converted with ISO-8859-1, so each char in 0..255 becomes exactly one
        // byte, and the byte-key branch gets one table lookup per character.
        if (keyString != null) {
            i2 += 75
            junkState = i2 % 128
            if (i2 % 2 == 0) {
                keyString.toByteArray(Charsets.ISO_8859_1)
                throw NullPointerException()
            }
            keyBytesObject = keyString.toByteArray(Charsets.ISO_8859_1)
        }
        val keyBytes = keyBytesObject as ByteArray?
        val sourceChars: CharArray? = if (source != null) {
            val i4 = junkState + 81
            junkIndex = i4 % 128
            if (i4 % 2 != 0) {
                val chars = source.toCharArray()
                val zero = 0
                9 / zero
                chars
            } else {
                source.toCharArray()
            }
        } else {
            null
        }
        val state = CipherState()
        var table = alphabet
        // When alphabet is set, a transformed copy replaces it for this call only; the field
        // itself is not modified.
        if (table != null) {
            val i4 = junkState + 23
            junkIndex = i4 % 128
            i4 % 2
            val length = table.size
            val decoded = CharArray(length)
            for (i6 in 0 until length) {
                val c = table[i6]
                val charValue: Char = try {
                    val values = ReflectionCache.values
                    // The Method is looked up under a fixed key and cached, so the class load and
                    // name rebuild happen only on the first call.
                    var method = values.get(-1704588320)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val classId = zoomControlsTimeout.compareTo(0L) + 1346
                        val nameLength = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 36
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val resolved = ReflectionCache.loadClass(
                            classId, nameLength,
                            (globalActionKeyTimeout.compareTo(0L) + 32641).toChar()
                        ) as Class<*>
                        val b = (nameSeed - 3).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toInt(), b1.toInt(), name)
                        method = resolved.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values.put(-1704588320, method)
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors thrown inside the invoked method; rethrowing the
                    // cause surfaces the original exception to the caller.
                    throw e.cause ?: e
                }
                decoded[i6] = charValue
            }
            table = decoded
        }
        // The shift is computed once per call and subtracted from every output character in all
        // three branches.
        val shift: Int = try {
            val values = ReflectionCache.values
            var method = values.get(-1023055513)
            if (method == null) {
                val classId = 2295 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                val nameLength = 42 - (Process.myPid() shr 22)
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val resolved = ReflectionCache.loadClass(
                    classId, nameLength,
                    (elapsedRealtimeNanos.compareTo(0L) + 40272).toChar()
                ) as Class<*>
                val b = (nameSeed - 4).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(b, b.toInt(), b.toInt(), name)
                method = resolved.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                values.put(-1023055513, method)
            }
            (method as Method).invoke(null, alphabetOffset) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Branch order matters. initAlphabet sets both flags, so with the shown state the key-byte
        // branch returns first, and the later branches run only if useByteKey is false.
        if (useByteKey) {
            state.length = keyBytes!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            val i4 = junkIndex + 37
            junkState = i4 % 128
            i4 % 2
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    result[0] = String(decoded)
                    return
                }
                // After this decrement, length - index equals size - 1 - index, so the key is read
                // back to front, with offset added to each byte. For example, with 3 key bytes,
                // index 0 reads keyBytes[2], index 1 reads keyBytes[1] and index 2 reads
                // keyBytes[0].
                length--
                decoded[index] = (table!![keyBytes[length - index] + offset].code - shift).toChar()
                // Nothing else in this loop changes state.index, so the loop's progress depends on
                // this reflected call, which receives state in both argument slots.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val values = ReflectionCache.values
                    var method = values.get(1172771494)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            3176 - ExpandableListView.getPackedPositionGroup(0L),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 52,
                            (-1 - TextUtils.indexOf("", '0')).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(1172771494, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Uses the same reverse walk as the key-byte branch, but over the source characters, and
        // subtracts offset from each char code instead of adding it.
        if (useCharKey) {
            val i4 = junkIndex + 101
            junkState = i4 % 128
            i4 % 2
            state.length = sourceChars!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    result[0] = String(decoded)
                    return
                }
                length--
                decoded[index] = (table!![sourceChars[length - index].code - offset].code - shift).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val values = ReflectionCache.values
                    var method = values.get(1172771494)
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ReflectionCache.loadClass(
                            3176 - packedPositionForGroup.compareTo(0L),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 52,
                            Color.green(0).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(1172771494, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Fallback over codes. Unlike the two branches above, this loop advances index itself and
        // writes it into state on each pass.
        var index = 0
        state.length = codes!!.size
        val decoded = CharArray(state.length)
        while (true) {
            state.index = index
            index = state.index
            var length = state.length
            if (index >= length) {
                break
            }
            // Each code indexes the table after offset is subtracted. For example, codes [a, b]
            // produce table[b - offset] then table[a - offset], each minus shift.
            length--
            decoded[index] = (table!![codes[length - index] - offset].code - shift).toChar()
            index++
        }
        result[0] = String(decoded)
    }

    /**
     * Sets the character table, the shift argument and both mode flags that decodeString reads.
     */
    private fun initAlphabet() {
        alphabet = charArrayOf()
        alphabetOffset = 91495544
        useCharKey = true
        useByteKey = true
    }

    /**
     * Returns the registered CameraOpenerComponent. When ServiceLocator has none, it throws
     * NotImplementedError with a message made of the component's simple name followed by a suffix
     * decoded at runtime and interned.
     */
    @JvmStatic
    fun getComponent(): CameraOpenerComponent {
        val i = flowState + 77
        flowIndex = i % 128
        if (i % 2 == 0) {
            val component = ServiceLocator.get(CameraOpenerComponent::class)
            if (component == null) {
                // The offset comes from the top 16 bits of the maximum fling velocity, so any
                // velocity below 65536 leaves it at 127.
                val offset = 127 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                val message = arrayOfNulls<Any>(1)
                decodeString(offset, null, null, "", message)
                throw NotImplementedError(
                    CameraOpenerComponent::class.simpleName + (message[0] as String).intern()
                )
            }
            val i1 = flowState + 55
            flowIndex = i1 % 128
            i1 % 2
            return component as CameraOpenerComponent
        }
        ServiceLocator.get(CameraOpenerComponent::class)
        throw NullPointerException()
    }

    // Rebuilds a reflective method name from the encoded name bytes into result[0]
    private fun decodeName(seed: Byte, start: Int, count: Int, result: Array<Any?>) {
        // The output has count * 4 + 1 bytes. The first byte is 115 - seed * 4, and each later
        // byte is the previous one plus the next entry of nameBytes, starting at index start * 2 +
        // 4. For example, seed 2, start 0, count 1 gives 5 bytes: the first is 107, and
        // nameBytes[4] through nameBytes[7] are added in turn.
        var position = start * 2 + 4
        var current = 115 - seed * 4
        val size = count * 4 + 1
        val source = nameBytes
        val out = ByteArray(size)
        var outIndex = -1
        val last = size - 1
        if (source == null) {
            current = position + last
            position++
            outIndex = -1
        }
        while (true) {
            outIndex++
            out[outIndex] = current.toByte()
            // The check comes after the write, so a count of 0 yields a single-byte name without
            // reading nameBytes.
            if (outIndex == last) {
                // ISO-8859-1 maps each byte to one char, so the name has the same length as out.
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            val next = source!![position]
            position++
            current = next + current
        }
    }

    /**
     * Sets the byte source and the seed that decodeName and the seed arithmetic in decodeString
     * depend on.
     */
    private fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 4
    }
}
