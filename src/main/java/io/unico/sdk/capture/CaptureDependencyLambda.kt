/*
 * Resolves the registered CaptureDependencyImpl from ServiceLocator when invoked; when none is
 * registered it throws NotImplementedError, and the message ends with a suffix from decrypt.
 * decrypt first maps every char of byteToCharTransform through a reflected helper and gets a
 * session key by applying another helper to appSecret. It then reads one source backwards and
 * turns each element into a table char minus that key. The flags writeFormatLength and
 * writeFormatZone choose the source, and base64DecodeKey builds the helpers' method names from
 * firstSerialKey. init sets all tables and flags once, when the object is first used, and the
 * reflected methods are cached in ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Lambda que obtém do [ServiceLocator] a implementação registrada de [CaptureDependencyImpl].
 */
internal object CaptureDependencyLambda : () -> CaptureDependency {

    private var firstSerialKey: ByteArray? = null
    private var firstSerialSeed = 0

    private var byteToCharTransform: CharArray? = null
    private var appSecret = 0
    private var writeFormatZone = false
    private var writeFormatLength = false

    /**
     * Both setters finish before any invoke, because object initialization completes before its
     * first use.
     */
    init {
        initSerialKey()
        unInitialize()
    }

    private fun initSerialKey() {
        firstSerialKey = ByteArray(0)
        firstSerialSeed = 89
    }

    private fun unInitialize() {
        byteToCharTransform = CharArray(0)
        appSecret = 91495660
        writeFormatZone = true
        writeFormatLength = true
    }

    override fun invoke() =
        resolveListener()

    /**
     * Retorna a instância registrada ou lança [NotImplementedError] quando não há registro.
     */
    fun resolveListener(): CaptureDependency {
        val instance = ServiceLocator.resolve(CaptureDependencyImpl::class)
        if (instance == null) {
            val message = arrayOfNulls<Any>(1)
            // Only the bytes argument is given, and init leaves both flags true, so decrypt takes
            // its bytes path; message[0] receives the text.
            decrypt(127 - (ViewConfiguration.getScrollBarSize() shr 8), null, null, "", message)
            throw NotImplementedError("${CaptureDependencyImpl::class.simpleName}${message[0] as String}")
        }
        return instance as CaptureDependencyImpl
    }

    /**
     * Decifra uma string ofuscada usando a tabela de caracteres (byteToCharTransform) e uma chave de sessão
     * obtida via reflexão. A fonte é escolhida pelas flags: [bytes], [cipher] ou [indices].
     *
     * @param r Deslocamento aplicado ao índice na tabela de caracteres
     * @param cipher Caracteres cifrados
     * @param indices Índices cifrados
     * @param bytes Texto cifrado convertido em bytes
     * @param result Recebe a string decifrada na posição 0
     */
    private fun decrypt(r: Int, cipher: String?, indices: IntArray?, bytes: String?, result: Array<Any?>) {
        // Each source stays null when its argument is null; only the path the flags choose
        // dereferences one.
        val keyBytes = bytes?.toByteArray(charset(""))
        val cipherChars = cipher?.toCharArray()

        val cursor = CipherState()

        var decoded = byteToCharTransform
        if (decoded != null) {
            val transformed = CharArray(decoded.size)
            // Every table char is replaced by the reflected helper's result for its code, so the
            // lookups below read the transformed table, not the raw one.
            for (i in decoded.indices) {
                transformed[i] = try {
                    var method = ReflectionCache.values[-1704588320]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "") + 1347,
                            ExpandableListView.getPackedPositionType(0L) + 36,
                            (32642 - TextUtils.getCapsMode("", 0, 0)).toChar()
                        ) as Class<*>
                        val key = firstSerialKey!![0]
                        val name = arrayOfNulls<Any>(1)
                        // The name comes from the first firstSerialKey byte, used for all three
                        // seeds; the session-key lookup below passes that byte plus one as the
                        // value seed, which gives a different name.
                        base64DecodeKey(key.toInt(), key.toInt(), key.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.values[-1704588320] = method
                    }
                    (method as Method).invoke(null, decoded[i].code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            decoded = transformed
        }

        val secret = appSecret
        // The session key is one Int, computed once per call from appSecret and subtracted from
        // every decoded char.
        val sessionKey = try {
            var method = ReflectionCache.values[-1023055513]
            if (method == null) {
                val classId = 2295 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val minVolume = AudioTrack.getMinVolume()
                val type = ReflectionCache.loadClass(
                    classId,
                    42 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                    (40273 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
                ) as Class<*>
                val key = firstSerialKey!![0]
                val name = arrayOfNulls<Any>(1)
                base64DecodeKey(key.toInt(), key.toInt(), (key + 1).toByte().toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.values[-1023055513] = method
            }
            (method as Method).invoke(null, secret) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // When writeFormatLength is set, the bytes are used; otherwise, when writeFormatZone is
        // set, the chars are used; with both clear, the indices are used.
        if (!writeFormatLength) {
            if (!writeFormatZone) {
                // Decifra a partir dos índices, lidos do fim para o início
                cursor.length = indices!!.size
                val buffer = CharArray(cursor.length)
                cursor.position = 0
                // Unlike the other two paths, this loop moves the cursor itself.
                while (cursor.position < cursor.length) {
                    // Sources are read from the end: with three indices, position 0 reads
                    // indices[2] and position 2 reads indices[0], and r is subtracted before the
                    // table is indexed.
                    buffer[cursor.position] =
                        (decoded!![indices[cursor.length - 1 - cursor.position] - r].code - sessionKey).toChar()
                    cursor.position++
                }
                result[0] = String(buffer)
                return
            }

            // Decifra a partir dos caracteres; o cursor avança via reflexão
            cursor.length = cipherChars!!.size
            val buffer = CharArray(cursor.length)
            cursor.position = 0
            while (cursor.position < cursor.length) {
                val position = cursor.position
                // Here r is subtracted from the char code, while the bytes path adds r to a signed
                // byte instead.
                buffer[position] =
                    (decoded!![cipherChars[cursor.length - 1 - position].code - r].code - sessionKey).toChar()
                // Nothing else in the loop advances cursor.position, so progress depends on this
                // call, which takes the same cursor as both arguments.
                try {
                    var method = ReflectionCache.values[1172771494]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ReflectionCache.loadClass(
                            3175 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            TextUtils.lastIndexOf("", '0') + 53,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.values[1172771494] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(buffer)
            return
        }

        // Decifra a partir dos bytes; o cursor avança via reflexão
        cursor.length = keyBytes!!.size
        val buffer = CharArray(cursor.length)
        cursor.position = 0
        while (cursor.position < cursor.length) {
            val position = cursor.position
            // Bytes are signed, so a byte of -3 with an r of 10 indexes the table at 7.
            buffer[position] =
                (decoded!![keyBytes[cursor.length - 1 - position] + r].code - sessionKey).toChar()
            try {
                var method = ReflectionCache.values[1172771494]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (android.os.Process.myTid() shr 22) + 3176,
                        52 - View.MeasureSpec.getSize(0),
                        (TextUtils.indexOf("", '0') + 1).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.values[1172771494] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        result[0] = String(buffer)
    }

    /**
     * Gera o nome de um método a partir de [firstSerialKey].
     *
     * @param sizeSeed Define o tamanho do nome gerado
     * @param offsetSeed Define a posição inicial de leitura em [firstSerialKey]
     * @param valueSeed Define o valor do primeiro byte
     * @param result Recebe o nome gerado na posição 0
     */
    private fun base64DecodeKey(sizeSeed: Int, offsetSeed: Int, valueSeed: Int, result: Array<Any?>) {
        // Builds an ISO-8859-1 name of sizeSeed*4+1 bytes: the first byte is valueSeed*4+111, and
        // each later byte subtracts the next firstSerialKey byte, read from index 4-offsetSeed*2.
        // With sizeSeed 0 the name is one byte long and the key is never read.
        var value = valueSeed * 4 + 111
        val size = sizeSeed * 4 + 1
        val key = firstSerialKey
        var offset = 4 - offsetSeed * 2
        val buffer = ByteArray(size)
        val last = size - 1
        var i = 0
        // With no key, the first byte becomes the start offset minus the seeded value, and reading
        // would start one index later.
        if (key == null) {
            val next = offset + 1
            value = offset - value
            offset = next
        }
        while (true) {
            buffer[i] = value.toByte()
            if (i == last) {
                result[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            // Each step subtracts a signed key byte, so a key byte of -2 raises the next value by
            // 2.
            i++
            val b = key!![offset]
            offset++
            value -= b
        }
    }
}
