/*
 * Builds a WindowSession from the Context, CaptureWindow and CaptureCursor registered in the
 * ServiceLocator, plus a new SessionOptions, and serves as a () -> WindowSession factory. When a
 * dependency is absent it throws a NotImplementedError whose text is the type's simple name
 * followed by a message decoded at runtime by decryptMessage. That routine runs a Feistel network
 * over packed char pairs and reaches its helper methods by reflection through invokeCached.
 * decodeName builds those method names, and ReflectionCache keeps every Method found, keyed by an
 * int.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

internal object WindowSessionFactory: () -> WindowSession {

    /**
     * Byte table that decodeName sums into method names, read from position offset*3+4 onward.
     */
    private val nameBytes: ByteArray? = byteArrayOf()

    /**
     * Source of the key schedule: each entry is mapped through a reflected int method, and rounds
     * use entries 0 to 17, so it must yield at least 18.
     */
    private val keyData: IntArray? = intArrayOf()

    // Looks up a method once, caches it by key and calls it statically, rethrowing the underlying cause
    private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
        try {
            // A hit skips lookup entirely, so whatever Method is stored under the key is the one
            // called; the tests install their own methods in this same map.
            var method = ReflectionCache.values[key]
            if (method == null) {
                method = lookup()
                ReflectionCache.values[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps the callee's exception in an InvocationTargetException; rethrowing
            // the cause gives callers the callee's own error, while an exception without a cause
            // is thrown as is.
            throw e.cause ?: e
        }
    }

    // Decrypts a message packed as two chars per int with a 16-round Feistel network
    private fun decryptMessage(data: IntArray, length: Int, out: Array<Any?>) {
        val state = CipherState()
        val block = CharArray(4)
        val result = CharArray(data.size * 2)
        // Maps each keyData entry through one reflected static int method cached under -414434691.
        var keys = keyData
        if (keys != null) {
            val mapped = IntArray(keys.size)
            for (i in keys.indices) {
                mapped[i] = invokeCached(-414434691, {
                    val type = ReflectionCache.loadClass(
                        2211 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                        ExpandableListView.getPackedPositionChild(0L) + 36,
                        (TextUtils.indexOf("", "") + 6493).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                }, keys[i]) as Int
            }
            keys = mapped
        }
        val keyCount = keys!!.size
        val schedule = IntArray(keyCount)
        // The same mapping runs again under the same cache key, so its lookup lambda only runs if
        // the first loop left the cache empty; schedule is a copy of the result.
        var source = keyData
        if (source != null) {
            val mapped = IntArray(source.size)
            for (i in source.indices) {
                mapped[i] = invokeCached(-414434691, {
                    val type = ReflectionCache.loadClass(
                        2210 - ImageFormat.getBitsPerPixel(0),
                        (ViewConfiguration.getTouchSlop() shr 8) + 35,
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 6493).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                }, source[i]) as Int
            }
            source = mapped
        }
        System.arraycopy(source, 0, schedule, 0, keyCount)
        // stepIndex counts ints of data, not chars; this function never advances it, and the
        // reflected calls that receive the state are what can move it on.
        state.stepIndex = 0
        while (state.stepIndex < data.size) {
            var index = state.stepIndex
            // A block is two ints, each split into its high and low 16 bits; the increment makes
            // block[3] read the same int as block[2], so data needs an even size.
            block[0] = (data[index] shr 16).toChar()
            block[1] = data[index].toChar()
            block[2] = (data[index + 1] shr 16).toChar()
            index++
            block[3] = data[index].toChar()
            // Rejoins the halves into 32-bit words: chars 0x0001 and 0x0002 give left 0x00010002.
            state.blockLeft = (block[0].code shl 16) + block[1].code
            state.blockRight = (block[2].code shl 16) + block[3].code
            BlowfishMath.reverse(schedule)
            // Each round XORs the left word with its round key and passes it to roundFunction; the
            // new right word comes from a reflected static call given the state and that value,
            // and the old right word moves left.
            for (round in 0 until 16) {
                state.blockLeft = state.blockLeft xor schedule[round]
                val mixed = BlowfishMath.roundFunction(state.blockLeft)
                val next = invokeCached(-264183923, {
                    val type = ReflectionCache.loadClass(
                        Color.blue(0) + 2337,
                        AudioTrack.getMaxVolume().compareTo(0.0f) + 37,
                        (PointF.length(0.0f, 0.0f).compareTo(0.0f) + 45425).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0x39, 0, name)
                    type.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                }, state, mixed, state, state) as Int
                state.blockLeft = state.blockRight
                state.blockRight = next
            }
            // Undoes the last round's swap, then XORs right with schedule[16] and left with
            // schedule[17], the two entries the rounds skip.
            val left = state.blockLeft
            val right = state.blockRight
            state.blockLeft = right
            state.blockRight = left
            val newRight = left xor schedule[16]
            state.blockRight = newRight
            val newLeft = right xor schedule[17]
            state.blockLeft = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            BlowfishMath.reverse(schedule)
            // Each int holds two chars, so stepIndex 2 writes result[4] to result[7].
            val offset = state.stepIndex * 2
            result[offset] = block[0]
            result[offset + 1] = block[1]
            result[offset + 2] = block[2]
            result[offset + 3] = block[3]
            invokeCached(-1207453755, {
                val type = ReflectionCache.loadClass(
                    (ViewConfiguration.getScrollBarSize() shr 8) + 2754,
                    46 - SystemClock.uptimeMillis().compareTo(0L),
                    View.getDefaultSize(0, 0).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 2, 0, name)
                type.getMethod(name[0] as String, Any::class.java, Any::class.java)
            }, state, state)
        }
        out[0] = String(result, 0, length)
    }

    /**
     * Builds a name of count*2+1 bytes as a running sum, each byte keeping the sum's low 8 bits:
     * with count 1 and offset 0 the bytes are start+65, that plus nameBytes[4], then that plus
     * nameBytes[5].
     */
    private fun decodeName(count: Int, start: Int, offset: Int, out: Array<Any?>) {
        var value = start + 65
        var position = offset * 3 + 4
        val size = count * 2 + 1
        val bytes = nameBytes
        val decoded = ByteArray(size)
        val last = size - 1
        // Without nameBytes the first byte also takes in position; only a one-byte name then
        // avoids reading the table.
        if (bytes == null) {
            value += position++
        }
        var index = 0
        while (true) {
            decoded[index] = value.toByte()
            if (index == last) {
                // Each byte becomes one char with a zero high byte
                out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
                return
            }
            val next = bytes!![position]
            index++
            position++
            value = next + value
        }
    }

    /**
     * Appends the decoded message, interned, to the dependency's type name.
     */
    private fun missingDependency(name: String?, length: Int): NotImplementedError {
        val message = arrayOfNulls<Any>(1)
        decryptMessage(intArrayOf(), length, message)
        return NotImplementedError(name + (message[0] as String).intern())
    }

    override fun invoke(): WindowSession = create()

    /**
     * Resolves Context, CaptureWindow and CaptureCursor in that order, so the first absent one
     * names the error; SessionOptions is always built fresh, never resolved.
     */
    fun create(): WindowSession {
        val context = (ServiceLocator.resolve(Context::class)
            ?: throw missingDependency(Context::class.simpleName, 27 - TextUtils.indexOf("", '0'))) as Context
        val captureWindow = (ServiceLocator.resolve(CaptureWindow::class)
            ?: throw missingDependency(CaptureWindow::class.simpleName, (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28)) as CaptureWindow
        val captureCursor = (ServiceLocator.resolve(CaptureCursor::class)
            ?: throw missingDependency(CaptureCursor::class.simpleName, Process.getElapsedCpuTime().compareTo(0L) + 27)) as CaptureCursor
        return WindowSession(context, captureWindow, captureCursor, SessionOptions())
    }
}
