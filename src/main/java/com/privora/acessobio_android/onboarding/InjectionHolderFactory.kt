/*
 * Supplies an InjectionHolder when called as a no-argument function. invoke goes to
 * createInjection, which wraps the InjectedDependency that DependencyProvider resolves. Without
 * one, it throws NotImplementedError whose message ends in text from decryptString. decryptString
 * runs sixteen-round Feistel blocks over 32-bit words, using BlowfishMath helpers and static
 * methods found by reflection, cached in ReflectionCache.values and named through decodeBytes. All
 * state lives in the singleton's private fields, which init sets before any call.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.BlowfishMath
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.DependencyProvider
import io.unico.sdk.capture.InjectedDependency
import io.unico.sdk.capture.InjectionHolder
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object InjectionHolderFactory : Lambda<InjectionHolder>(0), Function0<InjectionHolder> {

    private var keySeed: Int = 0

    private var encodedBytes: ByteArray? = null

    private var stateIndexA: Int = 0

    private var encodedInts: IntArray? = null

    /**
     * stateIndexB and stateIndexC feed each other: the first key pass derives B from C, each block
     * derives C from B, and the modulo keeps both below 128.
     */
    private var stateIndexB: Int = 0

    private var stateIndexC: Int = 0

    private var stateIndexD: Int = 0

    /**
     * init leaves stateIndexA at 109 and no other line writes it, so counter is 109 + 63 = 172;
     * that is even, and invoke returns the holder from createInjection.
     */
    override operator fun invoke(): InjectionHolder {
        val counter = stateIndexA + 63
        stateIndexD = counter % 128
        if (counter % 2 == 0) {
            return createInjection()
        }
        createInjection()
        throw NullPointerException()
    }

    /**
     * A registered InjectedDependency is cast and wrapped in a new InjectionHolder, so it must be
     * in DependencyProvider before the first call; otherwise this method only ends by throwing.
     */
    fun createInjection(): InjectionHolder {
        val dependency = DependencyProvider.resolve(InjectedDependency::class)
        if (dependency != null) {
            return InjectionHolder(dependency as InjectedDependency)
        }
        val simpleName: String? = InjectedDependency::class.simpleName
        val encoded = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        // decryptString writes its String into out[0], this array's one slot, which the cast on
        // the next line relies on.
        decryptString(encoded, 27 - MotionEvent.axisFromString(""), out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Each int of encoded splits into two chars, its high and low 16 bits, so a pair of ints forms
     * one 64-bit block that fills four chars of dataString, which is sized encoded.size * 2. Each
     * block reads encoded[position + 1], so the word at position needs a partner.
     */
    private fun decryptString(encoded: IntArray, outLength: Int, out: Array<Any?>) {
        val cipherState = CipherState()
        val state = CharArray(4)
        val dataString = CharArray(encoded.size * 2)

        // First pass: each encoded key word is mapped through a reflectively resolved method.
        var keys: IntArray? = encodedInts
        // Each word of encodedInts goes through a static one-int method. The Method is resolved
        // once, from the class loadClass returns and the name decodeBytes builds, and cached under
        // a fixed key, so later words skip the lookup.
        if (keys != null) {
            val seed = stateIndexC
            stateIndexB = (seed + 91) % 128
            val length = keys.size
            val transformed = IntArray(length)
            stateIndexB = (seed + 3) % 128
            for (index in 0 until length) {
                transformed[index] = try {
                    val values = ReflectionCache.values
                    var method = values[-414434691]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 2211,
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 36,
                            (6494 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, names)
                        method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, keys[index]) as Int
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps InvocationTargetException, so callers see the
                    // error the reflected method threw.
                    throw e.cause ?: e
                }
            }
            keys = transformed
        }

        // keys gives only the subkey count; the words copied into subkeys come from the second
        // pass. A null encodedInts makes keys!! throw NullPointerException here.
        val length = keys!!.size
        val subkeys = IntArray(length)

        // Second pass over the stored key words, whose result becomes the working subkeys.
        var source: IntArray? = encodedInts
        if (source != null) {
            val transformed = IntArray(source.size)
            for (index in source.indices) {
                transformed[index] = try {
                    val values = ReflectionCache.values
                    var method = values[-414434691]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2211 - KeyEvent.keyCodeFromString(""),
                            35 - KeyEvent.keyCodeFromString(""),
                            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 6493).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, names)
                        method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, source[index]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = transformed
        }

        // source and keys both have encodedInts' size, so the copy fills subkeys exactly. The
        // block loop reads subkeys 0 to 17, so encodedInts needs at least 18 words.
        System.arraycopy(source, 0, subkeys, 0, length)
        cipherState.index = 0

        while (cipherState.index < encoded.size) {
            stateIndexC = (stateIndexB + 41) % 128
            val position = cipherState.index
            // Example: 0x12345678 splits into 0x1234 and 0x5678, and (0x1234 shl 16) + 0x5678
            // rebuilds it, so left and right are the block's two 32-bit halves.
            state[0] = (encoded[position] shr 16).toChar()
            state[1] = encoded[position].toChar()
            state[2] = (encoded[position + 1] shr 16).toChar()
            state[3] = encoded[position + 1].toChar()
            cipherState.left = (state[0].code shl 16) + state[1].code
            cipherState.right = (state[2].code shl 16) + state[3].code
            BlowfishMath.reverse(subkeys)
            stateIndexC = (stateIndexB + 77) % 128

            // Sixteen Feistel rounds over the two block halves.
            for (round in 0 until 16) {
                // Left is XORed with subkeys[round] and put through roundFunction. A reflected
                // four-argument method gets the state and that value, and its int result becomes
                // the new right half while the old right half moves left.
                cipherState.left = cipherState.left xor subkeys[round]
                val mixed = BlowfishMath.roundFunction(cipherState.left)
                val result = try {
                    val values = ReflectionCache.values
                    var method = values[-264183923]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2336 - KeyEvent.getModifierMetaStateMask().toByte(),
                            38 - TextUtils.getCapsMode("", 0, 0),
                            (45425 - View.resolveSizeAndState(0, 0, 0)).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0x39, 0, names)
                        method = type.getMethod(
                            names[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        values[-264183923] = method
                    }
                    (method as Method).invoke(null, cipherState, mixed, cipherState, cipherState) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cipherState.left = cipherState.right
                cipherState.right = result
            }

            // Swapping back undoes the last round's swap; XOR with subkeys 16 and 17 then finishes
            // the right and left halves.
            val previousLeft = cipherState.left
            val swapped = cipherState.right
            cipherState.left = swapped
            cipherState.right = previousLeft
            val newRight = previousLeft xor subkeys[16]
            cipherState.right = newRight
            val newLeft = swapped xor subkeys[17]
            cipherState.left = newLeft
            state[0] = (newLeft ushr 16).toChar()
            state[1] = newLeft.toChar()
            state[2] = (newRight ushr 16).toChar()
            state[3] = newRight.toChar()
            BlowfishMath.reverse(subkeys)
            val offset = cipherState.index
            dataString[offset * 2] = state[0]
            dataString[offset * 2 + 1] = state[1]
            dataString[offset * 2 + 2] = state[2]
            dataString[offset * 2 + 3] = state[3]

            // Moves the cipher state on to the next block.
            try {
                // No other line in the loop changes cipherState.index, so only this reflected
                // two-argument call, cached under its own key, brings the loop to an end.
                val values = ReflectionCache.values
                var method = values[-1207453755]
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val type = ReflectionCache.loadClass(
                        2755 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                        44 - TextUtils.indexOf("", '0', 0),
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeBytes(0, 2, 0, names)
                    method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    values[-1207453755] = method
                }
                (method as Method).invoke(null, cipherState, cipherState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Keeps the first outLength chars; a larger outLength makes the String constructor throw
        // IndexOutOfBoundsException.
        out[0] = String(dataString, 0, outLength)
    }

    private fun resetEncodedInts() {
        encodedInts = intArrayOf()
    }

    /**
     * Writes into out[0] an ISO-8859-1 string of 1 - keyOffset * 2 bytes. The first byte is
     * stateOffset + 65, and each later one is the previous value minus the next encodedBytes
     * entry, reading from position 4 - shift * 4 on. Every call shown passes keyOffset 0, giving
     * length 1, so it returns after one byte without reading encodedBytes.
     */
    private fun decodeBytes(keyOffset: Short, stateOffset: Int, shift: Byte, out: Array<Any?>) {
        var value = stateOffset + 65
        var position = 3 - shift * 4
        val length = 1 - keyOffset * 2
        val source = encodedBytes
        val decoded = ByteArray(length)
        var index = -1
        val last = length - 1
        if (source == null) {
            value = -last + position
            index = -1
        }

        while (true) {
            ++index
            decoded[index] = value.toByte()
            if (index == last) {
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }

            ++position
            value = -source!![position] + value
        }
    }

    private fun initKeys() {
        encodedBytes = byteArrayOf()
        keySeed = 240
    }

    /**
     * stateIndexD is 0 here, so counter is 109 and stateIndexA becomes 109; 109 is odd, so the
     * branch below is skipped.
     */
    init {
        this.initKeys()
        stateIndexB = 0
        stateIndexC = 1
        stateIndexD = 0
        stateIndexA = 1
        this.resetEncodedInts()
        val counter = stateIndexD + 109
        stateIndexA = counter % 128
        if (counter % 2 == 0) {
            2 / 0
        }
    }
}
