package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Builds a [SoundConfig] from the state provided by a [SoundSource].
 */
class SoundEffectStateMapper(
    private val source: SoundSource,
) : SoundStateMapper {

    override fun toConfig(): SoundConfig {
        val i = stateA + 35
        stateB = i % 0x80
        val s = source.state()
        val pitch = s.pitch()
        val channel = s.channel()
        val balance = s.balance()
        val track = s.track()
        val tone = s.tone()
        var videoUrl = SoundState.dispatch(arrayOf<Any?>(s), 1310016192, -1310016192, System.identityHashCode(s)) as String?
        if (i % 2 == 0) throw ArithmeticException("/ by zero")
        if (videoUrl == null) {
            val os = arrayOfNulls<Any>(1)
            decryptString(ViewConfiguration.getTapTimeout() shr 0x10, (ViewConfiguration.getLongPressTimeout() shr 0x10).toChar(), "", "", "", os)
            videoUrl = (os[0] as String).intern()
            stateA = (stateB + 81) % 0x80
        }
        val os = arrayOfNulls<Any>(1)
        decryptString(TextUtils.getTrimmedLength(""), (ViewConfiguration.getKeyRepeatDelay() shr 0x10).toChar(), "", "", "", os)
        val language = (os[0] as String).intern()
        return SoundConfig(language, videoUrl, tone, balance, pitch, null, track, channel, null, null)
    }

    companion object {
        private var keySeed = 0x000
        private var keyBytes: ByteArray? = null
        private var xorKeyLong = 0x0L
        private var xorKeyInt = 0x0
        private var xorKeyChar = '\u0000'
        private var scratchA = 0x00
        private var scratchB = 0x01
        private var stateA = 0x00
        private var stateB = 0x01

        lateinit var sessionKey: String

        init {
            initKeys(); initXorKeys()
            val os = arrayOfNulls<Any>(1)
            decryptString(ViewConfiguration.getEdgeSlop() shr 0x10, TextUtils.getOffsetBefore("", 0).toChar(), "", "", "", os)
            sessionKey = (os[0] as String).intern()
            stateA = (stateB + 17) % 0x80
        }

        // Decodes an obfuscated string and stores the result in os[0].
        private fun decryptString(i: Int, kk: Char, p0: String, p1: String, p2: String, os: Array<Any?>) {
            val aKey = run { scratchA = (scratchB + 0x27) % 0x80; p2.toCharArray() }
            val enc = run { scratchB = (scratchA + 0x37) % 0x80; p1.toCharArray().also { scratchA = (scratchB + 0x41) % 0x80 } }
            val pKey = p0.toCharArray()
            val ip = CipherState()
            val keyBuf = CharArray(aKey.size).also { System.arraycopy(aKey, 0x0, it, 0x0, aKey.size) }
            val pBuf = CharArray(pKey.size).also { System.arraycopy(pKey, 0x0, it, 0x0, pKey.size) }
            keyBuf[0x0] = (keyBuf[0x0].code xor kk.code).toChar()
            pBuf[0x2] = (pBuf[0x2].code + i).toChar()
            val output = CharArray(enc.size); ip.index = 0x0
            while (ip.index < output.size) {
                scratchA = (scratchB + 0x1) % 0x80
                try {
                    // Reflected helpers are looked up once and cached by key.
                    val idx = (ReflectionCache.values.getOrPut(-1733323225) {
                        val os2 = arrayOfNulls<Any>(1)
                        decodeAscii(7.toShort(), 0, 0, os2)
                        (ReflectionCache.loadClass((ViewConfiguration.getMinimumFlingVelocity() shr 0x10) + 1767, 52 - View.resolveSizeAndState(0, 0, 0), View.getDefaultSize(0, 0).toChar()) as Class<*>).getMethod(os2[0] as String, Any::class.java)
                    } as Method).invoke(null, ip) as Int
                    val pi = (ReflectionCache.values.getOrPut(351683580) {
                        val b = (keySeed and 7).toByte()
                        val b1 = (b - 2).toByte()
                        val os3 = arrayOfNulls<Any>(1)
                        decodeAscii(b.toShort(), b1.toInt(), b1.toInt(), os3)
                        (ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0) + 1977, (ViewConfiguration.getScrollBarFadeDuration() shr 0x10) + 35, (KeyEvent.normalizeMetaState(0) + 58425).toChar()) as Class<*>).getMethod(os3[0] as String, Any::class.java)
                    } as Method).invoke(null, ip) as Int
                    val key = keyBuf[ip.index % 0x4].code * 32718
                    val ch = pBuf[idx]
                    (ReflectionCache.values.getOrPut(1203819248) {
                        val os2 = arrayOfNulls<Any>(1)
                        decodeAscii(0.toShort(), 0, 0, os2)
                        (ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0) + 1727, 41 - (ViewConfiguration.getLongPressTimeout() shr 0x10), (TextUtils.indexOf("", '0') + 27417).toChar()) as Class<*>).getMethod(os2[0] as String, Any::class.java, Int::class.java, Int::class.java)
                    } as Method).invoke(null, ip, key, ch.code)
                    val key2 = keyBuf[pi].code * 32718
                    val ch2 = pBuf[idx]
                    val decCh = (ReflectionCache.values.getOrPut(-439014654) {
                        (ReflectionCache.loadClass(175 - (ViewConfiguration.getLongPressTimeout() shr 0x10), -16777180 - Color.rgb(0, 0, 0), (-1 - ImageFormat.getBitsPerPixel(0)).toChar()) as Class<*>).getMethod("", Int::class.java, Int::class.java)
                    } as Method).invoke(null, key2, ch2.code) as Char
                    pBuf[pi] = decCh
                    keyBuf[pi] = ip.value
                    val pos = ip.index
                    val l = (keyBuf[pi].code xor enc[pos].code).toLong() xor (xorKeyLong xor 0x5eeba1885aae9ad8L)
                    output[pos] = ((xorKeyInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor l xor (xorKeyChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
                    ip.index = pos + 0x1
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            os[0] = String(output)
        }

        private fun initXorKeys() { xorKeyLong = 1612526508331829940L; xorKeyInt = 1521392344; xorKeyChar = '\u9ad8' }

        private fun decodeAscii(sh: Short, n1: Int, n2: Int, os: Array<Any?>) {
            val len = 0x1 - n2 * 0x2; var pos = 0x4 - n1 * 0x4; var c = 0x78 - sh; var i = 0x0; val dst = ByteArray(len)
            val sb = keyBytes
            if (sb == null) c += pos++
            while (true) {
                dst[i++] = c.toByte()
                if (i == len) break
                c += sb!![pos++]
            }
            // Each byte becomes one char with a zero high byte.
            os[0] = String(CharArray(len) { (dst[it].toInt() and 0xff).toChar() })
        }

        private fun initKeys() { keyBytes = byteArrayOf(); keySeed = 0xaa }
    }
}
