/*
 * Assembles SdkInjections from what DependencyLocator holds: LoaderDependencies,
 * CameraBioDependency (looked up twice, once for CameraBioBinding and once for CameraBioAdapter),
 * AuxiliaryDependency and InjectionDependency. The first type missing ends construction with a
 * NotImplementedError that names it plus a suffix. decryptName decodes that suffix before any
 * lookup. decryptName permutes its text with SymbolPermutation, then rewrites each char through
 * static methods found by reflection and cached in ReflectionCache.values; decodeBytes builds
 * their names. init sets the key and counters before the first invoke.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration

import io.unico.internal.SymbolPermutation
import io.unico.sdk.capture.AuxiliaryDependency
import io.unico.sdk.capture.CameraBioAdapter
import io.unico.sdk.capture.CameraBioBinding
import io.unico.sdk.capture.CameraBioDependency
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.DependencyLocator
import io.unico.sdk.capture.InjectionDependency
import io.unico.sdk.capture.LoaderDependencies
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.SdkInjections

import java.lang.reflect.Method

import kotlin.NotImplementedError

object SdkInjectionsFactory : () -> SdkInjections {
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * XORed with a fixed constant before it seeds SymbolPermutation, and passed raw to the
     * per-char step in decryptName.
     */
    private var cipherKey = 0L
    private var cipherTick = 0
    private var cipherTock = 0
    private var invokeTick = 0
    private var invokeTock = 0

    /**
     * initNameTable runs first so nameTable is ready before decodeBytes can read it.
     */
    init {
        initNameTable()
        cipherTick = 0
        cipherTock = 1
        invokeTick = 0
        invokeTock = 1
        initCipherKey()
        invokeTock = (invokeTick + 3) % 128
    }

    /**
     * invokeTick starts at 0, and 75 and 109 are both odd, so step and invokeTick stay even on
     * every call and the result is returned. For example, the first call gives invokeTock 75, step
     * 184 and invokeTick 56. createInjections runs before this check, so its errors propagate
     * first.
     */
    override operator fun invoke(): SdkInjections {
        invokeTock = (invokeTick + 75) % 128
        val result = createInjections()
        val step = invokeTock + 109
        invokeTick = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * The suffix is decoded before the lookups, even when every dependency resolves. Color.argb(0,
     * 0, 0, 0) is 0, so the shift is 0.
     */
    fun createInjections(): SdkInjections {
        val alpha = Color.argb(0, 0, 0, 0)
        val decrypted = arrayOfNulls<Any>(1)
        decryptName("",
            alpha, decrypted)
        val suffix = (decrypted[0] as String).intern()
        // Lookups run in this order, and the first missing type throws before the later ones are
        // tried.
        val loaderDependencies = DependencyLocator.resolve(LoaderDependencies::class)
            ?: throw NotImplementedError(LoaderDependencies::class.simpleName + suffix)
        val cameraBio = DependencyLocator.resolve(CameraBioDependency::class)
            ?: throw NotImplementedError(CameraBioDependency::class.simpleName + suffix)
        // The binding and the adapter each wrap the instance returned by their own lookup.
        val cameraBioBinding = CameraBioBinding(cameraBio as CameraBioDependency)
        val cameraBioAgain = DependencyLocator.resolve(CameraBioDependency::class)
            ?: throw NotImplementedError(CameraBioDependency::class.simpleName + suffix)
        val cameraBioAdapter = CameraBioAdapter(cameraBioAgain as CameraBioDependency)
        val auxiliary = DependencyLocator.resolve(AuxiliaryDependency::class)
            ?: throw NotImplementedError(AuxiliaryDependency::class.simpleName + suffix)
        val injection = DependencyLocator.resolve(InjectionDependency::class)
            ?: throw NotImplementedError(InjectionDependency::class.simpleName + suffix)
        return SdkInjections(
            loaderDependencies as LoaderDependencies,
            cameraBioBinding,
            cameraBioAdapter,
            auxiliary as AuxiliaryDependency,
            injection as InjectionDependency,
        )
    }

    // Decodes text into out[0]; the per-char steps are looked up reflectively and cached in ReflectionCache.values
    private fun decryptName(text: String, shift: Int, out: Array<Any?>) {
        // decoded must hold at least four chars. Its first four chars act as a header: the loop
        // starts at 4, and the header is left out of the output.
        var step = cipherTick + 59
        cipherTock = step % 128
        val chars = text.toCharArray()
        val buffer = CipherState()
        val decoded = SymbolPermutation.permute(cipherKey xor 0x20cfb2083ae7f17cL, chars, shift)
        buffer.position = 4
        while (true) {
            val position = buffer.position
            if (position >= decoded.size) {
                out[0] = String(decoded, 4, decoded.size - 4)
                return
            }
            step = cipherTick + 13
            cipherTock = step % 128
            val offset = position - 4
            buffer.offset = offset
            // Each char is XORed with a header char chosen by position modulo 4; position 5, for
            // example, pairs with decoded[1]. The header is never rewritten, so every pass mixes
            // against the header as permuted.
            val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
            val distance = offset.toLong()
            val key = cipherKey
            val values = try {
                ReflectionCache.values
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val replaced = try {
                var method = values[-1163533244]
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val type = ReflectionCache.loadClass(
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 1975,
                        KeyEvent.getModifierMetaStateMask().toByte() + 36,
                        ((ViewConfiguration.getFadingEdgeLength() shr 16) + 58425).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero, minusOne.toInt(), (-minusOne).toByte(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = type.getMethod(name[0] as String, longType, longType, longType)
                    values[-1163533244] = method
                }
                (method as Method).invoke(null, mixed, distance, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decoded[position] = replaced
            try {
                var method = values[-831259137]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val type = ReflectionCache.loadClass(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1259,
                        (ViewConfiguration.getTapTimeout() shr 16) + 44,
                        (29063 - (android.os.Process.myPid() shr 22)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero, minusOne.toInt(), (minusOne + 1).toByte(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-831259137] = method
                }
                (method as Method).invoke(null, buffer, buffer)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            step = cipherTock + 13
            cipherTick = step % 128
        }
    }

    /**
     * The key decryptName feeds to SymbolPermutation and to the per-char step; init sets it.
     */
    private fun initCipherKey() {
        cipherKey = -4702667835533301640L
    }

    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 45
    }

    // Builds a reflective method name from nameTable into out[0]
    private fun decodeBytes(count: Byte, offset: Int, base: Byte, out: Array<Any?>) {
        // size is 1 - count * 3, so only count 0 or below gives a usable size; count -2, for
        // example, gives 7 bytes. value starts at base * 4 + 102.
        var position = offset + 4
        var value = base * 4 + 102
        val size = 1 - count * 3
        val table = nameTable
        val bytes = ByteArray(size)
        val last = size - 1
        // When the table is present, each byte after the first is the previous value plus
        // table[position], with position advancing by one per byte from offset + 4.
        if (table == null) {
            value = last + position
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
            value = table!![position] + value
        }
    }
}
