/*
 * Supplies StyleableData on demand: invoke calls createStyleableData, which resolves an
 * AttributeMap from ServiceLocator and wraps it. If the map is missing, it throws
 * NotImplementedError with a suffix from decodeText. decodeText permutes the seed with
 * SymbolPermutation keyed by cipherKey, then rewrites each char from index 4 on through
 * reflectively loaded methods whose names come from decodeBytes and are cached in
 * ReflectionCache.values. The init block sets encodedBytes and cipherKey before any of this runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import org.jetbrains.annotations.NotNull
import io.unico.internal.SymbolPermutation

/**
 * A shared singleton whose fields serve every caller of invoke.
 */
internal object LazyStyleableData : Function0<Any> {
    private var cipherKey: Long = 0L
    private var encodedBytes: ByteArray? = null
    private var keyLength = 0

    private fun initCipherKey() {
        cipherKey = 6078562873170316432L
    }

    private fun initTables() {
        encodedBytes = byteArrayOf()
        keyLength = 140
    }

    init {
        initTables()
        initCipherKey()
    }

    // Builds a short string from a running byte difference; each byte maps to one char.
    private fun decodeBytes(startIndex: Byte, endIndex: Short, timestamp: Short, out: Array<Any?>) {
        val dataBytes = encodedBytes
        // Reading starts at startIndex + 5, because timeVar is incremented before each read.
        var timeVar = startIndex + 4
        // The output length is 1 - 2 * timestamp, so timestamp 0 gives a single byte and the loop
        // returns on its first pass.
        val bytesArray = ByteArray(1 - timestamp * 2)
        var bytesEndEnd = endIndex * 4 + 102
        val bytesArrayEnd = bytesArray.size - 1
        var count = 0
        if (dataBytes == null) {
            bytesEndEnd = timeVar - bytesEndEnd
        }
        while (true) {
            timeVar++
            bytesArray[count] = bytesEndEnd.toByte()
            if (count == bytesArrayEnd) {
                out[0] = String(bytesArray, Charsets.ISO_8859_1)
                return
            }
            // Each further byte is the previous value minus the next table byte.
            val next = dataBytes!![timeVar]
            count++
            bytesEndEnd -= next
        }
    }

    // Transforms every char after the first four reflectively; the first four chars serve as the key.
    private fun decodeText(seed: String, hashKey: Int, out: Array<Any?>) {
        val seedChars = seed.toCharArray()
        val obj = CipherState()
        // The permutation key is cipherKey xored with a fixed mask, and hashKey is passed through
        // unchanged.
        val array = SymbolPermutation.permute(cipherKey xor 0x20cfb2083ae7f17cL, seedChars, hashKey)
        obj.index = 4
        // obj.index is never incremented here. Progress depends on the second reflective call,
        // which receives obj.
        while (obj.index < array.size) {
            val position = obj.index
            obj.offset = position - 4
            val offset = obj.offset.toLong()
            // Each char is xored with one of the first four chars, chosen cyclically. At position
            // 6, it uses array[2] and the offset is 2.
            val longKey = (array[position].code xor array[position % 4].code).toLong()
            val byeBytes = cipherKey
            val invokeResult = try {
                val values = ReflectionCache.values
                var method = values.get(-1163533244)
                if (method == null) {
                    val decoderClass = ReflectionCache.loadClass(
                        1976 - Color.red(0),
                        35 - Color.red(0),
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 58425).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(-1, 1, 0, nameOut)
                    val longType = Long::class.javaPrimitiveType
                    method = decoderClass.getMethod(nameOut[0] as String, longType, longType, longType)
                    values.put(-1163533244, method)
                }
                (method as Method).invoke(null, longKey, offset, byeBytes) as Char
            } catch (throwable: Throwable) {
                // Reflection wraps errors thrown by the target, so the cause is rethrown when
                // present.
                val cause = throwable.cause
                if (cause != null) {
                    throw cause
                }
                throw throwable
            }
            array[position] = invokeResult
            try {
                val values = ReflectionCache.values
                var method = values.get(-831259137)
                if (method == null) {
                    val decoderClass = ReflectionCache.loadClass(
                        1259 - TextUtils.indexOf("", "", 0),
                        Gravity.getAbsoluteGravity(0, 0) + 44,
                        (29063 - View.combineMeasuredStates(0, 0)).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(-1, 0, 0, nameOut)
                    method = decoderClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    values.put(-831259137, method)
                }
                (method as Method).invoke(null, obj, obj)
            } catch (throwable: Throwable) {
                val cause = throwable.cause
                if (cause != null) {
                    throw cause
                }
                throw throwable
            }
        }
        // The first four chars serve only as the key and are left out of the result.
        out[0] = String(array, 4, array.size - 4)
    }

    @NotNull
    fun createStyleableData() : StyleableData {
        val getWindowId = ServiceLocator
        var getValueTmp = ServiceLocator.resolve(AttributeMap::class) as AttributeMap?
        if (getValueTmp != null) {
            return StyleableData(getValueTmp)
        } else {
            val simpleName = AttributeMap::class.simpleName
            // The jump tap timeout shifted right by 16 becomes the permutation argument.
            val hashKey = ViewConfiguration.getJumpTapTimeout() shr 16
            val out = arrayOfNulls<Any>(1)
            decodeText("", hashKey, out)
            // The message is the missing type's simple name followed by the decoded suffix.
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
    }

    override fun invoke() : Any {
        // The catch rethrows the same throwable, so callers see any failure from
        // createStyleableData unchanged.
        try {
            return createStyleableData()
        } catch (e: Throwable) {
            throw e
        }
    }
}
