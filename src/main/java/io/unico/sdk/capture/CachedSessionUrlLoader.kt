/*
 * Resolves a SessionURL for a capture session, either by reusing the session held in the session
 * store or by fetching a new one from the repository. load picks the path: an empty raw URL goes
 * straight to the repository with no side effects, while a non-empty one first checks the stored
 * session and asks the camera controller whether it may be reused. A successful fetch through
 * useDefaultUrl configures the camera and the action handler, saves the session, and writes three
 * theme flags into a lazily resolved StateStore under keys built by the companion's decrypt.
 * decrypt and methodName look up reflected methods in the shared ReflectionCache and store any
 * method they load there.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CachedSessionUrlLoader constructor(
    private val repository: SessionRepository,
    private val sessionStore: SessionStore,
    private val cameraController: CameraController,
    private val actions: ActionHandler
) : SessionUrlLoader {
    /**
     * Resolved on first access by invoking StateStoreProvider, so a missing registration shows up
     * as NotImplementedError only when the first successful fetch stores theme flags, not when the
     * loader is constructed.
     */
    private val stateStore: StateStore by lazy { StateStoreProvider() }

    /**
     * Passes the repository's result through unchanged, including null and non-success values; for
     * example, load("") calls fetch("") directly and skips the camera, action, session-store and
     * theme updates.
     */
    override suspend fun load(customUrlRaw: String): LoadResult<SessionURL>? {
        if (customUrlRaw.isNotEmpty()) {
            // The elvis inside the argument list returns from load early: with no current session
            // the fetch path runs and reuseStoredSession is never called.
            return reuseStoredSession(customUrlRaw, sessionStore.current() ?: return useDefaultUrl(customUrlRaw))
        } else return repository.fetch(customUrlRaw)
    }

    private suspend fun reuseStoredSession(customUrlRaw: String, sessionURL: SessionURL): LoadResult<SessionURL>? {
        // When reuse is allowed, the stored session is wrapped as a success without calling the
        // repository and without reconfiguring the camera or actions; otherwise a new fetch with
        // its side effects runs.
        return if (cameraController.shouldReuseSession()) LoadResult.Success(sessionURL)
        else useDefaultUrl(customUrlRaw) ?: useDefaultUrl(customUrlRaw)
    }

    private suspend fun useDefaultUrl(customUrlRaw: String): LoadResult<SessionURL>? {
        // also hands back the fetch result as is, so the side effects below never change what
        // callers receive.
        return repository.fetch(customUrlRaw).also {
            when (val result = it) {
                is LoadResult.Success<SessionURL> -> {
                    // The four effects run only for Success; if configure or update throws, save
                    // is never reached and the previous stored session stays current.
                    cameraController.configure(result.value().cameraSettings())
                    actions.update(result.value().actionSettings())
                    sessionStore.save(result.value())
                    val theme = result.value().theme()
                    // Each flag is stored under a key decoded at call time, and intern() lets
                    // repeated calls share one String instance for the same key.
                    stateStore.storeValue(
                        decrypt("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 17).intern(),
                        theme.primaryFlag()
                    )
                    // The nested if turns the sign of the fraction into -1, 0 or 1, and that value
                    // plus 26 becomes the decoded key length.
                    stateStore.storeValue(
                        decrypt("", TypedValue.complexToFraction(0, 0.0f, 0.0f).let { fraction ->
                            if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                        } + 26).intern(),
                        theme.secondaryFlag()
                    )
                    stateStore.storeValue(
                        decrypt("", ((Process.getThreadPriority(0) + 20) shr 6) + 25).intern(),
                        theme.tertiaryFlag()
                    )
                }

                else -> {}
            }
        }
    }

    private companion object {
        // Keys of the string cipher
        const val firstShiftKey = '\uf00d'
        const val firstRoundKey = '\uaa2a'
        const val secondShiftKey = '\udb03'
        const val secondRoundKey = '\ub728'
        /**
         * Read by methodName; a null table switches methodName to a different starting byte value.
         */
        val nameTable: ByteArray? = byteArrayOf()

        // Decrypts an obfuscated string literal, two chars per block over 16 rounds
        fun decrypt(encoded: String, length: Int): String {
            // Each loop pass takes one pair of chars through 16 rounds; sum starts at 58224 and
            // drops by 40503 per round, reaching -589824 after the last round, so it never
            // overflows Int.
            val input = encoded.toCharArray()
            val cursor = CipherState()
            val output = CharArray(input.size)
            cursor.index = 0
            val block = CharArray(2)
            val intType = Int::class.javaPrimitiveType
            // The loop ends only when the reflective call at the bottom has moved cursor.index
            // past the input.
            while (cursor.index < input.size) {
                block[0] = input[cursor.index]
                block[1] = input[cursor.index + 1]
                var sum = 58224
                for (round in 0 until 16) {
                    val high = block[1]
                    // The key term goes through toChar(), which keeps only the low 16 bits of the
                    // xor result, so the added value always lies in 0..65535.
                    val mixed = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (firstShiftKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shifted = block[0].code ushr 5
                    block[1] = try {
                        val cache = ReflectionCache.values
                        // Both halves use the same cache key, so whichever half loads the method
                        // first serves every later round and call, including calls from
                        // StateStoreProvider.
                        var method = cache[-1908366260]
                        if (method == null) {
                            // On a cache miss the class is loaded through
                            // ReflectionCache.loadClass, with arguments computed from platform
                            // calls; the second half uses different expressions for the same
                            // purpose.
                            val cipherClass = ReflectionCache.loadClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 3014,
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 45,
                                (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            ) as Class<*>
                            method = cipherClass.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                            cache[-1908366260] = method
                        }
                        (method as Method).invoke(null, high.code, mixed, shifted, firstRoundKey.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause of a reflection wrapper exception, so callers see the
                        // round function's own exception.
                        throw e.cause ?: e
                    }
                    // This half reads the block[1] just written, so the two updates within a round
                    // must run in this order.
                    val low = block[0]
                    val mixedHigh = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (secondShiftKey.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    val shiftedHigh = block[1].code ushr 5
                    block[0] = try {
                        val cache = ReflectionCache.values
                        var method = cache[-1908366260]
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cipherClass = ReflectionCache.loadClass(
                                3013 - Gravity.getAbsoluteGravity(0, 0),
                                ImageFormat.getBitsPerPixel(0) + 46,
                                ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            method = cipherClass.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                            cache[-1908366260] = method
                        }
                        (method as Method).invoke(null, low.code, mixedHigh, shiftedHigh, secondRoundKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                val position = cursor.index
                // The pair is written at the current index before the reflective call below moves
                // the cursor forward.
                output[position] = block[0]
                output[position + 1] = block[1]
                try {
                    val cache = ReflectionCache.values
                    var method = cache[-1606477812]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            Color.blue(0) + 211,
                            MotionEvent.axisFromString("") + 46,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 56463).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1606477812] = method
                    }
                    // Moves the cursor to the next block
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned, so any decoded chars beyond length are
            // dropped.
            return String(output, 0, length)
        }

        // Builds the name of the reflective cipher method from the name table
        fun methodName(first: Byte, second: Byte, third: Short): String {
            // As called with (0, 0, 0): size is 1 and last is 0, value starts at 103, and the loop
            // writes that single byte and returns before reading the table.
            val size = 1 - third * 4
            var value = second * 2 + 103
            var position = 3 - first * 4
            val table = nameTable
            val bytes = ByteArray(size)
            val last = size - 1
            val index: Int
            if (table == null) {
                value = position + -last
                index = 0
            } else {
                index = 0
            }
            var current = index
            while (true) {
                bytes[current] = value.toByte()
                position++
                if (current == last) {
                    // The String(bytes, hibyte) constructor maps each byte to a char with a zero
                    // high byte.
                    return java.lang.String(bytes, 0).toString()
                }
                current++
                value += -table!![position]
            }
        }
    }
}
