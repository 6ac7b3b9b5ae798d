/*
 * Supplies a captured structure by fetching it from the injected StructureSource and converting it
 * with StructureMapper, while a private companion holds static decoding state and helpers. The
 * companion initializer installs the encoded byte table before any decoding runs. decryptString
 * turns an input string into a new string through a shared CipherState: for each character it
 * calls two static methods found by reflection and cached in ReflectionCache.values under fixed
 * integer keys. decodeChars builds the name of one of those methods from the byte table, and
 * decryptString calls it while resolving that method. provideStructure calls neither helper.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class AutofillStructureProvider(private val source: StructureSource) :
    StructureProvider {

    /**
     * Static state shared by every instance of the provider; stepIndex is overwritten on each pass
     * of decryptString, and every reader sees the same values.
     */
    private companion object {
        private var encodedBytes : ByteArray? = null
        private var encodedSize : Int = 0
        private var stepIndex : Int = 0
        private var stepCounter : Int = 1
        /**
         * Mixed with fixed constants to mask each decoded value: ORed in through a sum on odd
         * steps, XORed in through an XOR on even steps.
         */
        private var longKey : Long = -3139801312063221620L

        /**
         * Runs on first use of the companion, so encodedBytes and encodedSize are set before
         * decodeChars reads them.
         */
        init {
            initEncodedData()
        }

        /**
         * Writes the decoded text to result[0] and returns nothing; messageLength becomes out.key
         * for the reflected per-character call, and a null input fails at the non-null assertion
         * on its char array.
         */
        private fun decryptString(input: String?, messageLength: Int, result: Array<Any?>) {
            val chars = input?.toCharArray()
            val out = CipherState()
            out.key = messageLength

            val length = chars!!.size
            val decodedLongs = LongArray(length)
            // The loop never changes out.index itself, so it ends only when the reflected
            // state-update call moves the index past the last character.
            out.index = 0

            // Reconstitui o array de long original.
            while (true) {
                val position = out.index
                if (position >= chars.size) break
                // step is recomputed from stepCounter for each character, and its parity picks the
                // masking branch below; stepIndex keeps step modulo 128.
                val step = stepCounter + 17
                stepIndex = step % 128
                val c = chars[position]
                if (step % 2 != 0) {
                    val longValue = try {
                        val values = ReflectionCache.values
                        // The per-character method is resolved once and cached under -811286927;
                        // both branches use this key, so whichever branch runs first fills the
                        // cache for the other.
                        var method = values[-811286927]
                        if (method == null) {
                            val classId = ExpandableListView.getPackedPositionChild(0L) + 3116
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = (ReflectionCache.loadClass(
                                classId,
                                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 62,
                                (TextUtils.indexOf("", "") + 33776).toChar()
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            values[-811286927] = method
                        }
                        (method as Method).invoke(null, c.code, out, out) as Long
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException from Method.invoke so the caller
                        // sees the reflected method's own exception.
                        throw e.cause ?: e
                    }
                    // Odd step: the reflected result is ORed with longKey plus a fixed constant.
                    decodedLongs[position] = longValue or (longKey + 8638993411641009714L)

                    // Atualiza o estado da cifra.
                    try {
                        val values = ReflectionCache.values
                        var method = values[2103397338]
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectionCache.loadClass(
                                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 2245,
                                KeyEvent.keyCodeFromString("") + 49,
                                (48 - AndroidCharacter.getMirror('0').code).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            // The method name is built by decodeChars and the resolved method is
                            // cached under 2103397338, so the name is built only on the first
                            // lookup.
                            decodeChars(0, 0, 0, methodName)
                            method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            values[2103397338] = method
                        }
                        (method as Method).invoke(null, out, out)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val longValue = try {
                        val values = ReflectionCache.values
                        var method = values[-811286927]
                        if (method == null) {
                            val classId = Color.blue(0) + 3115
                            val minVolume = AudioTrack.getMinVolume()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            method = (ReflectionCache.loadClass(
                                classId,
                                61 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 33775).toChar()
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            values[-811286927] = method
                        }
                        (method as Method).invoke(null, c.code, out, out) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Even step: the reflected result is XORed with longKey XOR a fixed constant.
                    decodedLongs[position] = longValue xor (longKey xor 0x77e3debc8dcd6632L)

                    // Atualiza o estado da cifra.
                    try {
                        val values = ReflectionCache.values
                        var method = values[2103397338]
                        if (method == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = ReflectionCache.loadClass(
                                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 2247,
                                49 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (-16777216 - Color.rgb(0, 0, 0)).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeChars(0, 0, 0, methodName)
                            method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            values[2103397338] = method
                        }
                        (method as Method).invoke(null, out, out)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Reconstitui o array de char original.
            val decodedChars = CharArray(length)
            // Resets the shared cursor so the second pass starts again at position zero.
            out.index = 0

            val charStep = stepCounter + 79
            stepIndex = charStep % 128

            // Converte os valores de volta em uma string.
            while (true) {
                val position = out.index
                if (position >= chars.size) break
                // Keeps only the low 16 bits of each decoded long as the character code; for
                // example 0x10041 becomes 'A' (0x41).
                decodedChars[position] = decodedLongs[position].toInt().toChar()

                // Atualiza o estado da cifra.
                try {
                    val values = ReflectionCache.values
                    // Same cached state-update method as the first pass; it must again advance
                    // out.index for this loop to end.
                    var method = values[2103397338]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 2246,
                            49 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (android.os.Process.myTid() shr 22).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeChars(0, 0, 0, methodName)
                        method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        values[2103397338] = method
                    }
                    (method as Method).invoke(null, out, out)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The caller reads the decoded string from result[0].
            result[0] = String(decodedChars)
        }

        /**
         * Builds an ISO-8859-1 string from a running sum: the first byte is a start value derived
         * from length, and each later byte adds the next table entry to the running value.
         */
        private fun decodeChars(
            offsetLength: Byte,
            offsetAll: Byte,
            length: Int,
            result: Array<Any?>,
        ) {
            // Table read position starts at 3*offsetLength + 4.
            val size = offsetLength * 3 + 4
            // Result length is 1 - 2*offsetAll, so offsetAll must be zero or negative; offsetAll
            // -2 gives five bytes, and a positive value makes the array allocation fail.
            val jumpBase = 1 - offsetAll * 2
            val encryptData = encodedBytes
            val encodeAll = length * 3 + 121

            val name = ByteArray(jumpBase)
            val offset = jumpBase - 1

            var jumpIndex = 0
            var endl = size
            var encodeIndex = encodeAll

            // Without a table, the start value becomes offset + endl and reading moves one entry
            // later.
            if (encryptData == null) {
                encodeIndex = offset + endl
                endl++
            }
            while (true) {
                name[jumpIndex] = encodeIndex.toByte()
                // The check comes before the table read, so a one-byte result, as with offsetAll
                // 0, never touches encodedBytes.
                if (jumpIndex == offset) break
                jumpIndex++
                encodeIndex += encryptData!![endl]
                endl++
            }
            // ISO-8859-1 maps each byte to the char with the same unsigned code, so byte -1
            // becomes char 0xFF.
            result[0] = String(name, Charsets.ISO_8859_1)
        }

        internal fun initEncodedData() {
            // Replaces the table and its recorded size; called from the companion initializer.
            encodedBytes = byteArrayOf()
            encodedSize = 204
        }
    }

    /**
     * Obtém a estrutura da [source] e a converte com [StructureMapper].
     */
    override suspend fun provideStructure(): CapturedStructure {
        // Any exception thrown by fetchStructure or StructureMapper.map reaches the caller
        // unchanged.
        val structure = source.fetchStructure()
        return StructureMapper.map(structure)
    }
}
