/*
 * Looks up the capture service, controller and processor in ServiceLocator and hands each back
 * cast to its type, or null when lookup, casting or any step on the way throws. decodeChars builds
 * message strings by slicing charTable and passing each character through static methods found by
 * reflection and cached in ReflectionCache.values, and decodeName builds those methods' names from
 * encodedNameBytes. Two pairs of counters, decodeCounter/decodeState and flowCounter/flowState,
 * are shared by all calls: each step adds a constant, stores the sum modulo 128, and the sum's
 * parity picks a branch. The init block must set the keys and the table before any decoding reads
 * them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

object CaptureDependencies {
    /**
     * Byte source for decodeName. It is null until initKeys runs, and decodeName then reads bytes
     * from it by index.
     */
    private var encodedNameBytes: ByteArray? = null
    private var nameKey: Int = 0
    /**
     * Characters that decodeChars maps and then slices by start and length. It is set only by
     * initCharTable.
     */
    private var charTable: CharArray? = null
    /**
     * decodeCounter and decodeState are rewritten modulo 128 as decodeChars runs. Each sum's
     * parity picks a path, so the result of a call can depend on the calls made before it.
     */
    private var decodeCounter: Int = 0
    private var decodeState: Int = 0
    /**
     * flowCounter and flowState hold the same kind of parity state for the three getters and the
     * init block.
     */
    private var flowCounter: Int = 0
    private var flowState: Int = 0

    /**
     * initKeys runs first and initCharTable last, so both fields that decoding reads are set
     * before any getter can call in. With flowCounter reset to 0, flowState becomes 113 % 128 =
     * 113.
     */
    init {
        initKeys()
        decodeCounter = 0
        decodeState = 1
        flowCounter = 0
        flowState = 1
        initCharTable()
        val i = flowCounter + 113
        flowState = i % 128
        if (i % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val quotient = 81 / 0
        }
    }

    // Decodes a string from the character table; params hold start, length, shift and rotation
    private fun decodeChars(encoded: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
        // The body runs only when decodeCounter + 29 is odd. After init that sum is 0 + 29 = 29,
        // so decoding goes ahead. An even sum falls through to the NullPointerException at the
        // end.
        val i = decodeCounter + 29
        decodeState = i % 128
        if (i % 2 != 0) {
            // Each byte of encoded picks the mixing method for the character at the same index: a
            // byte equal to 1 uses the second method and any other value uses the first. A null
            // encoded skips the mixing loop entirely.
            val flags = encoded?.toByteArray(charset(""))
            val cursor = CipherState()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (k in 0 until size) {
                    val c = table[k]
                    // Each table character goes through a static Int-to-Char method that is looked
                    // up once, cached under 183929420 and reused on later calls. Only the mapped
                    // copy is sliced, and charTable itself is left unchanged.
                    val mappedChar = try {
                        val values = ReflectionCache.values
                        var method = values.get(183929420)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1048,
                                60 - (android.os.Process.myTid() shr 22),
                                (7350 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(183929420, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the callee's exception, so rethrowing the cause lets
                        // callers see the original exception type.
                        throw e.cause ?: e
                    }
                    mapped[k] = mappedChar
                }
                table = mapped
            }
            var chars = CharArray(length)
            // The copy throws an IndexOutOfBoundsException when start + length runs past the end
            // of the table.
            System.arraycopy(table, start, chars, 0, length)
            if (flags != null) {
                val p = decodeCounter + 87
                decodeState = p % 128
                val decoded: CharArray
                val first: Int
                if (p % 2 != 0) {
                    decoded = CharArray(length)
                    first = 0
                } else {
                    decoded = CharArray(length)
                    first = 1
                }
                cursor.position = first
                var previous = '\u0000'
                while (true) {
                    val index = cursor.position
                    if (index >= length) {
                        chars = decoded
                        break
                    }
                    if (flags[index].toInt() != 1) {
                        val current = chars[index]
                        decoded[index] = try {
                            val values = ReflectionCache.values
                            var method = values.get(1583391445)
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = ReflectionCache.loadClass(
                                    2971 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 42,
                                    (-1 - TextUtils.indexOf("", '0')).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 2, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values.put(1583391445, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[index]
                        decoded[index] = try {
                            val values = ReflectionCache.values
                            var method = values.get(-1886657437)
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = ReflectionCache.loadClass(
                                    963 - TextUtils.getOffsetAfter("", 0),
                                    (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 42,
                                    Color.argb(0, 0, 0, 0).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                values.put(-1886657437, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous must be read at the current position before the cursor moves,
                    // because the next iteration needs this character.
                    previous = decoded[cursor.position]
                    // Advances the cursor
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(-1833498568)
                        // The loop body never increments cursor.position itself. The loop ends
                        // only because this reflected call moves the position until it reaches
                        // length.
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                140 - KeyEvent.getModifierMetaStateMask().toByte(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 35,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(-1833498568, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // This rotates the characters left by rotation. For example, with length 5 and
            // rotation 2, "abcde" gives split 3: "ab" moves to indices 3–4 and "cde" to indices
            // 0–2, which yields "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
                val r = decodeCounter + 27
                decodeState = r % 128
            }
            // Writing and then reading cursor.position leaves k unchanged, so the odd-sum path
            // fills reversed[k] from chars[length - k - 1]. For length 3 it reads indices 2, 1 and
            // 0.
            if (reverse) {
                val reversed = CharArray(length)
                var k = 0
                while (true) {
                    cursor.position = k
                    k = cursor.position
                    if (k >= length) {
                        break
                    }
                    val t = decodeCounter + 91
                    decodeState = t % 128
                    if (t % 2 == 0) {
                        @Suppress("DIVISION_BY_ZERO")
                        reversed[k] = chars[(length shr k) / 0]
                        k *= 0
                        continue
                    }
                    reversed[k] = chars[length - k - 1]
                    k++
                }
                chars = reversed
            }
            // This subtracts params[2] from every character code, so a shift of 3 turns code 70
            // into 67. Each step also reloads decodeCounter from decodeState.
            if (shift > 0) {
                cursor.position = 0
                while (true) {
                    var position = cursor.position
                    if (position >= length) {
                        break
                    }
                    chars[position] = chars[position] - params[2]
                    position++
                    cursor.position = position
                    val q = decodeState + 17
                    decodeCounter = q % 128
                }
            }
            // The string goes back through out[0], because the method itself returns nothing.
            out[0] = String(chars)
            return
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun getCaptureService(): CaptureService? {
        // An odd flowState + 27 resolves the service and then throws, so the call returns null.
        // Right after init the sum is 113 + 27 = 140, which is even, so the real lookup runs and
        // flowCounter becomes 12.
        val i = flowState + 27
        flowCounter = i % 128
        var service: CaptureService? = null
        try {
            if (i % 2 != 0) {
                ServiceLocator.resolve(CaptureService::class)
                throw NullPointerException()
            }
            // A missing registration throws NotImplementedError, with the class's simple name
            // placed before a decoded message. The catch below turns this into a null result, so
            // callers must check for null.
            val resolved = ServiceLocator.resolve(CaptureService::class)
            if (resolved == null) {
                val simpleName = CaptureService::class.simpleName
                val out = arrayOfNulls<Any>(1)
                decodeChars("", intArrayOf(), false, out)
                throw NotImplementedError(simpleName + (out[0] as String).intern())
            }
            if (resolved == null) {
                val out = arrayOfNulls<Any>(1)
                decodeChars("", intArrayOf(), true, out)
                throw NullPointerException((out[0] as String).intern())
            }
            service = resolved as CaptureService
        } catch (e: Throwable) {
            return service
        }
        // These writes advance both flow counters, which changes the parity that the next getter
        // call will see.
        val j = flowState + 113
        flowCounter = j % 128
        val k = flowCounter + 75
        flowState = k % 128
        return service
    }

    @JvmStatic
    internal fun getCaptureController(): CaptureController? {
        // Works like getCaptureService: the parity of flowCounter + 115 picks the branch, and any
        // failure inside the try yields null. Being internal, it can be reached only from inside
        // this module.
        val i = flowCounter + 115
        flowState = i % 128
        var controller: CaptureController? = null
        try {
            val resolved: Any?
            if (i % 2 == 0) {
                resolved = ServiceLocator.resolve(CaptureController::class)
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val quotient = 21 / 0
            } else {
                resolved = ServiceLocator.resolve(CaptureController::class)
            }
            if (resolved == null) {
                val simpleName = CaptureController::class.simpleName
                val out = arrayOfNulls<Any>(1)
                decodeChars("", intArrayOf(), false, out)
                throw NotImplementedError(simpleName + (out[0] as String).intern())
            }
            if (resolved == null) {
                val out = arrayOfNulls<Any>(1)
                decodeChars("", intArrayOf(), false, out)
                throw NullPointerException((out[0] as String).intern())
            }
            controller = resolved as CaptureController
        } catch (e: Throwable) {
            return controller
        }
        val j = flowCounter + 125
        flowState = j % 128
        return controller
    }

    @JvmStatic
    fun getCaptureProcessor(): CaptureProcessor? {
        // Runs in two phases. The first phase returns null early if resolution throws or finds
        // nothing. The second phase returns null when flowState + 73 is odd, even though an
        // instance was found.
        var processor: CaptureProcessor? = null
        var resolved: Any? = null
        try {
            resolved = ServiceLocator.resolve(CaptureProcessor::class)
            if (resolved == null) {
                val simpleName = CaptureProcessor::class.simpleName
                val out = arrayOfNulls<Any>(1)
                decodeChars("", intArrayOf(), false, out)
                throw NotImplementedError(simpleName + (out[0] as String).intern())
            }
        } catch (e: Throwable) {
            // The lookup failure is swallowed here, and the flow counter is still advanced before
            // returning.
            val i = flowState + 71
            flowCounter = i % 128
            return processor
        }
        val i = flowState + 73
        flowCounter = i % 128
        try {
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            if (resolved == null) {
                val out = arrayOfNulls<Any>(1)
                decodeChars(null, intArrayOf(), true, out)
                throw NullPointerException((out[0] as String).intern())
            }
            // A registered object of the wrong type throws ClassCastException here, and the empty
            // catch leaves processor null.
            processor = resolved as CaptureProcessor
        } catch (e: Throwable) {
            // failures leave the result null
        }
        // Both the success path and the failure path reach this update, so flowCounter changes on
        // every call that gets past the first phase.
        val j = flowState + 71
        flowCounter = j % 128
        return processor
    }

    /**
     * Reassigning charTable replaces whatever table later decodeChars calls slice. The init block
     * calls this before any getter can run.
     */
    @JvmStatic
    internal fun initCharTable() {
        charTable = charArrayOf()
    }

    // Decodes a reflective member name from the encoded name bytes
    private fun decodeName(count: Short, offset: Int, base: Short, out: Array<Any?>) {
        // pos starts at 4 - offset * 4 and the running value at 110 - base. The result holds count
        // * 4 + 1 bytes: the first is the running value, and each later byte subtracts the next
        // source byte from it. With count 0 the result is the single byte 110 - base.
        var pos = 4 - offset * 4
        var value = 110 - base
        val source = encodedNameBytes
        val size = count * 4 + 1
        val result = ByteArray(size)
        val last = size - 1
        fill@ do {
            var step: Int
            var written: Int
            if (source == null) {
                step = pos
                written = 0
            } else {
                val first = 0
                result[first] = value.toByte()
                written = first + 1
                if (first == last) {
                    break@fill
                }
                step = source[pos].toInt()
            }
            while (true) {
                pos++
                value += -step
                val current = written
                result[current] = value.toByte()
                written = current + 1
                if (current == last) {
                    break
                }
                step = source!![pos].toInt()
            }
        } while (false)
        // ISO-8859-1 maps each byte to exactly one character, so the string's length equals size.
        out[0] = String(result, Charsets.ISO_8859_1)
    }

    /**
     * The init block calls this first, so encodedNameBytes is set before decodeName can read it.
     */
    @JvmStatic
    internal fun initKeys() {
        encodedNameBytes = byteArrayOf()
        nameKey = 124
    }
}
