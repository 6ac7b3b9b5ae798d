/*
 * Supplies the capture's UserProvider from a singleton no-argument function. invoke delegates to
 * createUserProvider, which looks up the registered CaptureDependencies in ServiceLocator and
 * wraps them in a DefaultUserProvider. With none registered it throws NotImplementedError, naming
 * the missing type and appending a suffix rebuilt by decryptToString. That routine shifts each
 * char, maps it through a reflected Int function keyed by constantKey, then rotates the result and
 * may reverse it; decodeLiteral rebuilds the reflected member names from stringData. The init
 * block sets stringData, stringOffset and constantKey before either routine runs, and both
 * routines cache their Method lookups in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda and Function0 lets the object be passed anywhere a () -> UserProvider is
 * expected.
 */
internal object UserProviderFactory : Lambda<UserProvider>(0), Function0<UserProvider> {

    /**
     * The table decodeLiteral reads name bytes from, after the first byte.
     */
    private var stringData: ByteArray? = null
    /**
     * After init this is 123; decryptToString masks it with 5 to pick decodeLiteral's arguments.
     */
    private var stringOffset: Int = 0
    /**
     * The second Int argument of the per-char mapping, so changing it changes every decoded char.
     */
    private var constantKey: Int = 0

    /**
     * Step counters; every write stores a value modulo 128.
     */
    private var cursorA = 0
    private var cursorB = 1
    private var stateA = 0
    private var stateB = 1

    fun createUserProvider(): UserProvider {
        val dependency = ServiceLocator.resolve(CaptureDependencies::class)
        // A null from resolve falls through to the NotImplementedError below.
        if (dependency != null) {
            return DefaultUserProvider(dependency as CaptureDependencies)
        }
        val simpleName = CaptureDependencies::class.simpleName
        val rotation = 26 - TextUtils.indexOf("", "")
        val length = TextUtils.getOffsetAfter("", 0) + 28
        val uptime = SystemClock.uptimeMillis()
        val offset = 138 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
        val x = arrayOfNulls<Any>(1)
        // decryptToString writes its output into x[0] rather than returning it. reverse is true
        // here, so the rotated text is also reversed.
        decryptToString(
            rotation,
            length,
            true,
            "",
            offset,
            x
        )
        val CLASS_ENCODE_KEY = simpleName + (x[0] as String).intern()
        throw NotImplementedError(CLASS_ENCODE_KEY)
    }

    init {
        // Order matters: initStrings overwrites stringOffset with the value that decryptToString
        // later masks.
        stringOffset = 0
        initStrings()
        initConstantKey()
        val next = stateA + 21
        stateB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): UserProvider {
        val step = stateA + 89
        stateB = step % 128
        val provider = createUserProvider()
        val next = stateA + 49
        stateB = next % 128
        if (next % 2 == 0) {
            val quotient = 74 / 0
            return provider
        }
        return provider
    }

    // Decodes a method name from the stringData table into x[0].
    private fun decodeLiteral(valueSeed: Short, lengthSeed: Short, indexSeed: Int, x: Array<Any?>) {
        val stringData = stringData
        var index = 4 - indexSeed * 3
        // The name has 1 - lengthSeed * 4 bytes. Every caller passes lengthSeed 0, so names are
        // one byte and the loop returns before reading stringData.
        val len = 1 - lengthSeed * 4
        var value = valueSeed * 2 + 112
        val decodedBytes = ByteArray(len)
        val last = len - 1
        var i = 0
        // With no table, the index is advanced and the value is replaced by last minus it.
        if (stringData == null) {
            index++
            value = -value + last
        }
        while (true) {
            decodedBytes[i] = value.toByte()
            if (i == last) {
                x[0] = String(decodedBytes, Charsets.ISO_8859_1)
                return
            }
            // Each further byte is the running value minus the next table byte.
            val b = stringData!![index]
            i++
            index++
            value = -b + value
        }
    }

    private fun initConstantKey(): Unit {
        constantKey = -678669830
    }

    private fun initStrings(): Unit {
        stringData = byteArrayOf()
        stringOffset = 123
    }

    // Shifts each char of encryptedString by offset, maps it through a cached reflective call,
    // then optionally rotates and reverses the result before storing it in x[0].
    private fun decryptToString(
        rotation: Int,
        stringLength: Int,
        reverse: Boolean,
        encryptedString: String?,
        offset: Int,
        x: Array<Any?>
    ) {
        // encryptedString must hold at least stringLength chars, since the loop reads one per
        // output position.
        val encryption = encryptedString?.toCharArray()
        val sdk = CipherState()
        var decoded = CharArray(stringLength)
        sdk.index = 0
        val step = cursorB + 67
        cursorA = step % 128
        while (true) {
            val index = sdk.index
            if (index >= stringLength) {
                break
            }
            sdk.current = encryption!![index]
            // Each char is first shifted by offset before the reflected mapping, e.g. 'A' (65)
            // with offset 10 becomes 75.
            decoded[index] = (offset + sdk.current.code).toChar()
            val decodedChar = decoded[index]
            val key = constantKey
            val values = ReflectionCache.values
            val mapped = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = key
                args[0] = decodedChar.code
                // The mapping Method is looked up on the first char only and is then cached under
                // a fixed key for all later chars and calls.
                var method = values[-1726857978]
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val type = ReflectionCache.loadClass(
                        1502 - Color.blue(0),
                        62 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                        (12645 - TextUtils.indexOf("", "", 0)).toChar()
                    ) as Class<*>
                    // With stringOffset 123, seed is 123 and 5 = 1 and lengthSeed is 0, which
                    // makes decodeLiteral build a one-byte name.
                    val seed = (stringOffset and 5).toByte()
                    val lengthSeed = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(seed.toShort(), lengthSeed.toShort(), lengthSeed.toInt(), name)
                    method = type.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    values[-1726857978] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Rethrowing the cause hands callers the mapping function's own exception, not the
                // reflection wrapper.
                throw e.cause ?: e
            }
            decoded[index] = mapped
            // This reflected call receives sdk twice and is the only step in the loop that moves
            // sdk.index forward, so the loop relies on it to end.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = sdk
                args[0] = sdk
                var method = values[2137376619]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        2894 - Drawable.resolveOpacity(0, 0),
                        39 - ExpandableListView.getPackedPositionGroup(0L),
                        ((android.os.Process.myTid() shr 22) + 6952).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(zero.toShort(), zero.toShort(), zero.toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[2137376619] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Rotates left by rotation: with length 5 and rotation 2, abcde becomes cdeab. rotation
        // must not exceed stringLength, or arraycopy throws.
        if (rotation > 0) {
            sdk.rotation = rotation
            val copy = CharArray(stringLength)
            System.arraycopy(decoded, 0, copy, 0, stringLength)
            val tail = sdk.rotation
            System.arraycopy(copy, 0, decoded, stringLength - tail, tail)
            val head = sdk.rotation
            System.arraycopy(copy, head, decoded, 0, stringLength - head)
        }

        // Reversal runs after rotation, so with reverse set the example above ends up as baedc.
        if (reverse) {
            val reversed = CharArray(stringLength)
            sdk.index = 0
            while (true) {
                val index = sdk.index
                if (index >= stringLength) {
                    decoded = reversed
                    break
                }
                val next = cursorB + 111
                cursorA = next % 128
                if (next % 2 != 0) {
                    reversed[index] = decoded[(stringLength - index) % 0]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = sdk
                        args[0] = sdk
                        val values = ReflectionCache.values
                        var method = values[2137376619]
                        if (method == null) {
                            val first = 2894 - TextUtils.indexOf("", "", 0, 0)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val type = ReflectionCache.loadClass(
                                first,
                                40 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                (6952 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(zero.toShort(), zero.toShort(), zero.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[2137376619] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Mirrors the index, e.g. with length 4, position 0 takes decoded[3]; the
                    // reflected call after it advances sdk.index.
                    reversed[index] = decoded[stringLength - index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = sdk
                        args[0] = sdk
                        val values = ReflectionCache.values
                        var method = values[2137376619]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Color.green(0) + 2894,
                                KeyEvent.getModifierMetaStateMask().toByte() + 40,
                                (6952 - View.resolveSize(0, 0)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(zero.toShort(), zero.toShort(), zero.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[2137376619] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // The final text, rotated and reversed as requested, goes back to the caller through x[0].
        x[0] = String(decoded)
    }
}
