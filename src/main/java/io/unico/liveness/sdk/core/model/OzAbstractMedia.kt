/*
 * Models the media files produced by a liveness capture as a sealed hierarchy of videos, document
 * photos and archived shot sets, each of which can be written to a Parcel. Callers reach the
 * underlying file through getMediaFile or getImagePath, and validate compares the file's hash with
 * the stored hash when one is present. A companion factory packs a list of shot paths into an
 * archive and wraps it as a shot set. The companion also holds private string routines that
 * rebuild the text labels used by mediaName, validate and each subtype's toString. Their inner
 * steps call static methods that are looked up reflectively through ReflectionCache and cached by
 * an integer key.
 */
package io.unico.liveness.sdk.core.model

import android.os.Parcelable
import io.unico.internal.FileHasher
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.ShotArchiver
import io.unico.liveness.sdk.core.OzLivenessSDK
import java.io.File
import java.lang.reflect.Method
import kotlinx.parcelize.Parcelize
import kotlin.math.abs
import kotlin.random.Random
import io.unico.internal.SymbolPermutation

/**
 *  Класс представляет собой информацию об основных файлах, полученных в результате работы
 *  Liveness SDK.
 *
 *  [tag] - тип медиа из [OzMediaTag].
 *  [additionalTags] - дополнительные теги источника.
 *  [hash] - хеш-сумма файла медиа.
 *  [md5hash] - сумма MD5.
 *  [iat] - момент времени создания данных.
 *  [metaData] - дополнительные данные медиа.
 */
sealed class OzAbstractMedia : Parcelable {

    /**
     * Subtypes override only the properties they carry. OzDocumentPhoto declares no hash, md5hash
     * or iat, so for a photo those stay null from these defaults.
     */
    open val tag: OzMediaTag? = null
    open val additionalTags: List<String> = emptyList()
    open val hash: String? = null
    open val md5hash: String? = null
    open val iat: Long? = null
    /**
     * metaData is a var here and in every subtype, so it can be replaced after construction, and
     * the subtype's data-class equality and hash code follow the new value.
     */
    open var metaData: Map<String, String> = emptyMap()

    /**
     * Computed once per instance on first access: a label chosen by subtype is interned and
     * followed by the decimal digits of a random Long, so two media of the same kind normally get
     * different names. The when needs no else branch because the class is sealed and all three
     * subtypes are listed.
     */
    internal val mediaName by lazy {
        when (this) {
            is OzDocumentPhoto -> decodeNameString("", 6)
            is OzVideo -> decodeNameString("", 6)
            is OzShotSet -> decodeNameString("", 8)
        }.intern() + abs(Random.nextLong()).toString()
    }

    companion object {

        private const val TEA_MASK = 0x2b736ea5061f95fcL
        private const val XOR_MASK = -0x13fe43907a0ae804L
        private const val SHIFT_MASK = -0x532ef950e184ec22L
        private const val PERMUTATION_MASK = 0x2d31c7fa8f06bf55L

        private const val MEDIA_FIRST_KEY = '\uf8aa'
        private const val MEDIA_FIRST_SALT = '\u7aa4'
        private const val MEDIA_SECOND_KEY = '\u1367'
        private const val MEDIA_SECOND_SALT = '\u65bc'

        private const val NAME_FIRST_KEY = '\u9ad9'
        private const val NAME_FIRST_SALT = '\u3ce0'
        private const val NAME_SECOND_KEY = '\u71f1'
        private const val NAME_SECOND_SALT = '\u1f49'

        private const val VIDEO_FIRST_KEY = '\u26bd'
        private const val VIDEO_FIRST_SALT = '\ufd42'
        private const val VIDEO_SECOND_KEY = '\uea6f'
        private const val VIDEO_SECOND_SALT = '\uc56a'
        private const val VIDEO_XOR_KEY = 875906889993095494L

        private const val PHOTO_XOR_KEY = 4639612028081884486L
        private const val PHOTO_INDEX_KEY = 294654265
        private const val PHOTO_LENGTH_KEY = 511382527
        private const val PHOTO_SHIFT_KEY = 968097938
        private val PHOTO_BYTES: ByteArray? = byteArrayOf()
        private val PHOTO_SHORTS: ShortArray? = null

        private const val SHOT_SET_CHAR_KEY = '\ubf55'
        private const val SHOT_SET_XOR_KEY = 3256603884520914773L
        private const val SHOT_SET_INT_KEY = -1646044713
        private const val SHOT_SET_SEQUENCE_KEY = 4770324068419862661L
        private val SHOT_SET_TABLE = charArrayOf()

        /**
         * Primitive class objects make getMethod match parameters declared as int or long rather
         * than their boxed types; OBJECT_TYPE matches parameters declared as Object.
         */
        private val INT_TYPE: Class<*> = Int::class.javaPrimitiveType!!
        private val LONG_TYPE: Class<*> = Long::class.javaPrimitiveType!!
        private val OBJECT_TYPE: Class<*> = Any::class.java

        /**
         *  Фабричный метод для создания экземпляра [OzShotSet] из набора снимков.
         *  Возвращает null, если архив не был создан.
         */
        @JvmStatic
        fun packShotSet(tag: OzMediaTag, list: List<String>): OzShotSet? =
            ShotArchiver.createArchive(OzLivenessSDK.requireContext, list)?.absolutePath?.let {
                // The shot set is built from only the tag and archive path, so its hash is null
                // and validate on it returns true.
                OzShotSet(tag, it)
            }

        //  Вызов метода внутреннего класса SDK, найденного по имени; найденный метод кэшируется
        private fun invokeHidden(
            cacheKey: Int,
            classId: Int,
            classKey: Char,
            classSize: Int,
            methodName: String,
            parameterTypes: Array<Class<*>>,
            vararg args: Any?
        ): Any? {
            try {
                // The cache is keyed only by cacheKey. The first call with a key loads the class
                // and finds the named public method; later calls reuse it and ignore the class and
                // method arguments, so a key must always be paired with the same class and
                // signature. The two keys used more than once here, 1254337234 and -1538419533,
                // are always passed identical class arguments and method name.
                val cache = ReflectionCache.values
                var method = cache[cacheKey]
                if (method == null) {
                    method = (ReflectionCache.loadClass(classId, classKey, classSize) as Class<*>)
                        .getMethod(methodName, *parameterTypes)
                    cache[cacheKey] = method
                }
                // The method is invoked with a null receiver, so the target has to be static;
                // reflection wraps exceptions thrown inside it in InvocationTargetException.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Rethrowing the cause hands callers the exception raised inside the target method
                // rather than the reflective wrapper. Failures without a cause, such as a method
                // that cannot be found, are rethrown as they are.
                throw e.cause ?: e
            }
        }

        //  Один полураунд блочной расшифровки пары символов
        private fun teaRound(target: Char, source: Char, sum: Int, key: Char, salt: Char): Char {
            // The partner char plus the running sum is combined with the partner shifted left four
            // bits plus the low 16 bits of the key masked with TEA_MASK. The reflected method "z"
            // then combines this with the target, the partner shifted right five bits and the
            // salt, and its result must be a Char.
            val mixed = (source.code + sum) xor
                ((source.code shl 4) + (key.code.toLong() xor TEA_MASK).toInt().toChar().code)
            return invokeHidden(
                593259010, 985, 9726.toChar(), 40, "z",
                arrayOf(INT_TYPE, INT_TYPE, INT_TYPE, INT_TYPE),
                target.code, mixed, source.code ushr 5, salt.code
            ) as Char
        }

        //  Расшифровка строки, разбитой на пары символов
        private fun decodePairs(
            source: String,
            length: Int,
            firstKey: Char,
            firstSalt: Char,
            secondKey: Char,
            secondSalt: Char
        ): String {
            // Input is handled two chars at a time. In each of 16 rounds the second char is
            // updated from the first with one key and salt, then the first from the updated second
            // with the other, so the order of the two teaRound calls matters.
            val input = source.toCharArray()
            val cursor = CipherState()
            val output = CharArray(input.size)
            cursor.position = 0
            val pair = CharArray(2)
            while (cursor.position < input.size) {
                val index = cursor.position
                pair[0] = input[index]
                pair[1] = input[index + 1]
                // sum drops by 40503 after each round: 58224, then 17721, then -22782, and
                // teaRound adds whatever value it is given.
                var sum = 58224
                repeat(16) {
                    pair[1] = teaRound(pair[1], pair[0], sum, firstKey, firstSalt)
                    pair[0] = teaRound(pair[0], pair[1], sum, secondKey, secondSalt)
                    sum -= 40503
                }
                output[cursor.position] = pair[0]
                output[cursor.position + 1] = pair[1]
                //  Сдвиг курсора к следующей паре символов
                invokeHidden(
                    -1848364505, 2307, 0.toChar(), 32, "F",
                    arrayOf(OBJECT_TYPE, OBJECT_TYPE), cursor, cursor
                )
            }
            // The output has one char per input char, and length trims it; for example, length 7
            // keeps the first 7 of 8 decoded chars.
            return String(output, 0, length)
        }

        /**
         * The three wrappers differ only in the key and salt set they pass, so each group of
         * labels must be read with the matching set.
         */
        private fun decodeString(source: String, length: Int): String =
            decodePairs(source, length, MEDIA_FIRST_KEY, MEDIA_FIRST_SALT, MEDIA_SECOND_KEY, MEDIA_SECOND_SALT)

        private fun decodeNameString(source: String, length: Int): String =
            decodePairs(source, length, NAME_FIRST_KEY, NAME_FIRST_SALT, NAME_SECOND_KEY, NAME_SECOND_SALT)

        private fun decodeVideoString(source: String, length: Int): String =
            decodePairs(source, length, VIDEO_FIRST_KEY, VIDEO_FIRST_SALT, VIDEO_SECOND_KEY, VIDEO_SECOND_SALT)

        //  Расшифровка строки посимвольным XOR с ключевым потоком
        private fun decodeXorString(source: String, seed: Int, key: Long): String {
            val input = source.toCharArray()
            val state = CipherState()
            // The chars are first permuted using the key masked with XOR_MASK and the seed. The
            // first four chars of the result then act as a rolling key: each later char is
            // combined with chars[index % 4] and its distance from position 4. For example, index
            // 9 pairs with chars[1], and "s" receives 5.
            val chars = SymbolPermutation.permute(key xor XOR_MASK, input, seed)
            state.index = 4
            while (state.index < chars.size) {
                val index = state.index
                state.offset = index - 4
                chars[index] = invokeHidden(
                    -1093063484, 1828, 48909.toChar(), 40, "s",
                    arrayOf(LONG_TYPE, LONG_TYPE, LONG_TYPE),
                    (chars[index].code xor chars[index % 4].code).toLong(), (index - 4).toLong(), key
                ) as Char
                // As in decodePairs, state.index moves forward only through this reflected call.
                invokeHidden(
                    -171301195, 2599, 3353.toChar(), 41, "r",
                    arrayOf(OBJECT_TYPE, OBJECT_TYPE), state, state
                )
            }
            // The four leading key chars are left out of the result.
            return String(chars, 4, chars.size - 4)
        }

        /**
         * XORs with SHIFT_MASK and keeps the low 32 bits, so only the lower half of the mask
         * affects the result.
         */
        private fun unmaskInt(value: Int): Int = (value.toLong() xor SHIFT_MASK).toInt()

        //  Расшифровка строки по таблице сдвигов
        private fun decodeShiftString(shift: Short, mode: Int, start: Int, mask: Byte, offset: Int): String {
            val cursor = CipherState()
            val builder = StringBuilder()
            // The result of the reflected "g" is the char count; -1 means the count has to be read
            // from a table instead.
            var count = invokeHidden(
                1254337234, 2915, 0.toChar(), 38, "g",
                arrayOf(INT_TYPE, INT_TYPE), start, PHOTO_LENGTH_KEY
            ) as Int
            val fromTable = count == -1
            // Which table supplies the count depends only on whether PHOTO_BYTES is non-null. The
            // byte table is read at the index returned by "g", the short table at offset plus the
            // unmasked index key. Each entry is unmasked with SHIFT_MASK, narrowed to its element
            // width and shifted by the unmasked length key.
            if (fromTable) {
                var table = PHOTO_BYTES
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (i in table.indices) {
                        decoded[i] = invokeHidden(
                            393966906, 1577, 0.toChar(), 67, "h",
                            arrayOf(INT_TYPE), table[i].toInt()
                        ) as Byte
                    }
                    table = decoded
                }
                count = if (table == null) {
                    ((PHOTO_SHORTS!![offset + unmaskInt(PHOTO_INDEX_KEY)].toLong() xor SHIFT_MASK).toInt().toShort()
                        + unmaskInt(PHOTO_LENGTH_KEY)).toShort().toInt()
                } else {
                    val index = invokeHidden(
                        1254337234, 2915, 0.toChar(), 38, "g",
                        arrayOf(INT_TYPE, INT_TYPE), offset, PHOTO_INDEX_KEY
                    ) as Int
                    ((PHOTO_BYTES!![index].toLong() xor SHIFT_MASK).toInt().toByte()
                        + unmaskInt(PHOTO_LENGTH_KEY)).toByte().toInt()
                }
            }
            // A count of zero or below gives an empty string.
            if (count > 0) {
                // The table is read backwards from this position, one entry per char. When the
                // count came from the table, the start is one higher.
                cursor.index = offset + count - 2 + unmaskInt(PHOTO_INDEX_KEY) + (if (fromTable) 1 else 0)
                // The first char comes from the reflected "j", which sets cursor.current and
                // returns the builder it was given. Every later char is built relative to the one
                // before it.
                val target = invokeHidden(
                    2050661403, 1076, 28929.toChar(), 52, "j",
                    arrayOf(OBJECT_TYPE, INT_TYPE, INT_TYPE, OBJECT_TYPE),
                    cursor, mode, PHOTO_SHIFT_KEY, builder
                ) as StringBuilder
                target.append(cursor.current)
                cursor.previous = cursor.current
                var bytes = PHOTO_BYTES
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (i in bytes.indices) {
                        decoded[i] = (bytes[i].toLong() xor SHIFT_MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                // Later entries come from the byte table when PHOTO_BYTES exists and from the
                // short table otherwise. Each entry is unmasked, added to shift, wrapped to its
                // element width, XORed with mask and added to the previous char, so a wrong first
                // char shifts every char after it.
                val useBytes = bytes != null
                cursor.count = 1
                while (cursor.count < count) {
                    if (useBytes) {
                        val value = (PHOTO_BYTES!![cursor.index--].toLong() xor SHIFT_MASK).toInt().toByte()
                        cursor.current =
                            (cursor.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (PHOTO_SHORTS!![cursor.index--].toLong() xor SHIFT_MASK).toInt().toShort()
                        cursor.current =
                            (cursor.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(cursor.current)
                    cursor.previous = cursor.current
                    cursor.count++
                }
            }
            return builder.toString()
        }

        //  Расшифровка строки с перестановкой ключевой таблицы
        private fun decodePermutedString(salt: Char, table: String, keys: String, shift: Int, source: String): String {
            val input = source.toCharArray()
            val keyChars = keys.toCharArray()
            val tableChars = table.toCharArray()
            val state = CipherState()
            // The key and table are copied before they are altered. The first key char is XORed
            // with salt and the third table char is raised by shift before the loop starts.
            val keyCopy = keyChars.copyOf()
            val tableCopy = tableChars.copyOf()
            keyCopy[0] = (keyCopy[0].code xor salt.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
            val output = CharArray(input.size)
            state.index = 0
            while (state.index < input.size) {
                // The reflected "q" and "o" read two table positions from the state. "p" then
                // updates the state from the key char at index % 4 and the table char at first.
                val first = invokeHidden(
                    1666896512, 1577, 0.toChar(), 67, "q",
                    arrayOf(OBJECT_TYPE), state
                ) as Int
                val second = invokeHidden(
                    -996840751, 3112, 0.toChar(), 45, "o",
                    arrayOf(OBJECT_TYPE), state
                ) as Int
                invokeHidden(
                    740857616, 1331, 31582.toChar(), 41, "p",
                    arrayOf(OBJECT_TYPE, INT_TYPE, INT_TYPE),
                    state, keyCopy[state.index % 4].code * 32718, tableCopy[first].code
                )
                // Each step overwrites the table slot at second and replaces the key slot at
                // second with the state value, so every step depends on all earlier ones and chars
                // must be processed strictly in order.
                tableCopy[second] = invokeHidden(
                    1084151365, 1252, 0.toChar(), 36, "q",
                    arrayOf(INT_TYPE, INT_TYPE),
                    keyCopy[second].code * 32718, tableCopy[first].code
                ) as Char
                keyCopy[second] = state.value
                val index = state.index
                // The output char is the updated key char XORed with the input char and a fixed
                // value built from three masked constants; only the low 16 bits survive the
                // conversion to Char.
                output[index] = ((keyCopy[second].code xor input[index].code).toLong()
                    xor (SHOT_SET_XOR_KEY xor PERMUTATION_MASK)
                    xor (SHOT_SET_INT_KEY.toLong() xor PERMUTATION_MASK).toInt().toLong()
                    xor (SHOT_SET_CHAR_KEY.code.toLong() xor PERMUTATION_MASK).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // Unlike the other loops here, this one advances its own index.
                state.index = index + 1
            }
            return String(output)
        }

        //  Расшифровка строки из общей таблицы символов
        private fun decodeSequenceString(salt: Char, length: Int, offset: Int): String {
            val state = CipherState()
            // The first pass turns each table char from offset onward into a Long via "l" and
            // mixes it with its index, SHOT_SET_SEQUENCE_KEY and salt via "n". The second pass
            // keeps the low 16 bits of each value as a char.
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val expanded = invokeHidden(
                    1590371688, 1076, 28929.toChar(), 52, "l",
                    arrayOf(INT_TYPE), SHOT_SET_TABLE[offset + index].code
                ) as Long
                values[index] = invokeHidden(
                    1287902093, 500, 35549.toChar(), 32, "n",
                    arrayOf(LONG_TYPE, LONG_TYPE, LONG_TYPE, INT_TYPE),
                    expanded, index.toLong(), SHOT_SET_SEQUENCE_KEY, salt.code
                ) as Long
                // In both loops this reflected call is what moves state.index forward.
                invokeHidden(
                    -1538419533, 166, 0.toChar(), 34, "",
                    arrayOf(OBJECT_TYPE, OBJECT_TYPE), state, state
                )
            }
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                chars[index] = values[index].toInt().toChar()
                invokeHidden(
                    -1538419533, 166, 0.toChar(), 34, "",
                    arrayOf(OBJECT_TYPE, OBJECT_TYPE), state, state
                )
            }
            return String(chars)
        }
    }

    /**
     * A video reports its best shot path, which may be null. A shot set has no single image and
     * gives null.
     */
    fun getImagePath() = when(this) {
        is OzVideo -> bestShotPath
        is OzDocumentPhoto -> photoPath
        is OzShotSet -> null
    }

    /**
     * A video's file comes from preferredMediaPath when it is set and from videoPath otherwise;
     * File only wraps the path and does not check that it exists.
     */
    fun getMediaFile() = when(this) {
        is OzVideo -> File(preferredMediaPath ?: videoPath )
        is OzDocumentPhoto -> File(photoPath)
        is OzShotSet -> File(archivePath)
    }

    internal val isVideo get() = this is OzVideo

    /**
     *  Сверяет хеш-сумму файла медиа с [hash]. Если [hash] не задан, проверка считается пройденной.
     */
    fun validate(): Boolean {
        // Photos never carry a hash, and shot sets from packShotSet carry null, so for them
        // validate returns true without reading the file.
        if (hash == null) {
            return true
        }
        val file = getMediaFile()
        // The algorithm name given to FileHasher is rebuilt on each call, and the digest is
        // compared with hash as plain strings.
        return FileHasher.hash(file, decodeString("", 7).intern()) == hash
    }

    @Parcelize
    data class OzVideo(
        override val tag: OzMediaTag,
        val videoPath: String,
        val bestShotPath: String? = null,
        val preferredMediaPath: String? = null,
        override val additionalTags: List<String> = emptyList(),
        override val hash: String? = null,
        override val md5hash: String? = null,
        override val iat: Long? = null,
        override var metaData: Map<String, String> = emptyMap()
    ) : OzAbstractMedia() {

        /**
         * Every secondary constructor reaches the primary one, passing null for any best-shot or
         * preferred path not given and an empty tag list unless one is given; hash, md5hash and
         * iat stay null.
         */
        constructor(tag: OzMediaTag, videoPath: String, bestShotPath: String?, preferredMediaPath: String?) :
            this(tag, videoPath, bestShotPath, preferredMediaPath, emptyList())

        constructor(tag: OzMediaTag, videoPath: String) :
            this(tag, videoPath, null, null, emptyList())

        constructor(tag: OzMediaTag, videoPath: String, metaData: Map<String, String>) :
            this(tag, videoPath, null, null, emptyList(), metaData = metaData)

        @JvmOverloads
        constructor(
            tag: OzMediaTag,
            videoPath: String,
            additionalTags: List<String>,
            metaData: Map<String, String> = emptyMap()
        ) : this(tag, videoPath, null, null, additionalTags, metaData = metaData)

        /**
         * Each label is rebuilt and interned before it is joined with a field value; null fields
         * appear as the text null through string concatenation.
         */
        override fun toString(): String =
            decodeXorString("", 0, VIDEO_XOR_KEY).intern() + tag +
                decodeVideoString("", 12).intern() + videoPath +
                decodeVideoString("", 15).intern() + bestShotPath +
                decodeVideoString("", 21).intern() + preferredMediaPath +
                decodeVideoString("", 17).intern() + additionalTags +
                decodeVideoString("", 7).intern() + hash +
                decodeVideoString("", 10).intern() + md5hash +
                decodeVideoString("", 6).intern() + iat +
                decodeVideoString("", 11).intern() + metaData + ""

        /**
         * A new photo is built on each access from the video's tag and best-shot path only, so it
         * has no additional tags or metadata; the result is null when there is no best shot.
         */
        val bestShotMedia: OzDocumentPhoto? get() = bestShotPath?.let { OzDocumentPhoto(tag, it) }
    }

    @Parcelize
    data class OzDocumentPhoto(
        override val tag: OzMediaTag,
        val photoPath: String,
        override val additionalTags: List<String> = emptyList(),
        override var metaData: Map<String, String> = emptyMap()
    ) : OzAbstractMedia() {

        @JvmOverloads
        constructor(tag: OzMediaTag, photoPath: String, metaData: Map<String, String> = emptyMap()) :
            this(tag, photoPath, emptyList(), metaData)

        /**
         * The first three labels come from decodeXorString with the same key, and the one before
         * metaData comes from decodeShiftString.
         */
        override fun toString(): String =
            decodeXorString("", 0, PHOTO_XOR_KEY).intern() + tag +
                decodeXorString("", 0, PHOTO_XOR_KEY).intern() + photoPath +
                decodeXorString("", 0, PHOTO_XOR_KEY).intern() + additionalTags +
                decodeShiftString((-70).toShort(), -667882272, -34, (-93).toByte(), -267059943).intern() +
                metaData + ""
    }

    @Parcelize
    data class OzShotSet(
        override val tag: OzMediaTag,
        val archivePath: String,
        override val additionalTags: List<String> = emptyList(),
        override val hash: String?,
        override val md5hash: String? = null,
        override val iat: Long? = null,
        override var metaData: Map<String, String> = emptyMap()
    ) : OzAbstractMedia() {

        /**
         * The primary constructor gives hash no default, so this call resolves to the
         * four-parameter constructor, which passes null for hash and lets metaData default to
         * empty.
         */
        constructor(tag: OzMediaTag, archivePath: String) : this(tag, archivePath, emptyList())

        constructor(
            tag: OzMediaTag,
            archivePath: String,
            additionalTags: List<String>,
            metaData: Map<String, String> = emptyMap()
        ) : this(tag, archivePath, additionalTags, null, metaData = metaData)

        /**
         * The last five labels are consecutive slices of SHOT_SET_TABLE: offsets 0, 17, 24, 34 and
         * 40 with lengths 17, 7, 10, 6 and 11. Each slice ends where the next begins, up to
         * position 51.
         */
        override fun toString(): String =
            decodePermutedString(36138.toChar(), "", "", 0, "").intern() + tag +
                decodePermutedString(23314.toChar(), "", "", 0, "").intern() + archivePath +
                decodeSequenceString(0.toChar(), 17, 0).intern() + additionalTags +
                decodeSequenceString(29351.toChar(), 7, 17).intern() + hash +
                decodeSequenceString(31705.toChar(), 10, 24).intern() + md5hash +
                decodeSequenceString(0.toChar(), 6, 34).intern() + iat +
                decodeSequenceString(27967.toChar(), 11, 40).intern() + metaData + ""
    }

}
