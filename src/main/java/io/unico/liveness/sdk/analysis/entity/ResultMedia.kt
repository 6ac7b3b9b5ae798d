/*
 * Holds one analysis result for a media item as a parcelable value, with hand-written equality,
 * hashing and text form. toString builds its text by alternating decoded fragments with the field
 * values. Each fragment comes from decodeString, driven by a rotation, offset and length computed
 * from platform calls. decodeString transforms characters through methods found by reflection and
 * cached in ReflectionCache.values, whose names come from decodeMethodName reading methodNameData.
 * The companion's init block sets methodNameData and keySeed before any companion function can
 * read them.
 */
package io.unico.liveness.sdk.analysis.entity

import android.graphics.Color
import android.media.AudioTrack
import android.os.Parcelable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method
import kotlinx.parcelize.Parcelize

/**
 * The Parcelize plugin generates parcel writing and reading for the five constructor properties;
 * JvmOverloads adds a Java constructor without confidenceScore, which then defaults to null.
 */
@Parcelize
data class ResultMedia @JvmOverloads constructor(
    val resolution: Resolution?,
    val type: Analysis.Type,
    val isOnDevice: Boolean,
    val sourceMedia: SourceMedia,
    val confidenceScore: Float? = null
) : Parcelable {  override fun equals(other: Any?): Boolean {
    // Identity short-circuits to true; null or any object that is not a ResultMedia is unequal.
    if (this === other) return true
    if (other !is ResultMedia) return false

    // Fields are compared in declaration order with ==, so a null resolution or confidenceScore
    // matches only another null.
    if (resolution != other.resolution) return false
    if (type != other.type) return false
    if (isOnDevice != other.isOnDevice) return false
    if (sourceMedia != other.sourceMedia) return false
    if (confidenceScore != other.confidenceScore) return false

    return true
}

    /**
     * Uses the same five fields as equals with the usual 31 multiplier, so equal objects hash
     * alike; nulls add 0 and isOnDevice adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = resolution?.hashCode() ?: 0
        result = 31 * result + type.hashCode()
        result = 31 * result + (if (isOnDevice) 1 else 0)
        result = 31 * result + sourceMedia.hashCode()
        result = 31 * result + (confidenceScore?.hashCode() ?: 0)
        return result
    }

    /**
     * Output order is fragment, resolution, fragment, type, fragment, isOnDevice, fragment,
     * sourceMedia, fragment, confidenceScore; a null resolution or score appears as the text null.
     */
    override fun toString(): String {
        val rotation0 = 8 - TextUtils.getOffsetAfter("", 0)
        val minVolume = AudioTrack.getMinVolume()
        // Subtracts the sign of the minimum volume, so a positive minimum gives 192, zero gives
        // 193.
        val offset0 = 193 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        // Any pid below 4194304 shifts to 0, giving a length of 23.
        val length0 = 23 - (Process.myPid() shr 22)
        // decodeString reports through a one-element array; the String cast holds because it
        // stores a String in out[0] whenever it returns normally.
        val out0 = arrayOfNulls<Any>(1)
        decodeString(false, rotation0, "", offset0, length0, out0)
        val part0 = (out0[0] as String).intern()
        val resolutionText = resolution.toString()

        val complexToFloat = TypedValue.complexToFloat(0)
        // Sign of the converted value plus 5, so a zero result gives rotation 5.
        val rotation1 = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 5
        val offset1 = ExpandableListView.getPackedPositionChild(0L) + 176
        val length1 = 6 - TextUtils.indexOf("", '0')
        val out1 = arrayOfNulls<Any>(1)
        decodeString(true, rotation1, "", offset1, length1, out1)
        val part1 = (out1[0] as String).intern()
        val typeText = type.toString()

        val rotation2 = 8 - Color.blue(0)
        val offset2 = 178 - TextUtils.lastIndexOf("", '0', 0, 0)
        // Only the top byte of the cache size affects the length; a size below 16777216 gives 13.
        val length2 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 13
        val out2 = arrayOfNulls<Any>(1)
        decodeString(false, rotation2, "", offset2, length2, out2)
        val part2 = (out2[0] as String).intern()
        val onDeviceValue = isOnDevice

        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val rotation3 = (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 9
        val offset3 = TextUtils.getOffsetBefore("", 0) + 183
        val decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val length3 = 14 - (if (decDegrees > 0.0) 1 else if (decDegrees == 0.0) 0 else -1)
        val out3 = arrayOfNulls<Any>(1)
        decodeString(true, rotation3, "", offset3, length3, out3)
        val part3 = (out3[0] as String).intern()
        val sourceMediaText = sourceMedia.toString()

        val packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0)
        val rotation4 = (if (packedPositionForChild1 < 0L) -1 else if (packedPositionForChild1 == 0L) 0 else 1) + 15
        val offset4 = (ViewConfiguration.getTouchSlop() shr 8) + 185
        val complexToFloat1 = TypedValue.complexToFloat(0)
        val length4 = 18 - (if (complexToFloat1 > 0.0f) 1 else if (complexToFloat1 == 0.0f) 0 else -1)
        val out4 = arrayOfNulls<Any>(1)
        decodeString(false, rotation4, "", offset4, length4, out4)

        return part0 + resolutionText + part1 + typeText + part2 + onDeviceValue + part3 + sourceMediaText +
            (out4[0] as String).intern() + confidenceScore + ""
    }

    companion object {
        /**
         * Byte table read by decodeMethodName; it is assigned only in initMethodNameData.
         */
        private var methodNameData: ByteArray? = null
        /**
         * Passed as the second argument to the reflected mixing method for every character.
         */
        private var keySeed: Int = 0

        /**
         * Both initializers run when the companion is first initialized, before decodeString or
         * decodeMethodName can read the fields.
         */
        init {
            initMethodNameData()
            initKeySeed()
        }

        private fun initMethodNameData() {
            methodNameData = byteArrayOf()
        }

        private fun initKeySeed() {
            keySeed = -789469623
        }

        // Decodes an encoded string; each char is shifted, mixed through a reflectively
        // resolved method, then optionally rotated and reversed. The result goes to out[0].
        private fun decodeString(reverse: Boolean, rotation: Int, encoded: String?, offset: Int, length: Int, out: Array<Any?>) {
            // chars is read with !!, so encoded must be non-null and hold at least length
            // characters whenever length is positive.
            val chars = encoded?.toCharArray()
            // The loop never increments cursor.index itself; it ends only because the reflected
            // step call, given cursor, changes the index.
            val cursor = CipherState()
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                cursor.current = chars!![index]
                // Holds the shifted code before mixing; for example offset 193 and code 65 give
                // 258.
                result[index] = (offset + cursor.current.code).toChar()
                val methods = ReflectionCache.values
                val mixed: Char
                try {
                    // The Method is cached in the shared ReflectionCache.values under a fixed key,
                    // so class loading and name lookup happen only on the first call.
                    var mixMethod = methods[1226702474]
                    if (mixMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            1252 - ((Process.getThreadPriority(0) + 20) shr 6),
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            36 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>
                        val start: Byte = -1
                        val seed = (start + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // Both lookups read the same table; they differ only in the value seed,
                        // seed here versus seed plus one for the step method.
                        decodeMethodName(start, seed.toInt(), seed, name)
                        // The method takes two int parameters and is invoked with a null receiver,
                        // so it must be static.
                        mixMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[1226702474] = mixMethod
                    }
                    mixed = (mixMethod as Method).invoke(null, result[index].code, keySeed) as Char
                } catch (e: Throwable) {
                    // Reflection wraps thrown exceptions in InvocationTargetException; rethrowing
                    // the cause passes the original exception to the caller.
                    throw e.cause ?: e
                }
                result[index] = mixed
                try {
                    // The same key is used in the reverse loop, so both loops share one cached
                    // step Method.
                    var stepMethod = methods[76565688]
                    if (stepMethod == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 1211,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 42
                        ) as Class<*>
                        val start: Byte = -1
                        val seed = (start + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(start, seed.toInt(), (seed + 1).toByte(), name)
                        stepMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[76565688] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation: with length 5 and rotation 2, ABCDE becomes CDEAB; a
            // rotation above length makes arraycopy throw IndexOutOfBoundsException.
            if (rotation > 0) {
                cursor.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                // As in the first loop, progress depends on the reflected step call advancing
                // cursor.index.
                while (cursor.index < length) {
                    reversed[cursor.index] = result[length - cursor.index - 1]
                    try {
                        val methods = ReflectionCache.values
                        var stepMethod = methods[76565688]
                        if (stepMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                Color.rgb(0, 0, 0) + 16778427,
                                TextUtils.getOffsetBefore("", 0).toChar(),
                                40 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>
                            val start: Byte = -1
                            val seed = (start + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(start, seed.toInt(), (seed + 1).toByte(), name)
                            stepMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[76565688] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Reassigning result makes out[0] receive the reversed text.
                result = reversed
            }
            out[0] = String(result)
        }

        // Builds a method name from methodNameData; the result goes to out[0].
        private fun decodeMethodName(start: Byte, lengthSeed: Int, valueSeed: Byte, out: Array<Any?>) {
            // With lengthSeed 0 the length is 1, so the loop stores one byte and returns before
            // reading the table.
            val length = 1 - lengthSeed * 3
            val data = methodNameData
            var position = start + 4
            // The first byte written is 118 minus 52 times valueSeed; each later byte is the
            // previous value minus the next table byte.
            var value = 118 - valueSeed * 52
            val buffer = ByteArray(length)
            var index = -1
            val last = length - 1
            if (data == null) {
                // When no table is set, the start value is mirrored around the last index.
                value = last + -value
            }
            while (true) {
                index++
                buffer[index] = value.toByte()
                if (index == last) {
                    // This String constructor takes a high byte of 0, so each char equals its byte
                    // masked to 0 to 255.
                    out[0] = java.lang.String(buffer, 0).toString()
                    return
                }
                position++
                value += -data!![position]
            }
        }
    }
}
