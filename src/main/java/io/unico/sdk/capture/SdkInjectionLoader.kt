/*
 * Applies a stored string list to the theme once for each of PRIMARY, SECONDARY and TERTIARY, then
 * turns each result into events sent through the EventUseCase and a ReportEntry given to
 * InjectionReporter. load calls applyAllTypes, which passes each applyConfig result to
 * handleResult; the companion helpers map a type to its event and build the description text. The
 * top-level counters are file-private mutable state that every method rewrites with modulo 128
 * arithmetic. Some branches throw depending on a counter's parity, so the order and number of
 * calls decides the outcome.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

private var keyMask: Long = -2219815312121971843L
private var keyBytes: ByteArray = byteArrayOf()
private var keyOffset: Int = 248
private var cursorA: Int = 0
private var cursorB: Int = 1
/**
 * stateIndex and phase stay in 0..127. Each method sets one from the other, so their values depend
 * on the call sequence since the class was loaded.
 */
private var stateIndex: Int = 0
private var phase: Int = 1

class SdkInjectionLoader(
    private val theme: IAcessoBioTheme,
    private val textCallback: StringListStore,
    private val injector: EventUseCase,
) : InjectionUseCase {

    /**
     * On SUCCESS it sends a LOADED event and a per-type event. On ERROR it sends a start event.
     * Both cases report a ReportEntry named after the event type. Any other status sends nothing.
     * It always returns true.
     */
    private fun handleResult(input: InjectionResult): Boolean {
        phase = (stateIndex + 63) % 128
        when (input.status()) {
            ResultStatus.SUCCESS -> {
                val loaded = true
                injector.execute(EventPayload(InjectionEvent.LOADED, loaded))
                injector.execute(EventPayload(toEventType(input.type()), describe(input)))
                InjectionReporter.report(
                    loaded,
                    ReportEntry(toEventType(input.type()).name, describe(input)),
                )
            }

            ResultStatus.ERROR -> {
                injector.execute(EventPayload(InjectionEvent.start, describe(input)))
                InjectionReporter.report(
                    null,
                    ReportEntry(toEventType(input.type()).name, describe(input)),
                )
            }

            else -> {
            }
        }
        // This overwrites whatever toEventType and describe left in stateIndex, so the value seen
        // by the caller depends only on the phase set on entry.
        stateIndex = (phase + 57) % 128
        return true
    }

    private fun applyAllTypes(): Boolean {
        stateIndex = (phase + 59) % 128
        // A null stored list skips all three applyConfig calls and gives false. Otherwise the let
        // block yields the third handleResult value, which is true.
        val handled = textCallback.storedList()?.let { list ->
            handleResult(
                theme.applyConfig(AcessoBioConfigDataSource(InjectionType.PRIMARY, list))
            )
            handleResult(
                theme.applyConfig(AcessoBioConfigDataSource(InjectionType.SECONDARY, list))
            )
            handleResult(
                theme.applyConfig(AcessoBioConfigDataSource(InjectionType.TERTIARY, list))
            )
        } ?: false
        // On the first load with a stored list, stateIndex goes from 4 to 124, 116 and then 108
        // after the three handleResult calls. So next is 135, which is odd, and the method
        // returns.
        val next = stateIndex + 27
        phase = next % 128
        // An even counter value aborts with a NullPointerException.
        if (next % 2 != 0) {
            return handled
        }
        throw NullPointerException()
    }

    override fun load(): Boolean {
        // Starting from stateIndex 0, phase becomes 73 and applyAllTypes sets stateIndex to 4.
        // With no stored list, next is 31 there and 37 here, both odd, so the first call returns
        // false.
        phase = (stateIndex + 73) % 128
        val applied = applyAllTypes()
        val next = stateIndex + 33
        phase = next % 128
        // An even counter value aborts with a NullPointerException.
        if (next % 2 != 0) {
            return applied
        }
        throw NullPointerException()
    }

    companion object {
        private fun toEventType(input: InjectionType): InjectionEvent {
            // The parity of phase + 63 picks the branch. On the first load phase is 67, 59 and
            // then 51, so the sums are 130, 122 and 114, all even, and the enum branch runs.
            val next = phase + 63
            stateIndex = next % 128
            val type: InjectionEvent
            if (next % 2 != 0) {
                val ordinal = input.ordinal
                // Always fails with an ArithmeticException.
                val quotient = 41 / 0
                type = when (ordinal) {
                    0 -> return InjectionEvent.PRIMARY_RESULT
                    1 -> return InjectionEvent.SECONDARY_RESULT
                    2 -> InjectionEvent.TERTIARY_RESULT
                    else -> throw NoWhenBranchMatchedException()
                }
            } else {
                type = when (input) {
                    // PRIMARY and SECONDARY return here directly, so only TERTIARY reaches the
                    // stateIndex update below.
                    InjectionType.PRIMARY -> return InjectionEvent.PRIMARY_RESULT
                    InjectionType.SECONDARY -> return InjectionEvent.SECONDARY_RESULT
                    InjectionType.TERTIARY -> InjectionEvent.TERTIARY_RESULT
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            stateIndex = (phase + 27) % 128
            return type
        }

        private fun describe(input: InjectionResult): String {
            // The text is the type name, then a separator produced by decodeInto, then the result
            // message.
            val typeText = input.type().toString()
            val seed = TextUtils.getOffsetAfter("", 0) + 1181
            val separator = arrayOfNulls<Any>(1)
            decodeInto("", seed, separator)
            val source = typeText + (separator[0] as String).intern() + input.message()
            stateIndex = (phase + 117) % 128
            return source
        }

        // Decodes an obfuscated string into out[0].
        private fun decodeInto(value: String, rand: Int, out: Array<Any?>) {
            // A reflective invoke wraps failures in InvocationTargetException. The catch rethrows
            // the cause so callers see the underlying exception.
            try {
                val chars = value.toCharArray()
                cursorB = (cursorA + 123) % 128
                val state = CipherState()
                state.key = rand
                val length = chars.size
                val decoded = LongArray(length)
                state.index = 0
                // In the first pass, each char goes through a reflectively found transform and is
                // masked by XOR into a long. Only the advance method moves state.index, so this
                // loop ends only through that call.
                while (state.index < chars.size) {
                    val index = state.index
                    val c = chars[index]
                    val values = ReflectionCache.values
                    // Each method is looked up once and stored in ReflectionCache.values under a
                    // fixed integer key. The second pass reuses the same advance entry.
                    var transform = values.get(-811286927)
                    if (transform == null) {
                        val classId = 3115 - View.resolveSizeAndState(0, 0, 0)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        transform = (
                            ReflectionCache.loadClass(
                                classId,
                                elapsedCpuTime.compareTo(0L) + 60,
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 33776).toChar(),
                            ) as Class<*>
                        ).getMethod("", Int::class.java, Any::class.java, Any::class.java)
                        values.put(-811286927, transform)
                    }
                    val longValue = (transform as Method).invoke(null, c.code, state, state) as Long
                    decoded[index] = longValue xor (keyMask xor 0x77e3debc8dcd6632L)
                    var advance = values.get(2103397338)
                    if (advance == null) {
                        val decoderClass = ReflectionCache.loadClass(
                            Color.argb(0, 0, 0, 0) + 2246,
                            TextUtils.getTrimmedLength("") + 49,
                            Color.red(0).toChar(),
                        ) as Class<*>
                        // Only the byte at index 3 of keyBytes feeds all three keys of
                        // decodeMethodName.
                        val keyByte = keyBytes[3].toInt()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeMethodName(keyByte, keyByte, keyByte, methodName)
                        advance = decoderClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        values.put(2103397338, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // In the second pass, each long keeps its low 16 bits as a char. The string is
                // written to out[0] once the index passes the end.
                val result = CharArray(length)
                state.index = 0
                cursorB = (cursorA + 59) % 128
                while (true) {
                    val index = state.index
                    if (index >= chars.size) {
                        out[0] = String(result)
                        return
                    }
                    result[index] = decoded[index].toInt().toChar()
                    val values = ReflectionCache.values
                    var advance = values.get(2103397338)
                    if (advance == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val decoderClass = ReflectionCache.loadClass(
                            2247 - elapsedCpuTime.compareTo(0L),
                            zoomControlsTimeout.compareTo(0L) + 48,
                            Color.argb(0, 0, 0, 0).toChar(),
                        ) as Class<*>
                        val keyByte = keyBytes[3].toInt()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeMethodName(keyByte, keyByte, keyByte, methodName)
                        advance = decoderClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        values.put(2103397338, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from the key bytes into out[0].
        private fun decodeMethodName(
            startKey: Int,
            lengthKey: Int,
            offsetKey: Int,
            out: Array<Any?>,
        ) {
            val source: ByteArray? = keyBytes
            // The buffer length is 1 - 4 * lengthKey, so lengthKey 0 gives one byte and -2 gives
            // nine. A positive lengthKey makes the size negative and the allocation fails.
            val size = 1 - lengthKey * 4
            // The first byte is 4 * startKey + 121, truncated to a byte. Each later byte adds the
            // next source byte to this running sum.
            var current = startKey * 4 + 121
            // Source bytes are read from index 2 * offsetKey + 4 onward. So offsetKey -2 starts
            // reading at index 0.
            var offset = offsetKey * 2 + 4
            val buffer = ByteArray(size)
            var index = 0
            if (source == null) {
                current = size + offset
                offset++
            }
            while (true) {
                val next = index + 1
                buffer[index] = current.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to one char, so the name has exactly size chars.
                    out[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                val value = source!![offset]
                offset++
                index = next
                current += value
            }
        }
    }
}
