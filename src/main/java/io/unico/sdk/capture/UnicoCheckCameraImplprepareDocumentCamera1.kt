/*
 * Holds three strings, exposes them through accessors and builds equality, hashing and a text form
 * from them. Each accessor also moves two counters in the companion object (kept modulo 128) and
 * uses their parity to decide between returning and throwing NullPointerException. The companion
 * builds strings at runtime: decodeString copies a slice of a char table, pushes each char through
 * static methods found by reflection and cached, then may rotate, reverse and shift the slice.
 * decodeSegment builds those method names from a byte table, which initTables fills when the
 * companion initializes.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * The first constructor string is also passed to the superclass constructor, and it is the value
 * the overridden onUserClosedCameraManually() returns.
 */
class UnicoCheckCameraImplprepareDocumentCamera1(
    private val onSystemChangedTypeCameraTimeoutFaceInference: String,
    private val onUserClosedCameraManually: String,
    private val AcessoBioListener: String
) : UnicoCheckCameraImplprepareCamera1(onSystemChangedTypeCameraTimeoutFaceInference) {

    /**
     * Returns the second constructor string only when counter+85 is odd and the updated value is
     * even; otherwise it throws. For example, with the counter at 0, i is 85 (odd), then 85+77 is
     * 162, the counter becomes 34, and 162 is even, so the string is returned.
     */
    fun onSystemClosedCameraTimeoutSession(): String {
        val i = onSystemClosedCameraTimeoutSession + 85
        var i1 = i % 128
        AskPermissionActivity = i1
        if (i % 2 != 0) {
            val result = onUserClosedCameraManually
            i1 += 77
            onSystemClosedCameraTimeoutSession = i1 % 128
            if (i1 % 2 == 0) return result
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Returns the first constructor string when (AskPermissionActivity+17)%128 is even. With the
     * counter at 0, AskPermissionActivity becomes 19 and 19+17 is 36, so it returns; with the
     * counter at 1 the sum is 37 and it throws.
     */
    override fun onUserClosedCameraManually(): String {
        val i = onSystemClosedCameraTimeoutSession + 19
        AskPermissionActivity = i % 128
        val i2 = i % 2
        val result = onSystemChangedTypeCameraTimeoutFaceInference
        onSystemClosedCameraTimeoutSession = (AskPermissionActivity + 17) % 128
        if (onSystemClosedCameraTimeoutSession % 2 == 0) return result
        throw NullPointerException()
    }

    /**
     * Returns the third constructor string on the branch where (counter+95)%128 is odd, as when
     * the counter is 0 (giving 95); afterwards AskPermissionActivity is left at (counter+97)%128.
     */
    fun onErrorAcessoBio(): String {
        val i = onSystemClosedCameraTimeoutSession
        AskPermissionActivity = (i + 95) % 128
        val result =
            if ((i + 95) % 128 % 2 != 0) AcessoBioListener else AcessoBioListener.also { 92 / 0 }
        AskPermissionActivity = (i + 97) % 128
        val i2 = (i + 97) % 2
        return result
    }

    /**
     * Joins three decoded fragments with the overridden accessor's result, the second string and
     * the third string, in that order; the accessor call can throw depending on the counters.
     */
    override fun toString(): String {
        val firstHolder = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, firstHolder)
        val s = (firstHolder[0] as String).intern()
        val s1 = onUserClosedCameraManually()
        val secondHolder = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, secondHolder)
        val s2 = (secondHolder[0] as String).intern()
        val closedManually = onUserClosedCameraManually
        val thirdHolder = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, thirdHolder)
        val result = s + s1 + s2 + closedManually + (thirdHolder[0] as String).intern() + AcessoBioListener + ""
        val i1 = AskPermissionActivity + 23
        onSystemClosedCameraTimeoutSession = i1 % 128
        if (i1 % 2 == 0) return result
        88 / 0
        return result
    }

    /**
     * Compares the overridden accessor result first, then the second and third strings; the
     * identity and mismatch paths also move the shared counters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            onSystemClosedCameraTimeoutSession = (AskPermissionActivity + 1) % 128
            val i = onSystemClosedCameraTimeoutSession % 2
            return true
        }
        if (other !is UnicoCheckCameraImplprepareDocumentCamera1) return false
        if (onUserClosedCameraManually() != other.onUserClosedCameraManually()) {
            val i = onSystemClosedCameraTimeoutSession + 49
            AskPermissionActivity = i % 128
            if (i % 2 != 0) return false
            59 / 0
            return false
        }
        if (onUserClosedCameraManually != other.onUserClosedCameraManually) return false
        if (AcessoBioListener != other.AcessoBioListener) {
            onSystemClosedCameraTimeoutSession = (AskPermissionActivity + 5) % 128
            val i = onSystemClosedCameraTimeoutSession % 2
            return false
        }
        return true
    }

    /**
     * Combines the three values with the usual multiply-by-31 scheme, and returns it only when
     * (counter+85)%128 is odd; with the counter at 0 that is 85, so it returns.
     */
    override fun hashCode(): Int {
        val i = onSystemClosedCameraTimeoutSession + 31
        AskPermissionActivity = i % 128
        val result = ((onUserClosedCameraManually().hashCode() * 31 +
                onUserClosedCameraManually.hashCode()) * 31 + AcessoBioListener.hashCode())
        AskPermissionActivity = (onSystemClosedCameraTimeoutSession + 85) % 128
        return if (AskPermissionActivity % 2 != 0) result
        else throw NullPointerException()
    }

    companion object {
        /**
         * Byte deltas that decodeSegment adds one after another to build method names.
         */
        private var bytesTable: ByteArray? = null
        /**
         * Masked at the reflection lookups to give the byte arguments passed to decodeSegment.
         */
        private var keyBase = 0

        /**
         * Companion initializers run in textual order, so this runs after bytesTable and keyBase
         * get their defaults and its assignments are not overwritten.
         */
        init {
            initTables()
        }

        /**
         * mixCounter and mixState step each other by fixed amounts modulo 128 inside decodeString;
         * their parity picks branches there.
         */
        private var mixCounter = 0
        private var mixState = 1
        private var onSystemClosedCameraTimeoutSession = 0
        private var AskPermissionActivity = 1
        /**
         * Char table that decodeString slices; each call transforms a local copy and never writes
         * back to this field.
         */
        private var onErrorAcessoBio: CharArray? = CharArray(0)

        // Builds a string from the char table through reflectively resolved char transforms.
        private fun decodeString(
            str: String?,
            key: IntArray,
            flag: Boolean,
            outRef: Array<Any?>
        ) {
            // A null str skips the per-char selection pass below; otherwise bytes needs at least
            // len entries.
            val bytes = str?.let { (it as java.lang.String).getBytes("") }
            // The field onSystemClosedCameraTimeoutSession of obj serves as the loop index in the
            // passes below.
            val obj = create()
            // key layout: [0] slice start, [1] slice length, [2] shift switch and subtrahend, [3]
            // rotation; [5] is read only on the modulus branch.
            val offset = key[0]
            val len = key[1]
            val type = key[2]
            val delta = key[3]

            var table = onErrorAcessoBio
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                var index = 0
                while (index < length) {
                    val c = table[index]
                    val charValue = try {
                        // ReflectionCache.values is keyed by fixed ints, so the class load and
                        // getMethod happen on first use only and later calls reuse the stored
                        // Method.
                        var method: Any? = ReflectionCache.values[183929420]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val decoderClass = ReflectionCache.loadClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 1048,
                                View.MeasureSpec.getSize(0) + 60,
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 7348).toChar()
                            ) as Class<*>
                            val b = 0.toByte()
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeSegment(b.toInt(), b, b, nameHolder)
                            method = decoderClass.getMethod(nameHolder[0] as String, Integer.TYPE)
                            ReflectionCache.values[183929420] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so callers see the exception the invoked
                        // method threw.
                        throw e.cause ?: e
                    }
                    decoded[index] = charValue
                    index++
                    mixState = (mixCounter + 89) % 128
                }
                table = decoded
            }

            // start plus length must lie within the table, or System.arraycopy throws
            // IndexOutOfBoundsException; a null table makes it throw NullPointerException.
            var cArr = CharArray(len)
            System.arraycopy(table, offset, cArr, 0, len)
            if (bytes != null) {
                val cArr2 = CharArray(len)
                obj.onSystemClosedCameraTimeoutSession = 0
                var previous = '\u0000'
                while (true) {
                    val index = obj.onSystemClosedCameraTimeoutSession
                    if (index >= len) {
                        cArr = cArr2
                        break
                    }
                    val tick = mixState + 5
                    mixCounter = tick % 128
                    // The parity of mixState+5 decides whether a byte of 0 or a byte of 1 selects
                    // the first transform.
                    val useFirst =
                        if (tick % 2 != 0) bytes[index].toInt() == 0
                        else bytes[index].toInt() == 1

                    if (useFirst) {
                        val source = cArr[index]
                        val charValue = try {
                            var method: Any? = ReflectionCache.values[-1886657437]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val transformClass = ReflectionCache.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 963,
                                    43 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                                ) as Class<*>
                                // keyBase 99 masked with 5 gives 1, and 1 minus 1 gives 0, so the
                                // name is a single byte.
                                val b = (keyBase and 5).toByte()
                                val b1 = (b - 1).toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeSegment(b.toInt(), b1, b1, nameHolder)
                                method = transformClass.getMethod(nameHolder[0] as String, Integer.TYPE, Integer.TYPE)
                                ReflectionCache.values[-1886657437] = method
                            }
                            (method as Method).invoke(null, source.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        cArr2[index] = charValue
                    } else {
                        val source = cArr[index]
                        val charValue = try {
                            var method: Any? = ReflectionCache.values[1583391445]
                            if (method == null) {
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val transformClass = ReflectionCache.loadClass(
                                    (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 2969,
                                    42 - TextUtils.lastIndexOf("", '0', 0),
                                    ExpandableListView.getPackedPositionType(0L).toChar()
                                ) as Class<*>
                                // keyBase 99 masked with 0xe gives 2, and 2 minus 2 gives 0, so
                                // this name is also one byte long.
                                val b = (keyBase and 0xe).toByte()
                                val b1 = (b - 2).toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeSegment(b.toInt(), b1, b1, nameHolder)
                                method = transformClass.getMethod(nameHolder[0] as String, Integer.TYPE, Integer.TYPE)
                                ReflectionCache.values[1583391445] = method
                            }
                            (method as Method).invoke(null, source.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        cArr2[index] = charValue
                    }

                    // Feeds this output into the next char's transform.
                    previous = cArr2[obj.onSystemClosedCameraTimeoutSession]
                    try {
                        var method: Any? = ReflectionCache.values[-1833498568]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            method = (ReflectionCache.loadClass(
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 141,
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 33,
                                View.MeasureSpec.getSize(0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.values[-1833498568] = method
                        }
                        (method as Method).invoke(null, obj, obj)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by delta, which must not exceed len: "abcde" with delta 2 puts "ab" at
            // positions 3..4 and "cde" at 0..2, giving "cdeab".
            if (delta > 0) {
                val cArr3 = CharArray(len)
                System.arraycopy(cArr, 0, cArr3, 0, len)
                System.arraycopy(cArr3, 0, cArr, len - delta, delta)
                System.arraycopy(cArr3, delta, cArr, 0, len - delta)
            }
            // Reverses the slice; "cdeab" becomes "baedc".
            if (flag) {
                val cArr4 = CharArray(len)
                var index = 0
                while (true) {
                    obj.onSystemClosedCameraTimeoutSession = index
                    index = obj.onSystemClosedCameraTimeoutSession
                    if (index >= len) {
                        break
                    }
                    cArr4[index] = cArr[len - index - 1]
                    index++
                }
                cArr = cArr4
            }
            // On an odd tick each char is reduced by key[2], so 'e' (101) with key[2] 4 becomes
            // 'a' (97); on an even tick the char is taken modulo key[5] and the index steps back.
            if (type > 0) {
                var index = 0
                while (true) {
                    obj.onSystemClosedCameraTimeoutSession = index
                    index = obj.onSystemClosedCameraTimeoutSession
                    if (index >= len) {
                        break
                    }
                    val tick = mixCounter + 5
                    mixState = tick % 128
                    if (tick % 2 == 0) {
                        cArr[index] = (cArr[index].code % key[5]).toChar()
                        index--
                        continue
                    }
                    cArr[index] = (cArr[index].code - key[2]).toChar()
                    index++
                }
            }
            outRef[0] = String(cArr)
        }

        /**
         * Output length is 1 - 2*lengthKey, so lengthKey must be 0 or negative; the first byte is
         * 110 - start and each later byte adds the next table delta, read from index 4 -
         * 2*offsetKey. With lengthKey -1 the length is 3.
         */
        private fun decodeSegment(start: Int, offsetKey: Byte, lengthKey: Byte, outputHolder: Array<Any?>) {
            val length = 1 - lengthKey * 2
            val localCopy = bytesTable
            var offset = 4 - offsetKey * 2
            var b = 110 - start
            val buf = ByteArray(length)
            // Without a table the read position and the first byte both shift.
            if (localCopy == null) {
                offset++
                b += length
            }
            var i = 0
            while (true) {
                buf[i] = b.toByte()
                i++
                if (i == length) break
                b += localCopy!![offset++]
            }
            // Each byte maps to the char with the same low eight bits.
            outputHolder[0] = String(buf, Charsets.ISO_8859_1)
        }

        /**
         * Sets the byte table and the key base that the masks in decodeString read; it runs once,
         * from the companion's init block.
         */
        private fun initTables() {
            bytesTable = byteArrayOf()
            keyBase = 99
        }
    }

}
