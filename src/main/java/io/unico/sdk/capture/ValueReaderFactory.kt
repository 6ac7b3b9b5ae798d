/*
 * Produces a ValueReader on demand: the singleton in AcessoBioListener is a zero-argument function
 * whose invoke delegates to onSystemChangedTypeCameraTimeoutFaceInference, which wraps the
 * KeyedValueStore that ServiceLocator finds. When none is found, it throws NotImplementedError
 * carrying the store's simple name plus text built by decodeString. The companion's static
 * counters are shared by every call and moved by fixed steps, and parity tests on them pick which
 * branch runs. decodeString rebuilds text one char at a time through Methods resolved by
 * reflection and cached in ReflectionCache.values, then rotates or reverses it, with decodeName
 * supplying those Method names.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda with arity 0 and implementing Function0 lets Kotlin and Java callers call the
 * instance directly as a function returning ValueReader.
 */
internal class ValueReaderFactory : Lambda<ValueReader>(0), Function0<ValueReader> {

    companion object {
        /**
         * Key bytes read by decodeName; initKeys sets this to a non-null empty array, so
         * decodeName's null branch does not run after class init.
         */
        private var nameKey: ByteArray? = null
        private var nameSeed = 0
        /**
         * Second int argument passed to the reflective char mapper in decodeString; only the
         * companion function of the same name sets it.
         */
        private var onUserClosedCameraManually = 0
        /**
         * decodeCounter and decodeStep feed decodeString's parity checks, and primaryCounter and
         * secondaryCounter feed those in init and invoke; decodeStep stays 1, which fixes every
         * branch taken in decodeString.
         */
        private var decodeCounter = 0
        private var decodeStep = 0
        private var primaryCounter = 0
        private var secondaryCounter = 0

        @JvmField
        val AcessoBioListener: ValueReaderFactory

        init {
            initKeys()
            decodeCounter = 0
            decodeStep = 1
            primaryCounter = 0
            secondaryCounter = 1
            onUserClosedCameraManually()
            AcessoBioListener = ValueReaderFactory()
            // primaryCounter is 0 here, so check is 61 and odd, secondaryCounter becomes 61, and
            // the throw below is not reached.
            val check = primaryCounter + 61
            secondaryCounter = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun onUserClosedCameraManually() {
            onUserClosedCameraManually = -678669906
        }

        private fun initKeys() {
            nameKey = byteArrayOf()
            nameSeed = 98
        }

        // Decodes an encoded string: each char is shifted, mapped through a reflectively
        // resolved method, then optionally rotated and reversed.
        private fun decodeString(rotation: Int, length: Int, reverse: Boolean, encoded: String?, offset: Int, out: Array<Any?>) {
            // With decodeStep fixed at 1, step is 116 and even, so decoding goes on; decodeCounter
            // only records step % 128.
            val step = decodeStep + 115
            decodeCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val source = encoded?.toCharArray()
            // state carries the loop index (AcessoBioListener), the current source char and the
            // rotation, and is handed to the reflective calls.
            val state = UnicoSecuritySDK11()
            var decoded = CharArray(length)
            state.AcessoBioListener = 0
            // The index is never incremented in this loop; only the reflective call given state
            // twice can move AcessoBioListener up to length and end it.
            while (state.AcessoBioListener < length) {
                val index = state.AcessoBioListener
                val next = decodeStep + 39
                decodeCounter = next % 128
                // source is dereferenced without a check, so encoded must be non-null and hold at
                // least length chars when length is positive.
                state.onSystemClosedCameraTimeoutSession = source!![index]
                // Each char is first shifted by offset, e.g. offset 3 turns code 65 into 68,
                // before the mapper replaces it.
                decoded[index] = (offset + state.onSystemClosedCameraTimeoutSession.code).toChar()
                val current = decoded[index]
                val key = onUserClosedCameraManually
                val values = ReflectionCache.values
                val mapped = try {
                    val args = arrayOf<Any?>(current.code, key)
                    // The Method cached under this key is resolved and stored only when the lookup
                    // gives null.
                    var mapper = values.get(-1726857978)
                    if (mapper == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.loadClass(
                            (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 1501,
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 61,
                            ((ViewConfiguration.getTapTimeout() shr 16) + 12645).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toShort(), (second - 1).toByte(), name)
                        // decodeName is called with seedA 0, so the name is one character; the
                        // method takes two ints, is invoked statically with a null receiver and
                        // must return a Char.
                        mapper = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values.put(-1726857978, mapper)
                    }
                    (mapper as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception, and one without a
                    // cause is rethrown as is.
                    throw e.cause ?: e
                }
                decoded[index] = mapped
                try {
                    val args = arrayOf<Any?>(state, state)
                    // This is the same cache key as the two lookups in the reverse loop, so
                    // whichever runs first resolves the Method for all three.
                    var advance = values.get(2137376619)
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 2894,
                            39 - TextUtils.indexOf("", ""),
                            (6952 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toShort(), second, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(2137376619, advance)
                    }
                    (advance as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This rotates left by rotation: with length 5 and rotation 2, "abcde" becomes
            // "cdeab". rotation must not exceed length, or the copies get a negative length and
            // throw.
            if (rotation > 0) {
                state.onErrorAcessoBio = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                val tail = state.onErrorAcessoBio
                System.arraycopy(copy, 0, decoded, length - tail, tail)
                val head = state.onErrorAcessoBio
                System.arraycopy(copy, head, decoded, 0, length - head)
            }
            // The reversed chars go into a fresh array, which replaces decoded once the index
            // reaches length.
            if (reverse) {
                val reversed = CharArray(length)
                state.AcessoBioListener = 0
                while (true) {
                    val index = state.AcessoBioListener
                    if (index >= length) {
                        decoded = reversed
                        break
                    }
                    // decodeStep + 31 is 32 and even, so with decodeStep at 1 only the else branch
                    // runs.
                    val branch = decodeStep + 31
                    decodeCounter = branch % 128
                    if (branch % 2 != 0) {
                        reversed[index] = decoded[length * index + 1]
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val values = ReflectionCache.values
                            var advance = values.get(2137376619)
                            if (advance == null) {
                                val owner = ReflectionCache.loadClass(
                                    2894 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    -16777177 - Color.rgb(0, 0, 0),
                                    (6951 - TextUtils.indexOf("", '0', 0)).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = first
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toShort(), second.toShort(), second, name)
                                advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                values.put(2137376619, advance)
                            }
                            (advance as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Mirror index: with length 4, index 0 reads 3 and index 3 reads 0.
                        reversed[index] = decoded[length - index - 1]
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val values = ReflectionCache.values
                            var advance = values.get(2137376619)
                            if (advance == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val owner = ReflectionCache.loadClass(
                                    2894 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                    38 - MotionEvent.axisFromString(""),
                                    (6952 - KeyEvent.normalizeMetaState(0)).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = first
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toShort(), second.toShort(), second, name)
                                advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                values.put(2137376619, advance)
                            }
                            (advance as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }
            // The result goes back through out[0], a one-slot array, as decodeName also returns
            // its name.
            out[0] = String(decoded)
        }

        // Builds a short method name from the seeds and the key bytes.
        private fun decodeName(seedA: Short, seedB: Short, shift: Byte, out: Array<Any?>) {
            // size is 1 - 4 * seedA, so every call here (seedA 0) builds one byte; the loop writes
            // value and returns before reading key, leaving nameKey's contents unused for these
            // calls.
            var position = 4 - shift * 2
            val key = nameKey
            val size = 1 - seedA * 4
            var value = seedB * 2 + 112
            val bytes = ByteArray(size)
            var count: Int
            if (key == null) {
                val start = position
                count = 0
                position++
                value += start
            } else {
                count = 0
            }
            while (true) {
                bytes[count] = value.toByte()
                if (++count == size) {
                    // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte b to
                    // the char b & 0xff.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val next = key!![position]
                position++
                value += next
            }
        }
    }

    override fun invoke(): ValueReader {
        // primaryCounter starts at 0 and is only set from an even second, so it stays even, first
        // and secondaryCounter are odd and second is even; e.g. the first call gives first 51 and
        // second 104, then returns at the next check.
        val first = primaryCounter + 51
        secondaryCounter = first % 128
        val changed = onSystemChangedTypeCameraTimeoutFaceInference()
        val second = secondaryCounter + 53
        primaryCounter = second % 128
        if (second % 2 == 0) {
            return changed
        }
        21 / 0
        return changed
    }

    /**
     * The store is looked up on each call, and found is cast unchecked, so a result of another
     * type throws ClassCastException.
     */
    fun onSystemChangedTypeCameraTimeoutFaceInference(): ValueReader {
        val found = ServiceLocator.resolve(KeyedValueStore::class)
        if (found != null) {
            val helper = found as KeyedValueStore
            return ValueReader(helper)
        }
        val simpleName = KeyedValueStore::class.simpleName
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // convertQuartSecToDecDegrees(0) is 0.0, so rotation is 10; makeMeasureSpec(0, 0) is 0, so
        // length is 28.
        val rotation = 10 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val length = View.MeasureSpec.makeMeasureSpec(0, 0) + 28
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val offset = 213 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val out = arrayOfNulls<Any>(1)
        decodeString(rotation, length, false, "", offset, out)
        // This path ends by throwing, so callers get a ValueReader only when ServiceLocator
        // resolves the store; the message is the simple name followed by the interned decoded
        // text.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }
}
