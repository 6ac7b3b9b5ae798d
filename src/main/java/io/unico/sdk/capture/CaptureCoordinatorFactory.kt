/*
 * Builds a CaptureCoordinator from the CaptureProcessor and CaptureListener registered in the
 * service locator. If either is missing it throws NotImplementedError with a decoded suffix.
 * decodeText permutes its input with a key derived from seedLong and rewrites each char after the
 * first four through two static helpers found by reflection, whose names decodeName builds from
 * decodeTable. The counter fields are updated modulo 128 on each call, and their parity keeps the
 * NullPointerException branches in invoke and decodeText from being taken. init sets the tables
 * and the seed before any decoding happens.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.internal.SymbolPermutation

internal object CaptureCoordinatorFactory : () -> CaptureCoordinator {
    /**
     * decodeName adds these bytes one at a time to build helper method names; initTables sets
     * them.
     */
    private var decodeTable: ByteArray? = null
    private var decodeSeed = 0
    private var seedLong = 0L
    private var decodeCounter = 0
    private var decodeCounterNext = 0
    /**
     * invokeCounterNext is 17 after init and is only ever assigned odd values afterwards.
     */
    private var invokeCounter = 0
    private var invokeCounterNext = 0

    init {
        initTables()
        decodeCounter = 0
        decodeCounterNext = 1
        invokeCounter = 0
        invokeCounterNext = 1
        initSeed()
        val check = invokeCounter + 17
        invokeCounterNext = check % 128
        // The sum is odd here, so this throw is never reached
        if (check % 2 == 0) {
            throw NullPointerException()
        }
    }

    fun initSeed() {
        seedLong = 7585790332901426385L
    }

    // Decodes a string through helper methods that are looked up reflectively and cached
    private fun decodeText(s: String, key: Int, out: Array<Any?>) {
        // decodeCounter starts at 0 and only ever receives (odd + 85) % 128, which is even, so
        // start is odd and this throw is not reached. decodeCounterNext then holds start % 128,
        // which is odd.
        val start = decodeCounter + 81
        decodeCounterNext = start % 128
        if (start % 2 == 0) {
            s.toCharArray()
            throw NullPointerException()
        }
        val chars = s.toCharArray()
        val state = CipherState()
        val decoded = SymbolPermutation.permute(seedLong xor 0x20cfb2083ae7f17cL, chars, key)
        // The loop starts at index 4. Each char is xored with one of the first four, which act as
        // a repeating key and are left out of the result; for example, position 6 pairs with
        // decoded[2] at offset 2.
        state.position = 4
        while (true) {
            val position = state.position
            if (position >= decoded.size) {
                val str = String(decoded, 4, decoded.size - 4)
                val step = decodeCounter + 7
                decodeCounterNext = step % 128
                out[0] = str
                return
            }
            val step = decodeCounterNext + 85
            decodeCounter = step % 128
            val offset = position - 4
            state.offset = offset
            val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
            val offsetLong = offset.toLong()
            val seed = seedLong
            val values = ReflectionCache.values
            val decodedChar = try {
                // This cache key, and -831259137 below, are shared with CaptureContextProvider, so
                // a Method stored by either object is reused by the other.
                var method: Any? = values[-1163533244]
                if (method == null) {
                    val classId = ExpandableListView.getPackedPositionGroup(0L) + 1976
                    val minVolume = AudioTrack.getMinVolume()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val cls = ReflectionCache.loadClass(
                        classId,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 35,
                        (58425 - packedPositionForGroup.sign).toChar()
                    ) as Class<*>
                    val first = (decodeTable!![1] - 1).toByte()
                    val second = (first - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first.toInt(), second.toShort(), second.toInt(), nameOut)
                    val name = nameOut[0] as String
                    val longType = Long::class.javaPrimitiveType
                    method = cls.getMethod(name, longType, longType, longType)
                    values.put(-1163533244, method)
                }
                (method as Method).invoke(null, mixed, offsetLong, seed) as Char
            } catch (e: Throwable) {
                // Throwing the cause unwraps the InvocationTargetException, so the helper's own
                // exception is what escapes.
                throw e.cause ?: e
            }
            decoded[position] = decodedChar
            try {
                var method: Any? = values[-831259137]
                if (method == null) {
                    val classId = 1307 - AndroidCharacter.getMirror('0').code
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val cls = ReflectionCache.loadClass(
                        classId,
                        44 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                        (29063 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), zero.toShort(), zero.toInt(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    values.put(-831259137, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    override fun invoke(): CaptureCoordinator {
        // Traced after init: invokeCounterNext 17 gives first = 74 and second = 125, which is odd,
        // so the coordinator is returned and 125 is stored. Any odd invokeCounterNext makes first
        // even and second odd again, so the throw is never reached.
        val first = invokeCounterNext + 57
        invokeCounter = first % 128
        val coordinator = createCoordinator()
        val second = invokeCounter + 51
        invokeCounterNext = second % 128
        if (second % 2 != 0) {
            return coordinator
        }
        throw NullPointerException()
    }

    fun createCoordinator(): CaptureCoordinator {
        val processor = ServiceLocator.resolve(CaptureProcessor::class)
        // The listener is looked up only after a processor is found, so when both are missing the
        // error names CaptureProcessor.
        if (processor != null) {
            val listener = ServiceLocator.resolve(CaptureListener::class)
            if (listener != null) {
                return CaptureCoordinator(
                    processor as CaptureProcessor,
                    listener as CaptureListener,
                )
            }
            val simpleName = CaptureListener::class.simpleName
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val key = if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1
            val out = arrayOfNulls<Any>(1)
            decodeText("", key, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val simpleName = CaptureProcessor::class.simpleName
        val key = -KeyEvent.getModifierMetaStateMask().toByte()
        val out = arrayOfNulls<Any>(1)
        decodeText("", key, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    private fun decodeName(first: Int, second: Short, third: Int, out: Array<Any?>) {
        // Each byte after the first is the previous byte plus the next decodeTable entry, reading
        // from index second * 3 + 4. For example, third = 1 gives three bytes and reads two table
        // entries.
        var value = first * 4 + 102
        val length = third * 2 + 1
        var tableIndex = second * 3 + 4
        val table = decodeTable
        val bytes = ByteArray(length)
        val last = length - 1
        var position: Int
        if (table == null) {
            value += tableIndex
            tableIndex++
            position = 0
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                // Masking with 0xff turns each byte into a char from 0 to 255 rather than a
                // negative value.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            position++
            value = table!![tableIndex] + value
            tableIndex++
        }
    }

    fun initTables() {
        decodeTable = byteArrayOf()
        decodeSeed = 108
    }
}
