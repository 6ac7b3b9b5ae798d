/*
 * Builds a FinishResult from the OrientationHolder that ServiceLocator resolves, and otherwise
 * throws NotImplementedError whose message is the holder's simple name followed by text produced
 * by decodeString. decodeString turns pairs of ints into characters with a 16-round routine keyed
 * by keyWords, where each key word and each round goes through a static method found by reflection
 * and kept in ReflectionCache.values. decodeBytes builds those method names from stringPool. The
 * init block must fill stringPool and keyWords before either decoder runs, and the cursor fields
 * are shared counters kept modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.ExpandableListView
import java.lang.reflect.Method

object FinishResultProvider {
    /**
     * Key words; both loops in decodeString pass each entry through a reflected one-int method
     * before use, so the field itself is never changed.
     */
    private var keyWords: IntArray? = null
    /**
     * Shared counters; each update is reduced modulo 128. In decodeString, the parity of cursorA
     * plus 17 picks whether the first key loop starts at index 0 or 1.
     */
    private var cursorA: Int = 0
    private var cursorB: Int = 0
    private var cursorC: Int = 0
    private var cursorD: Int = 0
    /**
     * Read by decodeBytes as a run of byte differences and also as the source of the seed byte at
     * index 2.
     */
    private var stringPool: ByteArray? = null
    private var stringPoolKey: Int = 0

    init {
        initStringPool()
        cursorA = 0
        cursorB = 1
        cursorC = 0
        cursorD = 1
        initKeyWords()
        // With cursorD just set to 1, next is 112, so cursorC becomes 112 and the even value
        // leaves the branch untaken.
        val next = cursorD + 111
        cursorC = next % 128
        if (next % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 40 / 0
        }
    }

    /**
     * Builds a [FinishResult] from the registered [OrientationHolder].
     *
     * @throws NotImplementedError when no [OrientationHolder] is registered.
     */
    @JvmStatic
    fun createFinishResult(): FinishResult {
        // A non-null result is cast, so anything other than an OrientationHolder stored under that
        // key fails here with ClassCastException.
        val instance = ServiceLocator.resolve(OrientationHolder::class)
        if (instance != null) {
            return FinishResult(instance as OrientationHolder)
        }
        val simpleName = OrientationHolder::class.simpleName
        val output = arrayOfNulls<Any>(1)
        // Color.red(0) is 0, so the decoded text is cut to 28 characters.
        decodeString(intArrayOf(), Color.red(0) + 28, output)
        throw NotImplementedError(simpleName + (output[0] as String).intern())
    }

    private fun initKeyWords() {
        keyWords = intArrayOf()
    }

    private fun initStringPool() {
        stringPool = byteArrayOf()
        stringPoolKey = 56
    }

    /**
     * Decrypts an embedded encoded text block by block.
     *
     * @param data   The encoded characters, two per int.
     * @param length The number of characters of the result.
     * @param output Array that receives the decoded string.
     */
    private fun decodeString(data: IntArray, length: Int, output: Array<Any?>) {
        val complexKey = UnicoSecuritySDK12()
        val charData = CharArray(4)
        val resultBuffer = CharArray(data.size * 2)
        var keyIntegers = keyWords
        if (keyIntegers != null) {
            val next = cursorA + 17
            cursorB = next % 128
            val keyLength = keyIntegers.size
            val tempKeyArray = IntArray(keyLength)
            // Starting at 1 leaves tempKeyArray[0] at 0. With cursorA at 0, next is 17, which is
            // odd, so every entry is transformed.
            var i = if (next % 2 == 0) 1 else 0
            while (i < keyLength) {
                cursorA = (cursorB + 11) % 128
                val keyValue = keyIntegers[i]
                val transformed = try {
                    val values = ReflectionCache.values
                    // The reflected method is looked up only on the first call and reused after
                    // that through this cache slot.
                    var method = values[-414434691]
                    if (method == null) {
                        // Process.getThreadPriority returns -20 to 19, so adding 20 and shifting
                        // right by 6 always gives 0, and the first argument stays 2211.
                        val owner = ReflectionCache.loadClass(
                            2211 - ((Process.getThreadPriority(0) + 20) shr 6),
                            TextUtils.indexOf("", "", 0) + 35,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 6494).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // The seed is the negated third pool byte, so stringPool must hold at
                        // least three bytes here.
                        decodeBytes(0.toByte(), 0.toShort(), (-stringPool!![2]).toByte(), name)
                        method = owner.getMethod(name[0] as String, Int::class.java)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, keyValue) as Int
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke so the callee's own
                    // exception reaches the caller; with no cause, the wrapper itself is rethrown.
                    throw e.cause ?: e
                }
                tempKeyArray[i] = transformed
                i++
            }
            keyIntegers = tempKeyArray
        }
        // The working key length comes from the first transformed copy; the second loop rebuilds
        // the values and copies that many into combinedInts.
        val keyLength = keyIntegers!!.size
        val combinedInts = IntArray(keyLength)
        var copySource = keyWords
        if (copySource != null) {
            val tempKeyArray = IntArray(copySource.size)
            for (i in copySource.indices) {
                cursorA = (cursorB + 25) % 128
                val keyValue = copySource[i]
                val transformed = try {
                    val values = ReflectionCache.values
                    var method = values[-414434691]
                    if (method == null) {
                        // AudioTrack.getMinVolume returns 0.0, so volumeSign is 0 and the char
                        // argument is 6493.
                        val minVolume = AudioTrack.getMinVolume()
                        val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                        val owner = ReflectionCache.loadClass(
                            2211 - (Process.myPid() shr 22),
                            TextUtils.getOffsetAfter("", 0) + 35,
                            (volumeSign + 6493).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0.toByte(), 0.toShort(), (-stringPool!![2]).toByte(), name)
                        method = owner.getMethod(name[0] as String, Int::class.java)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, keyValue) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                tempKeyArray[i] = transformed
            }
            copySource = tempKeyArray
        }
        System.arraycopy(copySource, 0, combinedInts, 0, keyLength)
        complexKey.blockIndex = 0
        // Each block takes two ints, data[index] and data[index + 1]. The reflected call at the
        // end of the loop moves blockIndex forward.
        while (complexKey.blockIndex < data.size) {
            val index = complexKey.blockIndex
            charData[0] = (data[index] shr 16).toChar()
            charData[1] = data[index].toChar()
            charData[2] = (data[index + 1] shr 16).toChar()
            charData[3] = data[index + 1].toChar()
            // Joining the high and low 16-bit halves rebuilds data[index] exactly; for example,
            // 0x00410042 splits into 0x41 and 0x42 and joins back to 0x00410042.
            complexKey.left = (charData[0].code shl 16) + charData[1].code
            complexKey.right = (charData[2].code shl 16) + charData[3].code
            // Runs on the key array before and after each block, so every block sees the same call
            // sequence on combinedInts.
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(combinedInts)
            // 16 rounds over the left/right halves of the block
            for (round in 0 until 16) {
                // Each round XORs left with key entry round and mixes it through onErrorAcessoBio.
                // The reflected four-argument method yields the new right half, and the old right
                // half becomes the new left.
                complexKey.left = complexKey.left xor combinedInts[round]
                val mixValue = UnicoSecuritySDK12.onErrorAcessoBio(complexKey.left)
                val nextRight = try {
                    val values = ReflectionCache.values
                    var method = values[-264183923]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 2337,
                            37 - ExpandableListView.getPackedPositionChild(0L),
                            (TextUtils.indexOf("", '0') + 45426).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0.toByte(), 0.toShort(), 0.toByte(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.java,
                            Any::class.java,
                            Any::class.java
                        )
                        values[-264183923] = method
                    }
                    (method as Method).invoke(null, complexKey, mixValue, complexKey, complexKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                complexKey.left = complexKey.right
                complexKey.right = nextRight
            }
            // Swaps the halves back after the last round and XORs them with key entries 16 and 17,
            // so combinedInts needs at least 18 entries.
            val swapped = complexKey.left
            complexKey.left = complexKey.right
            val newLeft = complexKey.left
            complexKey.right = swapped
            val outRight = swapped xor combinedInts[16]
            complexKey.right = outRight
            val outLeft = newLeft xor combinedInts[17]
            complexKey.left = outLeft
            charData[0] = (outLeft ushr 16).toChar()
            charData[1] = outLeft.toChar()
            charData[2] = (outRight ushr 16).toChar()
            charData[3] = outRight.toChar()
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(combinedInts)
            val position = complexKey.blockIndex
            // Output positions are blockIndex times 2 because each int yields two chars; at
            // blockIndex 2, chars 4 to 7 are written.
            resultBuffer[position * 2] = charData[0]
            resultBuffer[position * 2 + 1] = charData[1]
            resultBuffer[position * 2 + 2] = charData[2]
            resultBuffer[position * 2 + 3] = charData[3]
            // moves the block index forward
            try {
                val values = ReflectionCache.values
                var method = values[-1207453755]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        2753 - Process.getGidForName(""),
                        45 - KeyEvent.getDeadChar(0, 0),
                        ExpandableListView.getPackedPositionType(0L).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0.toByte(), 0.toShort(), (0 or 0x37).toByte(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-1207453755] = method
                }
                (method as Method).invoke(null, complexKey, complexKey)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length must not exceed data.size * 2, the buffer size; any characters past length are
        // dropped.
        val decoded = String(resultBuffer, 0, length)
        cursorB = (cursorA + 113) % 128
        output[0] = decoded
    }

    /**
     * Decodes a name from the string pool.
     *
     * @param offsetSeed Determines the start position in the pool.
     * @param lengthSeed Determines the length of the result.
     * @param valueSeed  Determines the first character.
     * @param output     Array that receives the decoded string.
     */
    private fun decodeBytes(offsetSeed: Byte, lengthSeed: Short, valueSeed: Byte, output: Array<Any?>) {
        val pool = stringPool
        // With all seeds 0, position is 4, value is 122 and size is 1, so a single byte is stored
        // and the method returns without reading the pool.
        var position = 4 - offsetSeed * 3
        var value = 122 - valueSeed
        val size = 1 - lengthSeed * 4
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        if (pool == null) {
            // When there is no pool, the first byte is last minus position instead of the value
            // from valueSeed.
            value = last + -position
            position++
            index = 0
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            // Bytes keep only the low 8 bits of value, so a value of 300 is stored as 44.
            if (index == last) {
                // each byte becomes the char of the same value
                output[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -pool!![position]
            position++
        }
    }
}
