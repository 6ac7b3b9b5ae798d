package com.privora.acessobio_android.services.dto

import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.SymbolPermutation
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method

data class ErrorBio(val code: Int, val description:String){
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decryptText("", 1 - View.MeasureSpec.getMode(0), prefix)
        val separator = arrayOfNulls<Any>(1)
        decryptText("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1, separator)
        val result = "${(prefix[0] as String).intern()}${code}${(separator[0] as String).intern()}${description}${""}"
        stateA = (stateB + 33) % 128
        return result
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            stateA = (stateB + 37) % 128
            return true
        }
        if (other !is ErrorBio)
            return false
        if (code != other.code)
            return false
        if (description != other.description) {
            stateB = (stateA + 59) % 128
            return false
        }

        return true
    }
    override fun hashCode(): Int {
        val i = stateB + 87
        stateA = i % 128
        val result = if (i % 2 != 0) {
            code * 37 shl description.hashCode()
        } else {
            code * 31 + description.hashCode()
        }
        return result
    }
    companion object {

        private var seed: Long = 8257752571531432915L

        // Decodes an encrypted string; each character is transformed through methods looked up reflectively and cached.
        private fun decryptText(x: String, y: Int, z: Array<Any?>) {
            val u = x.toCharArray()
            val j = CipherState()
            val k = SymbolPermutation.permute(seed xor 0x20cfb2083ae7f17cL, u, y)
            j.position = 4
            while (true) {
                val index = j.position
                if (index >= k.size)
                    break
                rotatingIndexB = (rotatingIndexA + 125) % 128
                val n = index - 4
                j.step = n
                val mixed = (k[index % 4].toInt() xor k[index].toInt()).toLong()
                val key = seed
                try {
                    val cache = ReflectionCache.values
                    var charMethod = cache[-1163533244]
                    if (charMethod == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 1976,
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 36,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 58425).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        charMethod = owner.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache[-1163533244] = charMethod
                    }
                    k[index] = (charMethod as Method).invoke(null, mixed, n.toLong(), key) as Char

                    var stepMethod = cache[-831259137]
                    if (stepMethod == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1259,
                            44 - TextUtils.getCapsMode("", 0, 0),
                            (29063 - TextUtils.indexOf("", "", 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 1, 0, name)
                        stepMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-831259137] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, j, j)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                rotatingIndexA = (rotatingIndexB + 5) % 128
            }
            z[0] = String(k, 4, k.size - 4)
        }

        // Builds a short name from encodedBytes, starting at a base value and adding successive bytes.
        private fun decodeBytes(x: Byte, y: Short, z: Int, arr: Array<Any?>
        ) {
            val b = 1 - x * 4
            var n = 4 - z * 4
            var k = 106 - y * 4
            val data =
                encodedBytes
            val a = ByteArray(b)
            val last = b - 1
            var m: Int
            if (data == null) {
                k += n
                n++
                m = 0
            } else {
                m = 0
            }
            while (true) {
                a[m] = k.toByte()

                if (m == last) {
                    arr[0] = String(a, Charsets.ISO_8859_1)
                    return
                }

                k += data!![n]
                n++
                m++
            }
        }

        private var encodedBytes: ByteArray? = null

        private var keyMask = 0

        private var rotatingIndexA = 0

        private var rotatingIndexB = 0

        private var stateA = 0

        private var stateB = 1

        init {
            encodedBytes = byteArrayOf()
            keyMask = 253
            rotatingIndexB = 0
            rotatingIndexA = 1
            stateA = 0
            stateB = 1
        }
    }

}
