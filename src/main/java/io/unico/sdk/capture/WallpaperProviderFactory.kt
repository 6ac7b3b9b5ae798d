package io.unico.sdk.capture

import android.graphics.Color
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class WallpaperProviderFactory private constructor() :
    Lambda<setStorageItemEncryptionComponent>(0), Function0<setStorageItemEncryptionComponent> {

    override fun invoke(): setStorageItemEncryptionComponent {
        val counter = stateStep + 77
        stateIndex = counter % 128
        val parity = counter % 2
        val component = createComponent()
        val nextCounter = stateStep + 13
        stateIndex = nextCounter % 128
        if ((if (nextCounter % 2 != 0) 2 else 98) != 2) {
            return component
        }
        throw NullPointerException()
    }

    fun createComponent(): setStorageItemEncryptionComponent {
        val dependency = ServiceLocator.resolve(StorageItemEncryptionDelegate::class)
        if (dependency != null) {
            val delegate = dependency as StorageItemEncryptionDelegate
            return StorageItemEncryptionComponentImpl(delegate)
        }
        val simpleName = StorageItemEncryptionDelegate::class.simpleName
        val params = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        decodeString(null, params, true, out)
        val message = simpleName + (out[0] as String).intern()
        throw NotImplementedError(message)
    }

    // Rebuilds an obfuscated string from the character table; params hold offset, length, delta and rotation.
    private fun decodeString(encoded: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
        var bytes: ByteArray? = null
        if (encoded != null) {
            val counter = stateB + 123
            stateA = counter % 128
            val parity = counter % 2
            bytes = encoded.toByteArray(charset("ISO-8859-1"))
        }

        val cursor = CipherState()

        val offset = params[0]
        val length = params[1]
        val delta = params[2]
        val rotation = params[3]

        var table = charTable

        if ((if (table != null) 91 else 74) != 74) {
            val source = table!!
            val size = source.size
            val decoded = CharArray(size)
            for (index in 0 until size) {
                val c = source[index]
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    val values = ReflectionCache.values
                    var method = values.get(183929420)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1048,
                            60 - Color.green(0),
                            (KeyEvent.normalizeMetaState(0) + 7349).toChar()
                        ) as Class<*>
                        val base: Byte = 0
                        val baseCopy: Byte = base
                        val name = arrayOfNulls<Any>(1)
                        decodeKeyString(base, baseCopy.toShort(), baseCopy.toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values.put(183929420, method)
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = charValue
            }
            table = decoded
        }

        var chars = CharArray(length)
        System.arraycopy(table, offset, chars, 0, length)

        if (bytes != null) {
            val result = CharArray(length)
            cursor.position = 0
            var previous = '\u0000'
            while (true) {
                val position = cursor.position
                if ((if (position < length) 85 else 54) == 54) {
                    chars = result
                    break
                }
                val counter = stateB + 97
                stateA = counter % 128
                if (if (counter % 2 != 0) bytes[position] == 1.toByte()
                    else (if (bytes[position] == 1.toByte()) 1 else 0) != 0
                ) {
                    val current = chars[position]
                    val charValue: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val values = ReflectionCache.values
                        var method = values.get(-1886657437)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                963 - (android.os.Process.myPid() shr 22),
                                KeyEvent.normalizeMetaState(0) + 43,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            ) as Class<*>
                            val base: Byte = 1
                            val baseCopy = (base - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyString(base, baseCopy.toShort(), baseCopy.toInt(), name)
                            val methodName = name[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(2)
                            parameterTypes[0] = Int::class.javaPrimitiveType
                            parameterTypes[1] = parameterTypes[0]
                            method = cls.getMethod(methodName, *parameterTypes)
                            values.put(-1886657437, method)
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[position] = charValue
                } else {
                    val current = chars[position]
                    val charValue: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val values = ReflectionCache.values
                        var method = values.get(1583391445)
                        if (method == null) {
                            val classOffset = 2970 - Color.argb(0, 0, 0, 0)
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                classOffset,
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 43,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                            ) as Class<*>
                            val base: Byte = 2
                            val baseCopy = (base - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyString(base, baseCopy.toShort(), baseCopy.toInt(), name)
                            val methodName = name[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(2)
                            parameterTypes[0] = Int::class.javaPrimitiveType
                            parameterTypes[1] = parameterTypes[0]
                            method = cls.getMethod(methodName, *parameterTypes)
                            values.put(1583391445, method)
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[position] = charValue
                }
                previous = result[cursor.position]
                // Advances the cursor through a reflectively loaded helper
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val values = ReflectionCache.values
                    var method = values.get(-1833498568)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 141,
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 34,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        values.put(-1833498568, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Rotation of the extracted characters
        if ((if (rotation > 0) 1 else 0) == 1) {
            val counter = stateB + 29
            stateA = counter % 128
            if (counter % 2 != 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 1, copy, 0, length)
                System.arraycopy(copy, 1, chars, length % rotation, rotation)
                System.arraycopy(copy, rotation, chars, 1, length - rotation)
            } else {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val tail = length - rotation
                System.arraycopy(copy, 0, chars, tail, rotation)
                System.arraycopy(copy, rotation, chars, 0, tail)
            }
        }

        if (reverse) {
            val reversedC = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                reversedC[cursor.position] = chars[length - cursor.position - 1]
                cursor.position = cursor.position + 1
            }
            chars = reversedC
        }

        if (delta > 0) {
            val counter = stateA + 7
            stateB = counter % 128
            var position = if ((if (counter % 2 == 0) 1 else 0) != 0) 1 else 0
            while (true) {
                cursor.position = position
                position = cursor.position
                if (position >= length) {
                    break
                }
                chars[position] = (chars[position].code - params[2]).toChar()
                position++
            }
        }

        out[0] = String(chars)
    }


    companion object {

        private var stateIndex = 0

        private var stateStep = 1
        private var stateA = 0
        private var stateB = 1

        private var keyOffset = 0

        private var keyBytes: ByteArray? = null

        private var charTable: CharArray? = null

        val INSTANCE: WallpaperProviderFactory

        private fun initCharTable() {
            charTable = charArrayOf()
        }

        init {
            initKeys()
            initCharTable()
            INSTANCE = WallpaperProviderFactory()
            val counter = stateStep + 91
            stateIndex = counter % 128
            val parity = counter % 2
        }

        // Rebuilds a reflective method name from the key bytes
        private fun decodeKeyString(base: Byte, length: Short, offset: Int, out: Array<Any?>) {
            val source = keyBytes
            var position = 4 - offset * 3
            val size = length * 3 + 1
            var value = 110 - base
            val decoded = ByteArray(size)
            var written: Int
            if (source == null) {
                value = position + size
                written = 0
                position++
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                decoded[written] = value.toByte()
                if (next == size) {
                    out[0] = java.lang.String(decoded, 0).toString()
                    return
                }
                value += source!![position]
                written = next
                position++
            }
        }

        @JvmStatic
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 224
        }
    }
}
