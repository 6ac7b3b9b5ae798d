/*
 * Builds a CaptureController on demand: create pulls a CaptureService and a CaptureSettings from
 * ServiceLocator, passes both with the context to CaptureEngineFactory.create, and wraps the
 * resulting engine in a DefaultCaptureController together with flag and name. When either
 * dependency is unresolved, the private decode routine rebuilds a message from the companion's
 * tables into a one-element array, and create throws NotImplementedError with the missing type's
 * simple name followed by that message. decode and buildName share the companion's tables and key
 * fields. decode finds its helper methods reflectively and caches each Method in
 * ReflectionCache.values, so getMethod runs only when no Method is cached under that key yet.
 */
package io.unico.sdk.capture

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

/**
 * Can be called directly as a factory function: invoking the instance delegates to create, so each
 * call resolves the dependencies again and returns a new controller.
 */
internal class ActionLambda(private val context: Context, private val flag: Boolean, private val name: String) : () -> CaptureController {

    override fun invoke(): CaptureController {
        return create()
    }

    fun create(): CaptureController {
        CaptureEngineFactory()
        // The service is checked before the settings, so when both are missing only the service is
        // reported.
        val serviceValue = ServiceLocator.resolve(CaptureService::class)
        if (serviceValue == null) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val message = arrayOfNulls<Any>(1)
            decode((elapsedRealtime.compareTo(0L) - 1).toByte(),
                    (TextUtils.lastIndexOf("", '0') + 89).toShort(),
                    ExpandableListView.getPackedPositionGroup(0L) - 1882060550,
                    -2004541235 - TextUtils.getCapsMode("", 0, 0),
                    TextUtils.lastIndexOf("", '0', 0) - 56,
                    message)
            // The decoded text is read back from message[0]; intern returns the pooled copy of
            // that text before it is appended to the type name.
            throw NotImplementedError(CaptureService::class.simpleName + (message[0] as String).intern())
        }
        val service = serviceValue as CaptureService
        val settingsValue = ServiceLocator.resolve(CaptureSettings::class)
        if (settingsValue == null) {
            val complexToFloat = TypedValue.complexToFloat(0)
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val message = arrayOfNulls<Any>(1)
            decode((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toByte(),
                    (KeyEvent.normalizeMetaState(0) + 88).toShort(),
                    -1882060550 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                    ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) - 2004541235,
                    KeyEvent.keyCodeFromString("") - 57,
                    message)
            throw NotImplementedError(CaptureSettings::class.simpleName + (message[0] as String).intern())
        }
        val settings = settingsValue as CaptureSettings
        // Context, service and settings go to the engine unchanged, while flag and name are
        // forwarded only to the controller.
        val engine = CaptureEngineFactory.create(context, service, settings)
        return DefaultCaptureController(engine, flag, name)
    }

    private companion object {
        /**
         * XORed with table entries and with offsetKey and seedKey before those values feed index
         * and length arithmetic.
         */
        private const val CIPHER_KEY = -0x40e70c3738ccdda6L

        /**
         * shortTable is read only when byteTable is null; whichever table is used is indexed by
         * result.position.
         */
        private var shortTable: ShortArray? = null
        /**
         * Supplies the running byte deltas that buildName sums into method names; decode reads its
         * element at index 2 as the argument for both names it builds.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        /**
         * In the table arithmetic offsetKey and seedKey are used only after XOR with CIPHER_KEY,
         * while the raw values feed the reflective length and index calls and stepKey is passed
         * unchanged to the append helper.
         */
        private var offsetKey = -1337328167
        private var seedKey = -952950174
        private var stepKey = -1222716036
        private var byteTable: ByteArray? = byteArrayOf()

        // Decodes one of the class's encoded strings into out[0].
        private fun decode(key: Byte, shift: Short, seed: Int, offset: Int, mode: Int, out: Array<Any?>) {
            // result carries the walk state shared with the reflective append helper: position,
            // count, and the current and previous character.
            val result = DeviceInfoResult()
            val builder = StringBuilder()
            // The first reflective call derives the character count from mode and seedKey; a
            // result of -1 selects the table-based path below.
            var length: Int = try {
                val values = ReflectionCache.values
                var method: Any? = values[210189728]
                if (method == null) {
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val type = ReflectionCache.loadClass(104 - currentThreadTimeMillis.compareTo(-1L),
                            39 - elapsedRealtimeNanos.compareTo(0L),
                            View.MeasureSpec.getMode(0).toChar()) as Class<*>
                    method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values[210189728] = method
                }
                (method as Method).invoke(null, mode, seedKey) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a failure of the target in an exception whose cause is the
                // real error; rethrowing that cause lets callers see the target's own exception,
                // falling back to e when there is no cause.
                throw e.cause ?: e
            }
            // negative also moves the start position one step further in the position computation
            // below.
            val negative = length == -1
            if (negative) {
                var table = byteTable
                if (table != null) {
                    // Each byte is passed through a reflectively found single-int method into a
                    // fresh copy, leaving byteTable itself unchanged.
                    val copy = ByteArray(table.size)
                    for (index in 0 until table.size) {
                        copy[index] = try {
                            val values = ReflectionCache.values
                            var method: Any? = values[-1125455567]
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val type = ReflectionCache.loadClass(uptimeMillis.compareTo(0L) + 1818,
                                        34 - elapsedRealtime.compareTo(0L),
                                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()) as Class<*>
                                val nameKey = nameTable!![2]
                                val names = arrayOfNulls<Any>(1)
                                buildName(nameKey.toInt(), nameKey.toShort(), nameKey.toInt(), names)
                                method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                values[-1125455567] = method
                            }
                            (method as Method).invoke(null, table[index].toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = copy
                }
                // On this path the length is reread from a table: with byteTable present, the
                // index comes from a reflective call on offset and offsetKey; otherwise shortTable
                // is indexed at offset plus the decoded offsetKey. Either entry is un-XORed and
                // the decoded seedKey is added.
                length = if (table != null) {
                    val index = try {
                        val values = ReflectionCache.values
                        var method: Any? = values[210189728]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(103 - ExpandableListView.getPackedPositionType(0L),
                                    37 - KeyEvent.getModifierMetaStateMask().toByte(),
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar()) as Class<*>
                            method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            values[210189728] = method
                        }
                        (method as Method).invoke(null, offset, offsetKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ((byteTable!![index].toLong() xor CIPHER_KEY).toInt().toByte()
                            + (seedKey.toLong() xor CIPHER_KEY).toInt()).toByte().toInt()
                } else {
                    ((shortTable!![offset + (offsetKey.toLong() xor CIPHER_KEY).toInt()].toLong() xor CIPHER_KEY).toInt().toShort()
                            + (seedKey.toLong() xor CIPHER_KEY).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips all appending, so out[0] receives an empty string.
            if (length > 0) {
                // Start position is offset plus length minus 2 plus the decoded offsetKey, one
                // higher on the negative path; the loop then reads downward from here.
                result.position = offset + length - 2 + (offsetKey.toLong() xor CIPHER_KEY).toInt() + (if (negative) 1 else 0)
                val appended = try {
                    val values = ReflectionCache.values
                    var method: Any? = values[1462324301]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.loadClass(2856 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                39 - zoomControlsTimeout.compareTo(0L),
                                (63891 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()) as Class<*>
                        val nameKey = nameTable!![2]
                        val names = arrayOfNulls<Any>(1)
                        buildName(nameKey.toInt(), nameKey.toShort(), (nameKey + 1).toByte().toInt(), names)
                        method = type.getMethod(names[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java)
                        values[1462324301] = method
                    }
                    (method as Method).invoke(null, result, seed, stepKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(result.current)
                // Each later character is computed as previous plus a table delta, so this seeds
                // the running value.
                result.previous = result.current
                var table = byteTable
                if (table != null) {
                    val copy = ByteArray(table.size)
                    for (index in 0 until table.size) {
                        copy[index] = (table[index].toLong() xor CIPHER_KEY).toInt().toByte()
                    }
                    table = copy
                }
                // useBytes fixes the source for the whole loop: byteTable when present, otherwise
                // shortTable.
                val useBytes = table != null
                // count starts at 1 because one character was already appended, so the loop adds
                // length - 1 more.
                result.count = 1
                while (result.count < length) {
                    if (useBytes) {
                        // position is decremented after each read, so characters come from
                        // successively lower table indices.
                        val value = (byteTable!![result.position--].toLong() xor CIPHER_KEY).toInt().toByte()
                        // Worked case: with previous 'a' (97), a table value that un-XORs to 3,
                        // shift 0 and key 0, the next character is 97 + 3 = 100, 'd'.
                        result.current = result.previous + ((value + shift).toByte().toInt() xor key.toInt())
                    } else {
                        val value = (shortTable!![result.position--].toLong() xor CIPHER_KEY).toInt().toShort()
                        result.current = result.previous + ((value + shift).toShort().toInt() xor key.toInt())
                    }
                    builder.append(result.current)
                    result.previous = result.current
                    result.count = result.count + 1
                }
            }
            // out is the only result channel; callers read out[0] and cast it to String.
            out[0] = builder.toString()
        }

        // Builds a reflected method name from nameTable into out[0].
        private fun buildName(index: Int, size: Short, base: Int, out: Array<Any?>) {
            // decode passes the same nameTable element as index, size and base, with the second
            // call adding one to base, so the start position and first byte follow from that one
            // element.
            var position = 4 - index * 3
            var current = base * 3 + 66
            // Worked case: size 2 gives length 5, so the first byte is base * 3 + 66 and each of
            // the next four adds the following nameTable entry to the running value.
            val length = size * 2 + 1
            val source = nameTable
            val bytes = ByteArray(length)
            var count = 0
            if (source == null) {
                position++
                current = length + current
            }
            while (true) {
                val next = count + 1
                bytes[count] = current.toByte()
                // The loop stops as soon as length bytes are written, so a length of 1 returns
                // without reading nameTable.
                if (next == length) {
                    // ISO-8859-1 maps each byte to the character with the same code from 0 to 255,
                    // so the byte values become the name one to one.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val value = source!![position]
                position++
                count = next
                // The running sum stays an Int, but each write truncates it to a byte, so the
                // stored values wrap modulo 256.
                current = value + current
            }
        }
    }
}
