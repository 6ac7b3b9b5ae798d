/*
 * Supplies an AttributeMap on demand: invoke calls createAttributeMap, which resolves an
 * AttributeStore and a Gson from ServiceLocator and wraps both in a GsonAttributeMap. If either
 * dependency is missing, it builds an error suffix with decodeString and throws
 * NotImplementedError. decodeString loads its helper methods reflectively, taking their names from
 * decodeBytes, and caches each Method in ReflectionCache.values under a fixed integer key so later
 * calls skip the lookup. The init block must fill encodedBytes and cipherKey before any decoding,
 * because decodeBytes reads the first and decodeString reads the second.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method
import kotlin.NotImplementedError
import org.jetbrains.annotations.NotNull

/**
 * Being an object that implements Function0, it can be handed to anything that expects a
 * no-argument producer, and all callers share its fields.
 */
internal object LazyAttributeMap : Function0<Any> {
    private var cipherKey: Int = 0
    private var encodedBytes: ByteArray? = null
    private var keyLength = 0

    private fun initCipherKey() {
        cipherKey = -678669903
    }

    private fun initTables() {
        encodedBytes = byteArrayOf()
        keyLength = 204
    }

    /**
     * Runs once when the object is first used, so both fields hold their values before
     * createAttributeMap can reach a decoder.
     */
    init {
        initTables()
        initCipherKey()
    }

    // Builds a short string from a running byte sum; each byte maps to one char.
    private fun decodeBytes(startIndex: Byte, endIndex: Int, timestamp: Short, out: Array<Any?>) {
        // The start byte value comes from timestamp, and the read position in encodedBytes comes
        // from endIndex.
        var bytesEndEnd = 114 - timestamp * 2
        var bytesEndStart = endIndex * 4 + 4
        val dataBytes = encodedBytes
        // The output length is 1 - 4 * startIndex, so startIndex 0 gives one byte and startIndex
        // -1 gives five.
        val bytesArray = ByteArray(1 - startIndex * 4)
        var count = -1
        val bytesArrayEnd = bytesArray.size - 1
        // With no table, the start value and the read position are shifted instead of being read.
        if (dataBytes == null) {
            bytesEndEnd = bytesEndStart++ + bytesEndEnd
        }
        while (true) {
            count++
            bytesArray[count] = bytesEndEnd.toByte()
            // With a one-byte output, the first pass writes the start value and returns here
            // without touching dataBytes.
            if (count == bytesArrayEnd) {
                out[0] = String(bytesArray, Charsets.ISO_8859_1)
                return
            }
            // Each further byte is the running sum of the previous value and the next table byte.
            val next = dataBytes!![bytesEndStart]
            bytesEndStart++
            bytesEndEnd += next
        }
    }

    // Transforms each char reflectively, then rotates by hashDepth and optionally reverses the result.
    private fun decodeString(hashDepth: Int, array: Int, hashKey: Boolean, seed: String, fileOffset: Int, out: Array<Any?>) {
        val strSeed = seed.toCharArray()
        val obj = CipherState()
        var carray = CharArray(array)
        obj.index = 0
        // This method never advances obj.index itself. The loop ends only if the second reflective
        // call, which receives obj, changes it.
        while (obj.index < array) {
            val position = obj.index
            obj.current = strSeed[position]
            // Each seed char is shifted by fileOffset before the reflective transform with
            // cipherKey.
            carray[position] = (fileOffset + obj.current.code).toChar()
            val key = cipherKey
            val charValue = try {
                val values = ReflectionCache.values
                var method = values.get(-1726857978)
                if (method == null) {
                    val decoderClass = ReflectionCache.loadClass(
                        (ViewConfiguration.getTapTimeout() shr 16) + 1502,
                        ExpandableListView.getPackedPositionType(0L) + 61,
                        (12645 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, nameOut)
                    // The helper found here takes two ints, the shifted char code and the key, and
                    // its result is cast to Char.
                    method = decoderClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values.put(-1726857978, method)
                }
                (method as Method).invoke(null, carray[position].code, key) as Char
            } catch (throwable: Throwable) {
                // Reflection wraps errors thrown by the target, so the underlying cause is
                // rethrown when present.
                val cause = throwable.cause
                if (cause != null) {
                    throw cause
                }
                throw throwable
            }
            carray[position] = charValue
            try {
                val values = ReflectionCache.values
                // Shares cache key 2137376619 with the reverse loop below, so whichever loop runs
                // first stores the Method for both.
                var method = values.get(2137376619)
                if (method == null) {
                    val capsOffset = TextUtils.getCapsMode("", 0, 0) + 2894
                    val colorLength = -16777177 - Color.rgb(0, 0, 0)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val decoderClass = ReflectionCache.loadClass(
                        capsOffset,
                        colorLength,
                        (6953 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 1, nameOut)
                    method = decoderClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    values.put(2137376619, method)
                }
                (method as Method).invoke(null, obj, obj)
            } catch (throwable: Throwable) {
                val cause = throwable.cause
                if (cause != null) {
                    throw cause
                }
                throw throwable
            }
        }
        // Left-rotates by hashDepth: with array 5 and hashDepth 2, "abcde" becomes "cdeab".
        // hashDepth must not exceed array.
        if (hashDepth > 0) {
            obj.rotation = hashDepth
            val original = CharArray(array)
            System.arraycopy(carray, 0, original, 0, array)
            System.arraycopy(original, 0, carray, array - obj.rotation, obj.rotation)
            System.arraycopy(original, obj.rotation, carray, 0, array - obj.rotation)
        }
        // Builds a reversed copy: position i takes carray[array - 1 - i]. The same state-advancing
        // call drives this loop.
        if (hashKey) {
            val reversed = CharArray(array)
            obj.index = 0
            while (obj.index < array) {
                val position = obj.index
                reversed[position] = carray[array - position - 1]
                try {
                    val values = ReflectionCache.values
                    var method = values.get(2137376619)
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val decoderClass = ReflectionCache.loadClass(
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 2894,
                            39 - View.MeasureSpec.getSize(0),
                            (TextUtils.indexOf("", "", 0) + 6952).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 1, nameOut)
                        method = decoderClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        values.put(2137376619, method)
                    }
                    (method as Method).invoke(null, obj, obj)
                } catch (throwable: Throwable) {
                    val cause = throwable.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw throwable
                }
            }
            carray = reversed
        }
        out[0] = String(carray)
    }

    @NotNull
    fun createAttributeMap() : AttributeMap {
        // Resolves the store first; Gson is needed only after the store is found.
        val seed = GsonAttributeMap.Companion
        val getWindowId = ServiceLocator
        var getValueTmp = ServiceLocator.resolve(AttributeStore::class) as AttributeStore?
        if (getValueTmp != null) {
            val gson = ServiceLocator.resolve(Gson::class) as Gson?
            if (gson != null) {
                return GsonAttributeMap(getValueTmp, gson)
            } else {
                val simpleName = Gson::class.simpleName
                // Color.red(0) is 0, so hashDepth is 2.
                val hashDepth = 2 - Color.red(0)
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                // The sign of elapsedRealtimeNanos (-1, 0 or 1) is added to 27 to give the decode
                // length.
                val array = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 27
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val fileOffset = 192 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                val out = arrayOfNulls<Any>(1)
                decodeString(hashDepth, array, true, "", fileOffset, out)
                // The message starts with the missing type's simple name, followed by the decoded
                // suffix.
                throw NotImplementedError(simpleName + (out[0] as String).intern())
            }
        } else {
            val simpleName = AttributeStore::class.simpleName
            val uptimeMillis = SystemClock.uptimeMillis()
            // The sign of uptimeMillis plus 1 gives the rotation depth.
            val hashDepth = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1
            val array = (ViewConfiguration.getWindowTouchSlop() shr 8) + 28
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val fileOffset = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 192
            val out = arrayOfNulls<Any>(1)
            decodeString(hashDepth, array, true, "", fileOffset, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
    }

    /**
     * Satisfies Function0 by building a new map on each call.
     */
    override fun invoke() : Any {
        return createAttributeMap()
    }
}
