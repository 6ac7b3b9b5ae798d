/*
 * Holds the liveness session's settings as Gson parses them and hands them out through getters,
 * with equality, hashing and a text form over its three parts. The companion builds the fixed
 * pieces of toString's text: decode passes each stored char through static methods found by
 * reflection and cached in ReflectionCache by id, and methodName builds those methods' names.
 * Shared counters are updated on most calls, and their parity decides whether a call returns or
 * throws.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method

/**
 * Gson model holding the Dorothy data, the FaceTec data and the UI texts.
 */
class LivenessSessionConfig {
    /**
     * Gson fills these private fields from the JSON keys named here; a field stays null when its
     * key is absent.
     */
    @SerializedName("dorothyData")
    private var dorothyData: DorothyData? = null
    @SerializedName("facetecData")
    private var facetecData: FacetecData? = null
    @SerializedName("uiText")
    private var uiText: UiText? = null

    companion object {
        // Counters updated on every call; their parity picks the branch taken.
        private var decodeCounterA = 0
        /**
         * decodeCounterB is never written after it starts at 1, so decode's checks always use 22
         * and 6. counterA starts even and counterB odd, and every update below keeps them that
         * way.
         */
        private var decodeCounterB = 1
        private var counterA = 0
        private var counterB = 1

        /**
         * The bytes methodName adds into longer names; the one-byte names built here never read
         * them.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        /**
         * Only its low three bits are used: 121 and 7 is 1, which is the seed of advance's method
         * name.
         */
        private val keyOffset = 121
        /**
         * The chars decode reads, from offset up to offset + length; that range must lie inside
         * this array.
         */
        private val encodedChars = charArrayOf()
        /**
         * Passed to the mixing method with every char, together with the char's position and the
         * caller's key char.
         */
        private val decodeKey = 8180951502868937492L

        // Sign of a float compared with zero, NaN counting as below zero.
        private fun compareToZero(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Failures of the reflective calls are rethrown as their cause when they have one.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        /**
         * Returns the method stored under id, or on the first miss resolves it, stores it and
         * returns it.
         */
        private fun cachedMethod(id: Int, resolve: () -> Method): Method {
            val values = ReflectionCache.values
            var method = values[id]
            if (method == null) {
                method = resolve()
                values[id] = method
            }
            return method as Method
        }

        /**
         * Moves state on through a static (Object, Object) method given state twice; decode's
         * loops change state.index no other way, so they end only through this call. The method's
         * name is methodName(1, 0, -1), one byte of value 1 × 6 + 98 = 104.
         */
        private fun advance(state: CipherState, owner: () -> Any?) {
            unwrapping {
                val method = cachedMethod(-895814892) {
                    val ownerClass = owner() as Class<*>
                    val first = (keyOffset and 7).toByte()
                    val second = (first - 1).toByte()
                    ownerClass.getMethod(
                        methodName(first.toInt(), second, (second - 1).toByte().toShort()),
                        Any::class.java,
                        Any::class.java
                    )
                }
                method.invoke(null, state, state)
            }
        }

        /**
         * Maps a char code to a Long through a static int method named by methodName(0, 0, -1),
         * which is one byte of value 98.
         */
        private fun charValue(value: Char, owner: () -> Any?): Long = unwrapping {
            val method = cachedMethod(-885876667) {
                val ownerClass = owner() as Class<*>
                val first: Byte = 0
                val second: Byte = first
                ownerClass.getMethod(
                    methodName(first.toInt(), second, (second - 1).toByte().toShort()),
                    Int::class.javaPrimitiveType
                )
            }
            method.invoke(null, value.code) as Long
        }

        /**
         * Combines the mapped char with its position, decodeKey and the key char through a static
         * (long, long, long, int) method.
         */
        private fun mixValue(value: Long, position: Long, seed: Long, key: Char, owner: () -> Any?): Long = unwrapping {
            val method = cachedMethod(1900452394) {
                val ownerClass = owner() as Class<*>
                val longType = Long::class.javaPrimitiveType
                ownerClass.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
            }
            method.invoke(null, value, position, seed, key.code) as Long
        }

        // Decodes an obfuscated string through reflectively resolved helpers.
        private fun decode(key: Char, offset: Int, length: Int): String {
            // Two passes: the first maps each char to a Long and the second narrows each Long to a
            // char. Both start with state.index at 0 and end once it reaches length.
            val state = CipherState()
            val mixed = LongArray(length)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= length) break
                // decodeCounterB is 1, so counter is 22, even, and the else branch runs, reading
                // chars at offset + position.
                val counter = decodeCounterB + 21
                decodeCounterA = counter % 128
                if (counter % 2 != 0) {
                    val encoded = encodedChars[offset ushr position]
                    val value = charValue(encoded) {
                        ReflectionCache.loadClass(
                            376 - TextUtils.getTrimmedLength(""),
                            ExpandableListView.getPackedPositionChild(0L) + 37,
                            (31241 - Process.getGidForName("")).toChar()
                        )
                    }
                    mixed[position] = mixValue(value, state.index.toLong(), decodeKey, key) {
                        ReflectionCache.loadClass(
                            64 - ExpandableListView.getPackedPositionGroup(0L),
                            AndroidCharacter.getMirror('0').code - 9,
                            View.MeasureSpec.getSize(0).toChar()
                        )
                    }
                    advance(state) {
                        ReflectionCache.loadClass(
                            640 - View.resolveSizeAndState(0, 0, 0),
                            -16777171 - Color.rgb(0, 0, 0),
                            (12841 - KeyEvent.normalizeMetaState(0)).toChar()
                        )
                    }
                } else {
                    val encoded = encodedChars[offset + position]
                    val value = charValue(encoded) {
                        val type = 376 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        ReflectionCache.loadClass(
                            type,
                            37 - zoomControlsTimeout.compareTo(0L),
                            ((Process.myTid() shr 22) + 31242).toChar()
                        )
                    }
                    mixed[position] = mixValue(value, state.index.toLong(), decodeKey, key) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        ReflectionCache.loadClass(
                            65 - compareToZero(scrollFriction),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 39,
                            KeyEvent.getDeadChar(0, 0).toChar()
                        )
                    }
                    advance(state) {
                        ReflectionCache.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 640,
                            -16777171 - Color.rgb(0, 0, 0),
                            (12841 - TextUtils.getTrimmedLength("")).toChar()
                        )
                    }
                }
            }
            val chars = CharArray(length)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= length) return String(chars)
                // counter is 1 + 5 = 6, even, so the throwing branch is skipped and each Long
                // keeps its low 16 bits as a char.
                val counter = decodeCounterB + 5
                decodeCounterA = counter % 128
                if (counter % 2 != 0) {
                    chars[position] = mixed[position].toInt().toChar()
                    advance(state) {
                        val mask = KeyEvent.getModifierMetaStateMask().toByte() + 641
                        val maxVolume = AudioTrack.getMaxVolume()
                        val secondMaxVolume = AudioTrack.getMaxVolume()
                        ReflectionCache.loadClass(
                            mask,
                            compareToZero(maxVolume) + 44,
                            (compareToZero(secondMaxVolume) + 12840).toChar()
                        )
                    }
                    throw NullPointerException()
                }
                chars[position] = mixed[position].toInt().toChar()
                advance(state) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    ReflectionCache.loadClass(
                        640 - compareToZero(complexToFloat),
                        44 - TextUtils.indexOf("", '0', 0),
                        (Gravity.getAbsoluteGravity(0, 0) + 12841).toChar()
                    )
                }
            }
        }

        // Builds a reflective method name from the key bytes.
        private fun methodName(seed: Int, lengthFactor: Byte, offset: Short): String {
            // The name has lengthFactor × 3 + 1 bytes. Byte 0 is seed × 6 + 98, and byte k adds
            // keyBytes[offset + 4 + k] to byte k - 1; when keyBytes is null, size is first added
            // to byte 0. Each byte is read unsigned, 0 to 255, as one char.
            val bytes = keyBytes
            var position = offset + 4
            val size = lengthFactor * 3 + 1
            var value = seed * 6 + 98
            val out = ByteArray(size)
            var written = 0
            if (bytes == null) {
                value += size
            }
            while (true) {
                val next = written + 1
                out[written] = value.toByte()
                if (next == size) {
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                position++
                value = bytes!![position] + value
                written = next
            }
        }
    }

    /**
     * Equal when other is the same object, or is a LivenessSessionConfig whose facetecData,
     * dorothyData and uiText are each equal, checked in that order; a null part equals only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            counterA = (counterB + 93) % 128
            return true
        }
        if (other !is LivenessSessionConfig) {
            counterA = (counterB + 85) % 128
            return false
        }
        if (facetecData != other.facetecData) {
            counterB = (counterA + 15) % 128
            return false
        }
        if (dorothyData != other.dorothyData) {
            counterA = (counterB + 103) % 128
            counterB = (counterA + 117) % 128
            return false
        }
        if (uiText != other.uiText) return false
        return true
    }

    /**
     * Computes 31 × (31 × facetec + dorothy) + uiText with a null part counted as 0, so part
     * hashes 1, 2 and 3 give 1026; configs that are equal get equal hashes.
     */
    override fun hashCode(): Int {
        var result = facetecData?.hashCode()?.also { counterB = (counterA + 93) % 128 } ?: 0
        result = 31 * result + (dorothyData?.hashCode() ?: run {
            counterA = (counterB + 19) % 128
            0
        })
        result = 31 * result + (uiText?.hashCode() ?: 0)
        return result
    }

    /**
     * Joins fixed text pieces from decode around facetecData, dorothyData and uiText and ends with
     * a closing parenthesis; a null part shows as "null".
     */
    override fun toString(): String {
        val prefix = decode(
            (View.combineMeasuredStates(0, 0) + 23356).toChar(),
            Color.blue(0),
            33 - Color.red(0)
        ).intern()
        val facetec = facetecData.toString()
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val separator = decode(
            (53467 - elapsedRealtimeNanos.compareTo(0L)).toChar(),
            33 - (Process.myPid() shr 22),
            14 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        ).intern()
        val dorothy = dorothyData.toString()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val suffix = decode(
            (View.resolveSize(0, 0) + 48703).toChar(),
            compareToZero(complexToFraction) + 47,
            10 - ExpandableListView.getPackedPositionType(0L)
        ).intern()
        val text = "$prefix$facetec$separator$dorothy$suffix$uiText)"
        // counterB is odd, so counter is even and the text is returned.
        val counter = counterB + 35
        counterA = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    fun getFacetecData(): FacetecData? {
        // counterB is odd, so counter is even and facetecData is returned.
        val counter = counterB + 45
        counterA = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return facetecData
    }

    fun getUiText(): UiText? {
        var current = counterA
        // counterA is even, so counter is odd and nothing is thrown; counterB ends at (counterA +
        // 119) % 128, still odd.
        val counter = current + 9
        counterB = counter % 128
        val value = uiText
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        current += 119
        counterB = current % 128
        return value
    }

    fun getDorothyData(): DorothyData? {
        // Returns dorothyData with no check; counterA ends at (counterB + 123) % 128, which is
        // even.
        val counter = counterA + 57
        counterB = counter % 128
        val value = dorothyData
        counterA = (counterB + 123) % 128
        return value
    }
}
