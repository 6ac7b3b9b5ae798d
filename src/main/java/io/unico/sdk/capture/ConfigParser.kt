/*
 * Fetches a configuration document from ConfigDataSource, maps it with Gson to the caller's Type
 * and wraps the outcome in ConfigResult, turning any exception into a Failed result. The failure
 * message, like IDENTIFIER, comes from decode, which rebuilds text from encodedChars by passing
 * each char through static methods found by reflection and cached in ReflectionCache.values, with
 * decodeName supplying their names. The companion init fills the name and char tables before its
 * first decode, and decode and decodeName rely on that order.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Classe responsável por obter e converter os dados do arquivo de configuração.
 * */
class ConfigParser(private val source: ConfigDataSource) {

    /**
     * Função que obtém o arquivo de configuração e o converte para o tipo informado.
     *
     * @param request requisição parametrizada
     * @param type Inspecionar [Type]
     * @param provider Inspecionar [ConfigProvider]
     *
     * @return [ConfigResult]
     * */
    fun <T> parse(request: ConfigFileRequest, type: Type, provider: ConfigProvider): ConfigResult<T> {
        // Endpoint lookup, the source call and Gson mapping share one try, so a failure in any of
        // them, including malformed JSON, ends as ConfigResult.Failed instead of propagating.
        val result: ConfigResult<T> = try {
            val endpoint = request.config().endpoint()
            val config = this.source.execute(RequestParams(endpoint, provider = provider))
            // The cast to T is unchecked, so a type mismatch surfaces only where the value is
            // used.
            val model: T = Gson().fromJson(config, type)
            ConfigResult.Success(model)
        } catch (exception: Exception) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // The sign of the elapsed time picks 1, 0 or -1 to subtract, so a positive reading
            // gives key 56222.
            val key = (56223 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
            val offset = ViewConfiguration.getEdgeSlop() shr 16
            val length = TextUtils.getOffsetAfter("", 0) + 24
            val decoded = arrayOfNulls<Any>(1)
            decode(key, offset, length, decoded)
            val message = (decoded[0] as String).intern()
            // Returning from inside the catch skips the counter update below, so only successful
            // parses reach it.
            return ConfigResult.Failed(ConfigError(message))
        }
        val step = parseStepNext + 91
        parseStep = step % 128
        return result
    }

    companion object {

        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        private var decodeSeed: Long = 0L
        /**
         * Source chars for decode; lateinit, so a decode before initDecodeTable throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var encodedChars: CharArray
        private var decodeStep: Int = 0
        private var decodeStepNext: Int = 0
        private var parseStepNext: Int = 0
        private var parseStep: Int = 0

        /**
         * Assigned once in the companion init from decode, so it is set whenever the class has
         * been initialized.
         */
        lateinit var IDENTIFIER: String

        /**
         * Both tables must be set before decode runs here, since decode reads encodedChars and its
         * method lookups call decodeName.
         */
        init {
            initNameTable()
            decodeStep = 0
            decodeStepNext = 1
            parseStepNext = 0
            parseStep = 1
            initDecodeTable()
            val key = (TextUtils.getOffsetBefore("", 0) + 56222).toChar()
            val offset = View.resolveSizeAndState(0, 0, 0)
            val uptimeMillis = SystemClock.uptimeMillis()
            val length = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 23
            val decoded = arrayOfNulls<Any>(1)
            decode(key, offset, length, decoded)
            IDENTIFIER = (decoded[0] as String).intern()
            val step = parseStep + 79
            parseStepNext = step % 128
        }

        /**
         * Decodifica um texto da tabela interna; cada etapa usa métodos obtidos por reflexão
         * e guardados em cache.
         * */
        private fun decode(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // cursor.index drives both loops; the only code inside them that can change it is the
            // third cached method, which receives cursor as both arguments, so the loops end only
            // if that method moves it forward.
            val cursor = CipherState()
            val codes = LongArray(length)
            cursor.index = 0
            var step = decodeStep + 33
            decodeStepNext = step % 128
            while (cursor.index < length) {
                val index = cursor.index
                // Requires offset + length to fit within encodedChars, otherwise this read throws
                // ArrayIndexOutOfBoundsException.
                val code = encodedChars[offset + index]
                val methods = ReflectionCache.values
                val mixed = try {
                    // Each Method is looked up once per cache key: the class comes from
                    // ReflectionCache.loadClass, the name from decodeName, and the result is
                    // stored for later chars. Invoking with a null receiver requires a static
                    // method.
                    var method = methods[-885876667]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0) + 377,
                                36 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (31242 - TextUtils.getOffsetBefore("", 0)).toChar()) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toShort(), (second + 1).toByte().toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-885876667] = method
                    }
                    (method as Method).invoke(null, code.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps errors in InvocationTargetException; rethrowing its
                    // cause surfaces the underlying exception, or the throwable itself when it has
                    // no cause.
                    throw e.cause ?: e
                }
                // The second step receives the first result together with the char's position,
                // decodeSeed and the key code.
                val position = cursor.index.toLong()
                val seed = decodeSeed
                val value = try {
                    var method = methods[1900452394]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(112 - AndroidCharacter.getMirror('0').code,
                                TextUtils.getTrimmedLength("") + 39,
                                ExpandableListView.getPackedPositionGroup(0L).toChar()) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        methods[1900452394] = method
                    }
                    (method as Method).invoke(null, mixed, position, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                codes[index] = value
                try {
                    var method = methods[-895814892]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass((ViewConfiguration.getScrollBarSize() shr 8) + 640,
                                93 - AndroidCharacter.getMirror('0').code,
                                (12841 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toShort(), second.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-895814892] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                step = decodeStep + 107
                decodeStepNext = step % 128
            }
            // Second pass narrows each long to a char by keeping its low 16 bits; for example
            // 0x10041 becomes 0x0041.
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                step = decodeStep + 17
                decodeStepNext = step % 128
                val index = cursor.index
                chars[index] = codes[index].toInt().toChar()
                try {
                    val methods = ReflectionCache.values
                    var method = methods[-895814892]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(640 - TextUtils.indexOf("", "", 0, 0),
                                45 - View.MeasureSpec.getSize(0),
                                (KeyEvent.getDeadChar(0, 0) + 12841).toChar()) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toShort(), second.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-895814892] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars)
        }

        private fun initDecodeTable() {
            encodedChars = charArrayOf()
            decodeSeed = 7396194885646979941L
        }

        /**
         * Decodifica o nome de um método a partir da tabela de bytes.
         * */
        private fun decodeName(b: Byte, s: Short, s1: Short, out: Array<Any?>) {
            // Builds a name of 1 - s * 4 bytes: the first byte is the start value and each later
            // byte is the previous value minus the next nameBytes entry, read from index b + 5
            // onward. Every call in decode passes s = 0, so size is 1 and the loop returns before
            // reading nameBytes.
            var index = b + 4
            val size = 1 - s * 4
            var value = 104 - s1 * 6
            val source = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (source == null) {
                value = -index + value
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to a char
                    // in 0..255, so byte -1 becomes 0xFF.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                position++
                value = -source!![index] + value
            }
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 121
        }

    }
}
