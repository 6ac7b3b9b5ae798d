/*
 * Builds a key/value pair from a list of CaptureSession objects: the sessions are serialized to
 * JSON with Gson, given a decoded prefix and passed through Base64Encoder, while the key comes
 * from decode. decode sends each character through a method found by reflection, caches that
 * method in ReflectionCache.values, and calls advance between characters to step a shared
 * CipherState. Equality and hashing depend only on the sessions list.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method

class SessionPayload(
    private val sessions: List<CaptureSession>
) {

    private fun sessionsJson(): String = Gson().toJson(sessions)

    fun labelPair(): Pair<String, String> {
        // getThreadPriority returns a value in -20..19, so adding 20 gives 0..39 and shifting
        // right by 6 gives 0, leaving the key at 59743.
        val key: String = decode("", 59743 - ((Process.getThreadPriority(0) + 20) shr 6)).intern()
        val prefix: String = decode("", 47308 - TextUtils.lastIndexOf("", '0', 0)).intern()
        // The prefix goes in front of the JSON, and the two are encoded together as one string.
        val value: String = Base64Encoder.encode(prefix + sessionsJson() + "")
        return key to value
    }

    companion object {
        // Mask applied to every decoded character code
        private val keyMask = 141645965318103700L

        private val nameBytes: ByteArray? = byteArrayOf()

        /**
         * Computed once, when the companion object is initialized.
         */
        @JvmField
        var label: String = run {
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            // convertQuartSecToDecDegrees(0) returns 0.0, so the sign test picks 0 and the key is
            // 59743.
            decode("", 59743 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).intern()
        }

        /** Decodes an encrypted string one character at a time through the reflective runtime. */
        private fun decode(text: String, key: Int): String {
            val chars = text.toCharArray()
            val state = CipherState()
            state.key = key
            val length = chars.size
            val codes = LongArray(length)
            state.index = 0
            // Nothing in this loop increments state.index; it relies on the step method that
            // advance invokes to move the index forward.
            while (state.index < chars.size) {
                val index = state.index
                val code = chars[index]
                val decoded: Long
                try {
                    val values = ReflectionCache.values
                    // The transform method is looked up only on the first miss; later characters
                    // and later decode calls reuse the cached Method.
                    var transform = values[-811286927]
                    if (transform == null) {
                        val classId = TextUtils.getTrimmedLength("") + 3115
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        transform = (ReflectionCache.loadClass(
                            classId,
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 62,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 33775).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        values[-811286927] = transform
                    }
                    decoded = (transform as Method).invoke(null, code.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions in InvocationTargetException, so the cause is
                    // rethrown to surface the real error; a throwable with no cause is rethrown
                    // unchanged.
                    throw e.cause ?: e
                }
                codes[index] = decoded xor (keyMask xor 0x77e3debc8dcd6632L)
                advance(state) {
                    ReflectionCache.loadClass(
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 2246,
                        49 - KeyEvent.keyCodeFromString(""),
                        ExpandableListView.getPackedPositionGroup(0L).toChar()
                    )
                }
            }

            val result = CharArray(length)
            // The first pass leaves state.index at the end, so it must be reset before the second
            // pass walks the codes again.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt then toChar keeps only the low 16 bits of each masked code.
                result[index] = codes[index].toInt().toChar()
                advance(state) {
                    ReflectionCache.loadClass(
                        2246 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        49 - (Process.myTid() shr 22),
                        ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                    )
                }
            }
            return String(result)
        }

        /** Moves the decode state to the next character, resolving the step method once. */
        private fun advance(state: CipherState, resolveClass: () -> Any) {
            try {
                val values = ReflectionCache.values
                var step = values[2103397338]
                if (step == null) {
                    val owner = resolveClass() as Class<*>
                    step = owner.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                    values[2103397338] = step
                }
                (step as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * The output has count * 2 + 1 bytes; the first is seed * 3 + 121, and each later byte
         * adds the next byte of nameBytes, starting at offset * 3 + 4. With count 0, the loop
         * returns after writing that first byte and reads nothing from nameBytes.
         */
        private fun decodeMethodName(count: Int, offset: Byte, seed: Short): String {
            val source = nameBytes
            val length = count * 2 + 1
            var position = offset * 3 + 4
            var value = seed * 3 + 121
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            // nameBytes is set to a non-null empty array, so this adjustment is skipped.
            if (source == null) {
                position++
                value = last + value
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one character with a zero high byte
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                index++
                val delta = source!![position]
                position++
                value += delta
            }
        }
    }

    /**
     * Equality is structural on the sessions list, which matches hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return other is SessionPayload &&
                sessions == other.sessions
    }

    override fun hashCode(): Int = sessions.hashCode()

    /**
     * Appends the sessions list's own toString after a decoded label.
     */
    override fun toString(): String =
        decode("", (ViewConfiguration.getEdgeSlop() shr 16) + 10657).intern() + sessions + ""
}
