/*
 * Creates a CaptureDispatcher from the DispatcherDependency registered in ServiceLocator and is
 * exposed through the companion's shared instance. invoke only wraps createDispatcher with updates
 * to the flowStep counter. A missing dependency ends in NotImplementedError, carrying the class's
 * simple name plus a suffix from decodeString. decodeString turns a slice of errorChars into text
 * in two passes: each char goes through two reflected helpers to become a Long, a third helper is
 * handed the IndexHolder that drives the loop, and the Longs then become chars. decodeBytes names
 * the helpers, whose Method objects are cached in ReflectionCache.values under fixed int keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class CaptureDispatcherFactory : Lambda<CaptureDispatcher>(0), Function0<CaptureDispatcher> {
    override fun invoke(): CaptureDispatcher {
        // flowState is set only in init, to 0, so flowStep becomes 121 here and 107 afterwards;
        // neither value affects the dispatcher returned.
        val step = flowState + 121
        flowStep = step % 128
        val currentDispatcher = createDispatcher()
        val nextStep = flowState + 107
        flowStep = nextStep % 128
        return currentDispatcher
    }

    fun createDispatcher(): CaptureDispatcher {
        val resolved = ServiceLocator.resolve(
            Reflection.getOrCreateKotlinClass(DispatcherDependency::class.java)
        )
        // A registered dependency is cast and wrapped directly; only the missing case reaches the
        // decoding below.
        if (resolved != null) {
            return CaptureDispatcher(resolved as DispatcherDependency)
        }
        val simpleName = Reflection.getOrCreateKotlinClass(DispatcherDependency::class.java).simpleName
        val key = TextUtils.getTrimmedLength("").toChar()
        val offset = Gravity.getAbsoluteGravity(0, 0) + 89
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The length is 27 plus the sign of the elapsed time, so any positive reading gives 28.
        val length = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 27
        val message = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, message)
        // key, offset and length pick the errorChars slice that decodeString reads, and its result
        // sits in message[0].
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    companion object {

        private var errorChars: CharArray = CharArray(0)

        /**
         * Passed to the mixing helper as the key for every char.
         */
        const val listenerId = -4878975299938543308L

        private var sourceBytes: ByteArray? = null
        private var sourceKey = 0

        private var decodeStep = 0
        private var decodeStepNext = 0
        private var flowState = 0
        private var flowStep = 0

        @JvmField
        val instance: CaptureDispatcherFactory

        /**
         * Tables and counters are set before instance is created, since decodeString and
         * decodeBytes read them.
         */
        init {
            initSourceBytes()
            decodeStep = 0
            decodeStepNext = 1
            flowState = 0
            flowStep = 1
            initDecodeTables()
            instance = CaptureDispatcherFactory()
            // With flowState 0, step is 61, which is odd, so the NullPointerException branch is
            // not taken.
            val step = flowState + 61
            flowStep = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        private fun initSourceBytes() {
            sourceBytes = ByteArray(0)
            sourceKey = 175
        }

        private fun initDecodeTables() {
            errorChars = CharArray(0)
        }

        // Rethrows the cause of a failed reflective call, or the error itself when it has none.
        private fun throwCause(error: Throwable): Nothing {
            // Method.invoke reports a helper's exception as the cause of its wrapper, so throwing
            // the cause surfaces the helper's own exception.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        // Builds a method name from sourceBytes; high byte of every char is 0.
        private fun decodeBytes(offsetSeed: Byte, lengthSeed: Short, valueSeed: Short, arr: Array<Any?>) {
            // The length is 1 - lengthSeed*2, so both calls, which pass 0, get one byte and return
            // before sourceBytes is read. The first byte is 104 - valueSeed*6, which is 98 for a
            // valueSeed of 1 and 104 for 0.
            val length = 1 - lengthSeed * 2
            val source = sourceBytes
            var sourceIndex = 4 - offsetSeed * 2
            var value = 104 - valueSeed * 6
            val bytes = ByteArray(length)
            var position = -1
            val last = length - 1
            // With no source, reading starts one index later and the first value is lowered by
            // last, the final index.
            if (source == null) {
                sourceIndex++
                position = -1
                value = -last + value
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Masking with 0xff maps negative bytes into 128..255 instead of
                    // sign-extending them.
                    arr[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next source byte, read forward
                // from sourceIndex.
                val delta = source!![sourceIndex]
                sourceIndex++
                value = -delta + value
            }
        }

        // Decodes `length` chars of errorChars starting at `offset`, mixing each one through
        // reflectively resolved helpers that are cached in ReflectionCache.values.
        private fun decodeString(key: Char, offset: Int, length: Int, arr: Array<Any?>) {
            val state = IndexHolder()
            val decoded = LongArray(length)
            state.index = 0
            // decodeStep and decodeStepNext only cycle within 0..127, and the decoded text does
            // not read them.
            decodeStepNext = (decodeStep + 15) % 128
            while (true) {
                val index = state.index
                if (index >= length) {
                    break
                }
                decodeStep = (decodeStepNext + 9) % 128
                // Reads errorChars forward from offset, one char per index, so offset plus length
                // must fit within the table.
                val source = errorChars[offset + index]
                val values = ReflectionCache.values
                val charValue = try {
                    var method = values[-885876667]
                    if (method == null) {
                        val classOffset = View.MeasureSpec.getMode(0) + 376
                        val classLength = 35 - Process.getGidForName("")
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = ReflectionCache.loadClass(
                            classOffset,
                            classLength,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 31241).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 1, name)
                        method = cls.getMethod(name[0] as String, Integer.TYPE)
                        values.put(-885876667, method)
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    throwCause(e)
                }
                val position = state.index.toLong()
                val keyLong = listenerId
                // The mix takes the char's Long, its position, listenerId and the key char's code.
                val mixed = try {
                    var method = values[1900452394]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            112 - AndroidCharacter.getMirror('0').code,
                            (Process.myTid() shr 22) + 39,
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                        ) as Class<*>
                        val longType = java.lang.Long.TYPE
                        method = cls.getMethod("", longType, longType, longType, Integer.TYPE)
                        values.put(1900452394, method)
                    }
                    (method as Method).invoke(null, charValue, position, keyLong, key.code) as Long
                } catch (e: Throwable) {
                    throwCause(e)
                }
                decoded[index] = mixed
                // The loop has no increment of its own; state.index only moves through this call,
                // which gets the same holder twice.
                try {
                    var method = values[-895814892]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ReflectionCache.loadClass(
                            641 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 45,
                            (12841 - Color.alpha(0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-895814892, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throwCause(e)
                }
            }
            val cArr = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    arr[0] = String(cArr)
                    return
                }
                // The second pass keeps the low 16 bits of each Long as a char.
                cArr[index] = decoded[index].toInt().toChar()
                try {
                    val values = ReflectionCache.values
                    // Both passes share this cache key, so once the first pass has resolved the
                    // helper, this lookup finds it in the cache.
                    var method = values[-895814892]
                    if (method == null) {
                        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val classOffset = (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1) + 640
                        val classLength = TextUtils.indexOf("", '0', 0) + 46
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectionCache.loadClass(
                            classOffset,
                            classLength,
                            (12842 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-895814892, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throwCause(e)
                }
                decodeStep = (decodeStepNext + 5) % 128
            }
        }
    }
}
