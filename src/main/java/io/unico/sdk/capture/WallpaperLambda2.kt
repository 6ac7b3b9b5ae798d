/*
 * Supplies a setWallpaper value as a zero-argument function: invoke calls wallpaper, which
 * resolves a peekWallpaper from ServiceLocator and converts it with updateServiceGroup. When
 * resolution yields null, wallpaper joins the class's simple name with text from decryptString and
 * throws NotImplementedError. decryptString drives a CipherState through four static methods; it
 * finds them by reflection, caches them in ReflectionCache.values, takes their names from
 * decodeString, and mixes the keys set by init into every output char. init must therefore run
 * before any decryption.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import io.unico.sdk.capture.CipherState as getIp

import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal object WallpaperLambda2 : Lambda<Any>(0), Function0<Any> {
    /**
     * init leaves stateB at 93, and each invoke keeps it odd; that parity decides which branch
     * invoke takes.
     */
    private var stateA: Int = 0

    private var stateB: Int = 0

    private var counterA: Int = 0

    private var counterB: Int = 0

    private var keyMask: Int = 0

    /**
     * decryptString XORs each of these three keys with the same 64-bit mask before mixing them in.
     */
    private var longKey: Long = 0L

    private var intKey: Int = 0

    private var charKey: Char = '\u0000'

    private var encodedBytes: ByteArray? = null

    override fun invoke(): Any {
        // stateB is odd on entry, so stateB+111 is even and the else branch runs; stateA then
        // comes out even, stateA+103 is odd, and stateB is odd again. For example, 93 gives stateA
        // 76 and stateB 51.
        stateA = (stateB + 111) % 128
        return if ((stateB + 111) % 2 != 0) {
            wallpaper()
            throw NullPointerException()
        } else {
            wallpaper().also {
                stateB = (stateA + 103) % 128
                if ((stateA + 103) % 2 == 0) {
                    89 / 0
                }
            }
        }
    }

    /**
     * This runs after the property initializers, so the values assigned here are the ones
     * decryptString reads.
     */
    init {
        WallpaperLambda2.initKeys()
        WallpaperLambda2.counterA = 0
        WallpaperLambda2.counterB = 1
        WallpaperLambda2.stateA = 0
        WallpaperLambda2.stateB = 1
        initLongs()
        WallpaperLambda2.stateB = (WallpaperLambda2.stateA + 93) % 128
    }

    private fun initLongs() {
        longKey = 6839738066101246680L
        intKey = 1521392344
        charKey = '\u6929'
    }

    private fun decodeString(
        offset: Short,
        length: Byte,
        i3: Short,
        os: Array<Any?>
    ) {
        // The output has i3*2+1 bytes, and each later byte is the previous one minus bb[pos],
        // starting at pos 4 - length*4. Every caller passes i3 = 0, so one byte is written and the
        // loop ends before bb is read.
        var pos = 4 - length * 4
        val bb = encodedBytes
        var value = 120 - offset
        val wrk = ByteArray(i3 * 2 + 1)
        var i = 0
        val i2 = wrk.size - 1
        if (bb == null) {
            pos++
            value -= i2
        }
        while (true) {
            wrk[i] = value.toByte()
            if (i == i2) {
                break
            }
            ++i
            value -= bb!![pos]
            ++pos
        }
        // each byte becomes one char with a zero high byte
        os[0] = String(CharArray(wrk.size) { (wrk[it].toInt() and 0xff).toChar() })
    }

    private fun initKeys() {
        // keyMask feeds the name lookups in decryptString, where 223 and 7 gives 7 and 223 and 2
        // gives 2.
        encodedBytes = ByteArray(0)
        keyMask = 223
    }

    private fun decryptString(
        i: Int,
        c: Char,
        s: String,
        str: String,
        p1p: String,
        os: Array<Any?>
    ) {
        // The code works on copies of p1p and s: the first p1p char is XORed with c and the third
        // s char is raised by i. So p1p needs at least four chars (it is read at index % 4) and s
        // needs at least three. One output char is produced for each char of str.
        val probablyPassword = p1p.toCharArray()
        val probablySalt = str.toCharArray()
        val cipherText = s.toCharArray()
        val rc4 = getIp()
        val passwordWrk = CharArray(probablyPassword.size)
        val cipherTextWrk = CharArray(cipherText.size)
        System.arraycopy(probablyPassword, 0, passwordWrk, 0, probablyPassword.size)
        System.arraycopy(cipherText, 0, cipherTextWrk, 0, cipherText.size)
        passwordWrk[0] = (passwordWrk[0].code xor c.code).toChar()
        cipherTextWrk[2] = cipherTextWrk[2] + i
        val resultPt = CharArray(probablySalt.size)
        rc4.index = 0
        counterB = (counterA + 93) % 128
        while (rc4.index < probablySalt.size) {
            counterA = (counterB + 97) % 128
            var i1 = 0
            var i2 = 0
            try {
                // The first two methods take the CipherState and return i1 and i2, which are used
                // as indexes into the working copies of s and p1p.
                var method = ReflectionCache.values[-1733323225]
                if (method == null) {
                    val c2 = ReflectionCache.loadClass(
                        1767 - (android.os.Process.myTid() shr 22),
                        KeyEvent.getModifierMetaStateMask().toByte() + 53,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                    ) as Class<*>
                    val b = (keyMask and 7).toByte()
                    val b1 = 0.toByte()
                    val cp = arrayOfNulls<Any>(1)
                    decodeString(b.toShort(), b1, b1.toShort(), cp)
                    method = c2.getMethod(cp[0] as String, Any::class.java)
                    ReflectionCache.values[-1733323225] = method
                }
                i1 = (method as Method).invoke(null, rc4) as Int
                method = ReflectionCache.values[351683580]
                if (method == null) {
                    val c2 = ReflectionCache.loadClass(
                        1976 - (android.os.Process.myPid() shr 22),
                        35 - View.MeasureSpec.getSize(0),
                        (58425 - TextUtils.getOffsetBefore("", 0)).toChar()
                    ) as Class<*>
                    val b = (keyMask and 2).toByte()
                    val b1 = (b - 2).toByte()
                    val cp = arrayOfNulls<Any>(1)
                    decodeString(b.toShort(), b1, b1.toShort(), cp)
                    method = c2.getMethod(cp[0] as String, Any::class.java)
                    ReflectionCache.values[351683580] = method
                }
                i2 = (method as Method).invoke(null, rc4) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The p1p char at index % 4 is scaled by 32718 before the third call, so index 5 reads
            // p1p[1].
            val l2 = passwordWrk[rc4.index % 4].code * 32718
            val c2 = cipherTextWrk[i1]
            try {
                var method = ReflectionCache.values[1203819248]
                if (method == null) {
                    val c3 = ReflectionCache.loadClass(
                        Color.rgb(0, 0, 0) + 16778942,
                        41 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (27416 - View.resolveSizeAndState(0, 0, 0)).toChar()
                    ) as Class<*>
                    val b = 0.toByte()
                    val b1 = b
                    val cp = arrayOfNulls<Any>(1)
                    decodeString(b.toShort(), b1, b1.toShort(), cp)
                    val clazzArray = arrayOf<Class<*>>(
                        Any::class.java, Int::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!
                    )
                    method = c3.getMethod(cp[0] as String, *clazzArray)
                    ReflectionCache.values[1203819248] = method
                }
                (method as Method).invoke(null, rc4, l2, c2.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val l1 = passwordWrk[i2].code * 32718
            val passwordChar = cipherTextWrk[i1]
            // The fourth method maps the scaled p1p char at i2 together with the s char at i1 to a
            // char, which is stored back into the s copy at i2; the p1p copy at i2 then takes
            // rc4.current.
            val encChar = try {
                var method = ReflectionCache.values[-439014654]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val c3 = ReflectionCache.loadClass(
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 175,
                        36 - Drawable.resolveOpacity(0, 0),
                        (Color.rgb(0, 0, 0) + 16777216).toChar()
                    ) as Class<*>
                    method = c3.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.values[-439014654] = method
                }
                (method as Method).invoke(null, l1, passwordChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            cipherTextWrk[i2] = encChar
            passwordWrk[i2] = rc4.current
            val index = rc4.index
            val chInt = passwordWrk[i2].code
            // The output char is the XOR of the updated p1p char, the str char at the same index
            // and the three masked keys. The intKey and charKey parts are first cut to Int and
            // Char, and the whole value is then cut to a char.
            resultPt[index] = (chInt.toLong() xor
                    probablySalt[index].code.toLong() xor
                    (longKey xor 0x5eeba1885aae9ad8L) xor
                    (intKey.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor
                    (charKey.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            // Each pass writes resultPt at the current index and then steps it forward by one.
            rc4.index = index + 1
        }
        os[0] = String(resultPt)
    }

    fun wallpaper(): io.unico.sdk.capture.setWallpaper {
        val type = ServiceLocator.resolve(
            Reflection.getOrCreateKotlinClass(peekWallpaper::class.java)
        )
        // A resolved instance goes straight to updateServiceGroup; null falls through to the error
        // path, which always throws.
        if (type != null) return updateServiceGroup(type as peekWallpaper)
        val simpleName = Reflection.getOrCreateKotlinClass(peekWallpaper::class.java).simpleName
        // Thread ids below 4194304 shift to 0, and this value is what gets added to the third s
        // char.
        val i = android.os.Process.myTid() shr 22
        val c = (Drawable.resolveOpacity(0, 0) + 17649).toChar()
        val os = arrayOfNulls<Any>(1)
        decryptString(i, c, "\u0000\u0000\u0000\u0000", "", "", os)
        throw NotImplementedError(simpleName + (os[0] as String).intern())
    }
}
