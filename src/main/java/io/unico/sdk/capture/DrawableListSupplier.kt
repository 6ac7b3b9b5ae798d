/*
 * Supplies a one-element list holding the RegisteredComponent that ServiceLocator resolves,
 * through a shared singleton built in the companion initializer. invoke delegates to the listeners
 * getter, which throws NotImplementedError with the class name plus a decoded suffix when nothing
 * is registered. Both steps update the shared counters sequenceC and sequenceD modulo 128 and use
 * their parity to choose between returning and throwing NullPointerException. decodeString turns
 * text into plain characters through two static methods it looks up by reflection and caches in
 * ReflectionCache, then may rotate and reverse the result.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Acts as a no-argument function, so callers can invoke the singleton directly to get the
 * component list.
 */
internal class DrawableListSupplier internal constructor() : () -> List<CaptureComponent> {
    override fun invoke(): List<CaptureComponent> {
        // Traced from the initializer's state (sequenceC 50, sequenceD 1): sequenceD becomes 69,
        // the getter leaves sequenceC at 126, so j is 203, which is odd, and the list is returned.
        val i = sequenceC + 19
        sequenceD = i % 128
        val listeners = listeners
        val j = sequenceC + 77
        sequenceD = j % 128
        if (j % 2 != 0) {
            return listeners
        }
        throw NullPointerException()
    }

    val listeners: List<CaptureComponent>
        get() {
            // On the first call, sequenceD 69 gives sequenceC 0 here; j below is 126, which is
            // even, so the resolved component is returned and sequenceD becomes (126 + 81) % 128 =
            // 79.
            val i = sequenceD + 59
            sequenceC = i % 128
            // The error message is the class simple name with the string from decodeString
            // appended.
            val component = ServiceLocator.resolve(RegisteredComponent::class)
                ?: throw NotImplementedError(
                    RegisteredComponent::class.simpleName + decodeString(
                        TextUtils.indexOf("", "", 0, 0) + 16,
                        27 - KeyEvent.getModifierMetaStateMask().toByte(),
                        true,
                        "",
                        Gravity.getAbsoluteGravity(0, 0) + 235
                    ).intern()
                )
            val j = sequenceD + 57
            var k = j % 128
            sequenceC = k
            if (j % 2 == 0) {
                val registered = component as RegisteredComponent
                k += 81
                sequenceD = k % 128
                return listOf(registered)
            }
            throw NullPointerException()
        }

    companion object {
        /**
         * Byte table that decodeName reads to build method names; it is filled only by initData.
         */
        private var encodedData: ByteArray? = null
        private var SECRET_KEY = 0
        /**
         * Passed as the second argument to the reflected per-character method in decodeString.
         */
        private var cipherKey = 0
        private var sequenceA = 0
        private var sequenceB = 0
        private var sequenceC = 0
        private var sequenceD = 0

        @JvmField
        val INSTANCE: DrawableListSupplier

        /**
         * initData must run before initKey and before any decodeString call, because decodeName
         * reads encodedData and decodeString reads cipherKey.
         */
        init {
            initData()
            sequenceA = 0
            sequenceB = 1
            sequenceC = 0
            sequenceD = 1
            initKey()
            INSTANCE = DrawableListSupplier()
            // With sequenceD set to 1, i is 50 and even, so the division branch is not taken.
            val i = sequenceD + 49
            sequenceC = i % 128
            if (i % 2 != 0) {
                38 / 0
            }
        }

        internal fun initKey() {
            cipherKey = -678670012
        }

        internal fun initData() {
            encodedData = byteArrayOf()
            SECRET_KEY = 240
        }

        // Decodes an obfuscated string through cipher methods resolved at runtime,
        // then optionally rotates it by shiftOffset and reverses it.
        private fun decodeString(shiftOffset: Int, length: Int, reverse: Boolean, text: String?, key: Int): String {
            // If text is null and length is positive, chars!! throws NullPointerException on the
            // first pass.
            val chars: CharArray? = if (text != null) {
                val step = sequenceA + 13
                sequenceB = step % 128
                text.toCharArray()
            } else {
                null
            }
            val state = CipherState()
            var out = CharArray(length)
            state.index = 0
            // The loop body never increments state.index; the loop ends only because the reflected
            // advance method is handed the state each pass.
            while (state.index < length) {
                val step = sequenceB + 93
                sequenceA = step % 128
                state.current = chars!![state.index]
                // Each character is first offset by key before being passed, with cipherKey, to
                // the reflected static (Int, Int) method, whose Char result replaces it.
                out[state.index] = (key + state.current.code).toChar()
                val encoded = out[state.index]
                val keyValue = cipherKey
                val decoded: Char
                try {
                    // The Method is looked up once, stored under a fixed integer key, and reused
                    // on later calls.
                    var cipher = ReflectionCache.values[-1726857978]
                    if (cipher == null) {
                        val first = 1502 - TextUtils.getTrimmedLength("")
                        val second = (Process.myTid() shr 22) + 61
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectionCache.loadClass(
                            first,
                            second,
                            (12645 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        cipher = cls.getMethod(
                            decodeName(0, -1, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.values[-1726857978] = cipher
                    }
                    decoded = (cipher as Method).invoke(null, encoded.code, keyValue) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the InvocationTargetException that
                    // Method.invoke wraps around errors thrown by the target.
                    throw e.cause ?: e
                }
                out[state.index] = decoded
                try {
                    var advance = ReflectionCache.values[2137376619]
                    if (advance == null) {
                        val first = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2894
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            first,
                            40 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (6951 - TextUtils.indexOf("", '0')).toChar()
                        ) as Class<*>
                        advance = cls.getMethod(decodeName(1, -1, 0), Any::class.java, Any::class.java)
                        ReflectionCache.values[2137376619] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shiftOffset, so with length 5 and offset 2, "abcde" becomes "cdeab";
            // an offset larger than length makes arraycopy throw IndexOutOfBoundsException.
            if (shiftOffset > 0) {
                val step = sequenceB + 35
                sequenceA = step % 128
                state.offset = shiftOffset
                val tmp = CharArray(length)
                System.arraycopy(out, 0, tmp, 0, length)
                System.arraycopy(tmp, 0, out, length - state.offset, state.offset)
                System.arraycopy(tmp, state.offset, out, 0, length - state.offset)
            }
            // Writes the characters in reverse order into tmp, so "abc" becomes "cba", again
            // relying on the reflected call to step state.index.
            if (reverse) {
                val step = sequenceA + 107
                sequenceB = step % 128
                val tmp = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    tmp[state.index] = out[length - state.index - 1]
                    try {
                        // Uses the same cache key as the forward loop, so the method found there
                        // is reused here.
                        var advance = ReflectionCache.values[2137376619]
                        if (advance == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = ReflectionCache.loadClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2894,
                                39 - View.resolveSizeAndState(0, 0, 0),
                                (6952 - (Process.myPid() shr 22)).toChar()
                            ) as Class<*>
                            advance = cls.getMethod(decodeName(1, -1, 0), Any::class.java, Any::class.java)
                            ReflectionCache.values[2137376619] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out = tmp
            }
            return String(out)
        }

        // Builds a method name from the encoded byte table.
        private fun decodeName(start: Int, position: Int, size: Byte): String {
            // The first output byte is 114 minus twice start; each later byte adds the next
            // encodedData entry to a running total, reading from index position + 5 onward.
            val data = encodedData
            var index = position + 4
            var value = 114 - start * 2
            // size sets the length: size 0 yields one byte, and each unit of size adds four.
            val count = size * 4 + 1
            val result = ByteArray(count)
            val last = count - 1
            var i: Int
            if (data == null) {
                value += last
                i = 0
            } else {
                i = 0
            }
            while (true) {
                result[i] = value.toByte()
                index++
                if (i == last) {
                    // This String constructor uses 0 as the high byte of every char, so each byte
                    // becomes one character.
                    return java.lang.String(result, 0).toString()
                }
                i++
                value += data!![index]
            }
        }
    }
}
