/*
 * Turns encoded character arrays into strings, both when the class loads and on demand, and then
 * uses them as shared keys and as resource lookup names. The companion's counters and XOR key are
 * set once in the init block before any decoding happens. Each decode runs through two methods
 * found by reflection, whose names are built from a byte table and which are cached in
 * ReflectionCache.values under fixed integer keys. resolveIcon decodes a resource name and type,
 * asks the app's resources for a match and falls back to a bundled drawable when none exists.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.privora.acessobio_android.R

import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

/**
 * All decoding state lives in the companion, so every instance shares it; an instance holds only
 * the context used for resource lookup.
 */
class UnicoCheckCameraOpener(private val context: Context) {

    companion object {

        /**
         * buildName reads successive entries of this table, starting at an offset derived from its
         * start argument.
         */
        private var nameBytes: ByteArray? = null

        private var nameSeed = 0

        /**
         * XORed with a fixed constant to form the key given to SymbolPermutation.permute, and
         * passed unchanged as the third argument to the per-character helper.
         */
        private var xorKey = 0L

        private var rotatorIndex = 0

        private var rotatorStep = 1

        private var stateIndex = 0

        private var stateFlag = 1

        @Deprecated(message = "Deprecated")
        @JvmField
        var errorKey_: String

        @Deprecated(message = "Deprecated")
        @JvmField
        var closedManuallyKey_: String

        /**
         * Order matters: the name table and xorKey must be set before the first asInt call,
         * because asInt reads xorKey and buildName reads nameBytes.
         */
        init {
            initNameTable()
            rotatorIndex = 0
            rotatorStep = 1
            stateIndex = 0
            stateFlag = 1
            setXorKey()
            val value2 = asInt("", KeyEvent.keyCodeFromString("") + 1)
            // Interning makes each decoded key the canonical instance, so identity comparisons
            // with other interned strings of the same text succeed.
            errorKey_ = value2.intern()
            // Reduces the zoom-controls timeout to its sign (-1, 0 or 1), which becomes the decode
            // argument for closedManuallyKey_.
            val timeout = ViewConfiguration.getZoomControlsTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }
            val value = asInt("", timeout)
            closedManuallyKey_ = value.intern()
            val next = stateIndex + 29
            stateFlag = next % 128
            val parity = next % 2
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 140
        }

        private fun setXorKey() {
            xorKey = -3812426956296910103L
        }

        // Decodes an encoded string; the per-character work is done through reflectively resolved helpers.
        private fun asInt(key: String?, key2: Int): String {
            val next = rotatorStep + 91
            rotatorIndex = next % 128
            val parity = next % 2
            val length = key?.toCharArray()
            val stringDecipherOne = CipherState()
            // The first four entries of the returned array act as a header, so decoding starts at
            // position 4 and an array of length n yields n - 4 characters.
            val resultString = SymbolPermutation.permute(xorKey xor 0x20cfb2083ae7f17cL, length, key2)
            stringDecipherOne.position = 4
            while (stringDecipherOne.position < resultString.size) {
                val step = rotatorStep + 93
                rotatorIndex = step % 128
                val stepParity = step % 2
                val index = stringDecipherOne.position
                val relative = index - 4
                stringDecipherOne.relativePosition = relative
                // Each character is XORed with a header entry chosen by index mod 4; for example,
                // index 6 pairs with entry 2.
                val mixed = (resultString[index].code xor resultString[index % 4].code).toLong()
                val counter = relative.toLong()
                val xorKey2 = xorKey
                val decoded = try {
                    val values = ReflectionCache.values
                    // The Method is cached under a fixed key, so class loading and getMethod run
                    // only while the cache lacks that key.
                    var method = values[-1163533244]
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 1976,
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 34,
                            (58425 - View.getDefaultSize(0, 0)).toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            buildName(0, 1, 0),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        values[-1163533244] = method
                    }
                    (method as Method).invoke(null, mixed, counter, xorKey2) as Char
                } catch (e: Throwable) {
                    // Rethrows the underlying cause so the helper's own exception reaches the
                    // caller instead of the reflective wrapper.
                    throw e.cause ?: e
                }
                // The decoded char is written back in place; the header entries at 0 to 3 are
                // never overwritten, so later mod-4 lookups still see them.
                resultString[index] = decoded
                try {
                    val values = ReflectionCache.values
                    var method = values[-831259137]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 1259,
                            Color.alpha(0) + 44,
                            (29063 - Color.argb(0, 0, 0, 0)).toChar()
                        ) as Class<*>
                        method = type.getMethod(buildName(0, 0, 0), Any::class.java, Any::class.java)
                        values[-831259137] = method
                    }
                    // Advances the decoder state to the next character.
                    (method as Method).invoke(null, stringDecipherOne, stringDecipherOne)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(resultString, 4, resultString.size - 4)
        }

        // Builds a reflective method name from the name table.
        private fun buildName(start: Short, seed: Int, size: Byte): String {
            var value = seed * 4 + 102
            val source = nameBytes
            var index = 3 - start * 2
            // Here size is always 0, so count is 1 and the loop returns after writing the first
            // byte without reading the table; seed 1 gives code 106 and seed 0 gives 102.
            val count = 1 - size * 3
            val bytes = ByteArray(count)
            val last = count - 1
            var position: Int
            if (source == null) {
                // With a null table, value becomes index + last, which is 3 for start 0 and count
                // 1.
                value = index + last
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                val nextPosition = position + 1
                if (position == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val current = source!![index]
                position = nextPosition
                value = current + value
            }
        }
    }

    /**
     * Returns true with the found identifier when the app defines the decoded resource, otherwise
     * false with the bundled drawable.
     */
    fun resolveIcon(): Pair<Boolean, Int> {
        val begin = stateIndex + 81
        stateFlag = begin % 128
        val beginParity = begin % 2
        val resources = context.resources
        // The negated sign of this packed position becomes the decode argument for the resource
        // name.
        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
        val str = asInt("", -(if (packed < 0L) -1 else if (packed == 0L) 0 else 1))
            .intern()
        // getIdentifier returns 0 when no resource matches the name, type and package, and that 0
        // selects the fallback.
        val identifier = resources.getIdentifier(str, asInt("", 1 - Color.argb(0, 0, 0, 0)).intern(), context.packageName)
        val result = if (identifier != 0) {
            true to identifier
        } else {
            false to R.drawable.ic_unico
        }
        val end = stateIndex + 99
        stateFlag = end % 128
        // Throws only when stateIndex + 99 is even; with stateIndex at its initial 0 the sum is
        // 99, so the result is returned.
        if (end % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }
}
