/*
 * Builds LoaderDependencies around the LoaderDependency registered with DependencyLocator, and
 * exposes this as a no-argument function. invoke hands off to createDependencies. When nothing is
 * registered, createDependencies joins the missing type's simple name to a suffix that
 * decryptChars decodes, then throws NotImplementedError. decryptChars gets its per-character steps
 * from static methods found by reflection and cached in ReflectionCache.values under fixed integer
 * keys. decodeBytes builds three of those four method names from nameTable. The object's counters
 * and keys are set once in init and shared by every later call.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.DependencyLocator
import io.unico.sdk.capture.LoaderDependencies
import io.unico.sdk.capture.LoaderDependency
import io.unico.sdk.capture.ReflectionCache

import java.lang.reflect.Method

import kotlin.NotImplementedError

object LoaderDependenciesFactory : () -> Any {
    /**
     * Bytes that decodeBytes subtracts, one per byte after the first, while building a method
     * name; initNameTable sets this in init before any lookup.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * Each of these three keys is XORed with the same 64-bit constant and then narrowed to its own
     * width before it joins each output character in decryptChars.
     */
    private var cipherKeyInt = 0
    private var cipherKeyChar = '\u0000'
    private var cipherKeyLong = 0L
    /**
     * Step counters; every write takes a sum modulo 128, so each stays within 0 to 127.
     */
    private var cipherTick = 0
    private var cipherTock = 0
    private var invokeTick = 0
    private var invokeTock = 0

    /**
     * initNameTable runs first so nameTable is set before decodeBytes can read it, and
     * initCipherKeys runs before any invoke can reach decryptChars.
     */
    init {
        initNameTable()
        cipherTick = 0
        cipherTock = 1
        invokeTick = 0
        invokeTock = 1
        initCipherKeys()
        // With invokeTock at 1, step is 42 and invokeTick becomes 42.
        val step = invokeTock + 41
        invokeTick = step % 128
        // Never taken with the counter values set above
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * invokeTock is written only in init, so step here is 1 + 29 = 30. That is even, so the first
     * branch returns the dependencies and invokeTick becomes 30.
     */
    override operator fun invoke(): Any {
        val step = invokeTock + 29
        invokeTick = step % 128
        if (step % 2 == 0) {
            val result = createDependencies()
            return result
        }
        createDependencies()
        throw NullPointerException()
    }

    /**
     * Returns a wrapper only when a LoaderDependency is registered; otherwise it throws, so a
     * caller never gets LoaderDependencies without a dependency inside.
     */
    fun createDependencies(): LoaderDependencies {
        val dependency = DependencyLocator.resolve(LoaderDependency::class)
        if (dependency != null) {
            return LoaderDependencies(dependency = dependency as LoaderDependency)
        }
        val simpleName = LoaderDependency::class.simpleName
        // With a zero size and a zero (unspecified) measure spec, getDefaultSize returns the size,
        // so shift is 0 and the key's third char is left unchanged.
        val shift = View.getDefaultSize(0, 0)
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The sign of the thread's CPU time (-1, 0 or 1) is added to 38319, so any positive time
        // gives a mask of 38320.
        val mask = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 38319).toChar()
        val decrypted = arrayOfNulls<Any>(1)
        decryptChars(shift, mask, "\u0000\u0000\u0000\u0000",
            "",
            "", decrypted)
        // The decoded suffix is interned and appended to the type's simple name to form the error
        // message.
        throw NotImplementedError(simpleName + (decrypted[0] as String).intern())
    }

    // Decodes dataText into out[0]; the per-char steps are looked up reflectively and cached in ReflectionCache.values
    private fun decryptChars(shift: Int, mask: Char, keyText: String, dataText: String, seedText: String, out: Array<Any?>) {
        // state and keyCopy are working copies that the loop rewrites in place. Before any output,
        // the seed's first char is XORed with mask and the key's third char is moved by shift, so
        // the key needs at least three chars.
        val seed = seedText.toCharArray()
        val data = dataText.toCharArray()
        val key = keyText.toCharArray()
        val cursor = CipherState()
        val state = CharArray(seed.size)
        val keyCopy = CharArray(key.size)
        System.arraycopy(seed, 0, state, 0, seed.size)
        System.arraycopy(key, 0, keyCopy, 0, key.size)
        state[0] = (state[0].code xor mask.code).toChar()
        keyCopy[2] = (keyCopy[2].code + shift).toChar()
        val result = CharArray(data.size)
        // cursor carries the position between the reflective steps, and each pass of the loop
        // produces the output char at cursor.index.
        cursor.index = 0
        var step = cipherTock + 71
        cipherTick = step % 128
        while (cursor.index < data.size) {
            step = cipherTick + 109
            cipherTock = step % 128
            // Method.invoke wraps a target's exception in InvocationTargetException, so each catch
            // in this loop rethrows the cause to surface the real error.
            val values = try {
                ReflectionCache.values
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val keyIndex = try {
                // On a cache miss, the class comes from ReflectionCache.loadClass and the name
                // from decodeBytes. The Method is stored under the same key, so later passes and
                // later calls skip the lookup.
                var method = values[-1733323225]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        Color.rgb(0, 0, 0) + 16778983,
                        100 - AndroidCharacter.getMirror('0').code,
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(7, zero.toShort(), zero.toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java)
                    values[-1733323225] = method
                }
                (method as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val stateIndex = try {
                var method = values[351683580]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 1976,
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 35,
                        (58425 - View.getDefaultSize(0, 0)).toChar()
                    ) as Class<*>
                    val two: Byte = 2
                    val zero = (two - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(two, zero.toShort(), zero.toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java)
                    values[351683580] = method
                }
                (method as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The state char at cursor.index modulo 4 is scaled by 32718; for example, a state
            // char of 65 gives 2126670.
            val mixed = state[cursor.index % 4].code * 32718
            val keyChar = keyCopy[keyIndex]
            try {
                var method = values[1203819248]
                if (method == null) {
                    val classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 1726
                    val classSize = TextUtils.indexOf("", '0', 0) + 42
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ReflectionCache.loadClass(
                        classId,
                        classSize,
                        (27416 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero, zero.toShort(), zero.toInt(), name)
                    method = type.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    values[1203819248] = method
                }
                (method as Method).invoke(null, cursor, mixed, keyChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mixedNext = state[stateIndex].code * 32718
            val nextKeyChar = keyCopy[keyIndex]
            val replaced = try {
                var method = values[-439014654]
                if (method == null) {
                    val classId = TextUtils.indexOf("", '0', 0, 0) + 176
                    val classSize = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 36
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val type = ReflectionCache.loadClass(
                        classId,
                        classSize,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                    ) as Class<*>
                    method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    values[-439014654] = method
                }
                (method as Method).invoke(null, mixedNext, nextKeyChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The key char at stateIndex is replaced, so each later pass reads a key that has
            // changed with every character so far.
            keyCopy[stateIndex] = replaced
            state[stateIndex] = cursor.value
            val position = cursor.index
            val dataChar = data[position]
            // The output char is the state char XOR the data char XOR the three keys, each key
            // first XORed with the constant and narrowed to long, int or char; the final toChar
            // keeps the low 16 bits.
            result[position] = (state[stateIndex].code.toLong()
                    xor dataChar.code.toLong()
                    xor (cipherKeyLong xor 0x5eeba1885aae9ad8L)
                    xor (cipherKeyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                    xor (cipherKeyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            // Moving the index on one at a time ends the loop after exactly data.size passes, one
            // output char each.
            cursor.index = position + 1
            step = cipherTick + 23
            cipherTock = step % 128
        }
        out[0] = String(result)
    }

    /**
     * The three keys decryptChars mixes in; init calls this before invoke can run.
     */
    private fun initCipherKeys() {
        cipherKeyLong = 6839738066101246680L
        cipherKeyInt = -1900432935
        cipherKeyChar = '\u9ad8'
    }

    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 92
    }

    // Builds a reflective method name from nameTable into out[0]
    private fun decodeBytes(base: Byte, offset: Short, count: Int, out: Array<Any?>) {
        // size is count * 4 + 1, so count 2 gives 9 bytes. position starts at 3 - offset * 2, and
        // value starts at 120 - base.
        var value = 120 - base
        val size = count * 4 + 1
        val table = nameTable
        var position = 3 - offset * 2
        val bytes = ByteArray(size)
        val last = size - 1
        // When the table is present, each byte after the first is the previous value minus
        // table[position], with position moving on by one per byte. The table therefore needs
        // entries up to the starting position plus size - 1.
        if (table == null) {
            value += -position
        }
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            position++
            if (index == last) {
                // Each byte becomes one char with a zero high byte
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value += -table!![position]
        }
    }
}
