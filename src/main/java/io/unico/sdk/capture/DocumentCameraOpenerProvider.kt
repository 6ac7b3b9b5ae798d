/*
 * Supplies DocumentCameraOpener instances by acting as a no-argument function. invoke delegates to
 * createOpener, which asks ServiceLocator for a registered opener; if none is registered, it
 * throws NotImplementedError with a message built from the type's simple name and text produced by
 * decrypt. decrypt turns an int array into text with a 16-round Feistel loop. Its round keys come
 * from cipherKey, with each word passed through a static method found by reflection, and
 * decodeName builds the names of the reflected methods from decodeTable. Found Method objects are
 * cached in ReflectionCache.values under fixed int keys, and the init block must set the table and
 * key before either helper runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import io.unico.internal.BlowfishMath

internal object DocumentCameraOpenerProvider : Function0<DocumentCameraOpener> {

    /**
     * Read by decodeName when it adds each step to the running value; assigned only by initTable.
     */
    private var decodeTable: ByteArray? = null
    private var decodeSeed: Int = 0
    /**
     * Source words for decrypt's round keys; decrypt converts copies of it and never writes the
     * converted words back to this field.
     */
    private var cipherKey: IntArray? = null
    /**
     * The four counters below are kept in 0..127 because every write reduces a non-negative sum
     * modulo 128.
     */
    private var decryptCounter: Int = 0
    private var decryptStep: Int = 0
    private var invokeCounter: Int = 0
    private var invokeStep: Int = 0

    /**
     * Runs initTable and initKey before the counters are seeded, so decodeName and decrypt always
     * find their state set; the last step gives invokeCounter = (1 + 101) % 128 = 102.
     */
    init {
        initTable()
        decryptCounter = 0
        decryptStep = 1
        invokeCounter = 0
        invokeStep = 1
        initKey()
        val next = invokeStep + 101
        invokeCounter = next % 128
    }

    // Decrypts an obfuscated string; each pair of ints is one block run through 16 Feistel rounds
    private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
        // state carries the left and right halves and the block position, and is also handed to
        // the reflected methods below.
        val state = CipherState()
        val block = CharArray(4)
        // Two chars per input int, because each int is split into a high and a low 16-bit half.
        val output = CharArray(data.size * 2)
        var key = cipherKey
        // Each key word is replaced by the result of a static int-to-int method; its class comes
        // from ReflectionCache.loadClass and its name from decodeName.
        if (key != null) {
            val size = key.size
            val converted = IntArray(size)
            for (i in 0 until size) {
                val tick = decryptStep + 117
                decryptCounter = tick % 128
                val word = key[i]
                converted[i] = try {
                    val args = arrayOf<Any?>(word)
                    val values = ReflectionCache.values
                    // The same cache key is used by both conversion loops, so the first lookup
                    // stores the Method and all later conversions reuse it.
                    var method = values.get(-414434691)
                    if (method == null) {
                        val classIndex = 2211 - TextUtils.getOffsetBefore("", 0)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectionCache.loadClass(
                            classIndex,
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 34,
                            (ExpandableListView.getPackedPositionType(0L) + 6493).toChar()
                        ) as Class<*>
                        val offset: Byte = 0
                        val index: Byte = offset
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(offset, index, index.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        values.put(-414434691, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target method, so rethrowing the
                    // cause surfaces the original exception to the caller.
                    throw e.cause ?: e
                }
            }
            // Only the size of this converted array is used below; the round keys are copied from
            // the second conversion.
            key = converted
        }
        val size = key!!.size
        val roundKeys = IntArray(size)
        var source = cipherKey
        if (source != null) {
            val sourceSize = source.size
            val converted = IntArray(sourceSize)
            val tick = decryptStep + 109
            decryptCounter = tick % 128
            var index = 0
            while (index < sourceSize) {
                val step = decryptCounter + 75
                decryptStep = step % 128
                // The parity of step picks the branch; both branches run the same cached lookup
                // and convert the word at index.
                if (step % 2 == 0) {
                    val word = source[index]
                    converted[index] = try {
                        val args = arrayOf<Any?>(word)
                        val values = ReflectionCache.values
                        var method = values.get(-414434691)
                        if (method == null) {
                            val classIndex = 2211 - TextUtils.getCapsMode("", 0, 0)
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                classIndex,
                                35 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                (TextUtils.getOffsetBefore("", 0) + 6493).toChar()
                            ) as Class<*>
                            val offset: Byte = 0
                            val nameIndex: Byte = offset
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(offset, nameIndex, nameIndex.toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values.put(-414434691, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index %= 0
                } else {
                    val word = source[index]
                    converted[index] = try {
                        val args = arrayOf<Any?>(word)
                        val values = ReflectionCache.values
                        var method = values.get(-414434691)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2210 - TextUtils.indexOf("", '0'),
                                View.resolveSizeAndState(0, 0, 0) + 35,
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 6493).toChar()
                            ) as Class<*>
                            val offset: Byte = 0
                            val nameIndex: Byte = offset
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(offset, nameIndex, nameIndex.toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            values.put(-414434691, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
            }
            source = converted
        }
        // Copies size words, taken from the first conversion, into roundKeys; the 16 rounds and
        // the final two whitening steps read indexes 0 through 17.
        System.arraycopy(source, 0, roundKeys, 0, size)
        state.position = 0
        while (true) {
            var position = state.position
            // The loop ends once state.position reaches data.size; out[0] then receives the first
            // length chars of output.
            if (position >= data.size) {
                out[0] = String(output, 0, length)
                return
            }
            // Two ints make one block of four 16-bit chars; for example, data[position] =
            // 0x00010002 gives block[0] = 1 and block[1] = 2.
            block[0] = (data[position] shr 16).toChar()
            block[1] = data[position].toChar()
            block[2] = (data[position + 1] shr 16).toChar()
            position++
            block[3] = data[position].toChar()
            // The chars are packed back into two 32-bit halves, high char first.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // Called once before the rounds and once again after each block, so whatever order
            // change it makes is paired within every block.
            BlowfishMath.reverse(roundKeys)
            // Each round XORs left with its round key and mixes it through roundFunction; the
            // reflected call combines that with state to give the new right half, while left takes
            // the old right.
            for (round in 0 until 16) {
                val tick = decryptCounter + 121
                decryptStep = tick % 128
                state.left = state.left xor roundKeys[round]
                val mixed = BlowfishMath.roundFunction(state.left)
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = state
                    args[2] = state
                    args[1] = mixed
                    args[0] = state
                    val values = ReflectionCache.values
                    // Uses a separate cache key because this method has the signature (Object,
                    // int, Object, Object).
                    var method = values.get(-264183923)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "") + 2337,
                            TextUtils.indexOf("", "") + 38,
                            (Color.blue(0) + 45425).toChar()
                        ) as Class<*>
                        val offset: Byte = 0
                        val nameIndex: Byte = offset
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(offset, nameIndex, (nameIndex.toInt() or 0x39).toByte().toShort(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        values.put(-264183923, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
            }
            // After the rounds the halves are swapped back, then whitened with roundKeys[16] and
            // roundKeys[17].
            val left = state.left
            val swapped = state.right
            state.left = swapped
            state.right = left
            val newRight = left xor roundKeys[16]
            state.right = newRight
            val newLeft = swapped xor roundKeys[17]
            state.left = newLeft
            // ushr keeps the high halves unsigned, so negative ints still yield their upper 16
            // bits.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            BlowfishMath.reverse(roundKeys)
            val offset = state.position
            // Writes four chars starting at state.position * 2; for example, position 2 fills
            // output indexes 4 to 7.
            output[offset * 2] = block[0]
            output[offset * 2 + 1] = block[1]
            output[offset * 2 + 2] = block[2]
            output[offset * 2 + 3] = block[3]
            // Within this loop, state.position changes only through the state object passed to the
            // reflected calls, so the exit check at 145 depends on them.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val values = ReflectionCache.values
                var method = values.get(-1207453755)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        2754 - (ViewConfiguration.getTouchSlop() shr 8),
                        Color.green(0) + 45,
                        Drawable.resolveOpacity(0, 0).toChar()
                    ) as Class<*>
                    val nameOffset: Byte = 0
                    val nameIndex: Byte = nameOffset
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameOffset, nameIndex, (nameIndex + 2).toByte().toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    values.put(-1207453755, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    @JvmStatic
    internal fun initKey() {
        // Assigns the key decrypt reads; it is called from the init block before any decryption.
        cipherKey = intArrayOf()
    }

    /**
     * Updates the invoke counters around createOpener; any exception from createOpener propagates
     * to the caller unchanged.
     */
    override fun invoke(): DocumentCameraOpener {
        val tick = invokeStep + 43
        invokeCounter = tick % 128
        val opener: DocumentCameraOpener = createOpener()
        val next = invokeCounter + 63
        invokeStep = next % 128
        return opener
    }

    fun createOpener(): DocumentCameraOpener {
        val tick = invokeStep + 35
        invokeCounter = tick % 128
        // Looks up an opener registered for the DocumentCameraOpener class; a non-null result is
        // cast to that type.
        val instance = ServiceLocator.resolve(DocumentCameraOpener::class)
        if (instance != null) {
            val opener = instance as DocumentCameraOpener
            val next = invokeStep + 29
            invokeCounter = next % 128
            if (next % 2 == 0) {
                return opener
            }
            throw NullPointerException()
        }
        // When nothing is registered, the error message is the simple name followed by the
        // decrypted suffix, interned to a canonical string.
        val simpleName = DocumentCameraOpener::class.simpleName
        val out = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), TextUtils.getOffsetBefore("", 0) + 28, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Builds a method name used for reflective lookups from the decode table
    private fun decodeName(offset: Byte, index: Byte, seed: Short, out: Array<Any?>) {
        // position starts at 3 - index * 3, size is offset * 3 + 1 and value is seed + 65; with
        // offset 0, index 0 and seed 0, this gives a one-char name of code 65 and returns on the
        // first pass.
        var position = 3 - index * 3
        val size = offset * 3 + 1
        var value = seed + 65
        val table = decodeTable
        val decoded = ByteArray(size)
        var written = 0
        if (table == null) {
            value = size + position
        }
        while (true) {
            val next = written + 1
            // Each later byte is the previous value plus the table entry at the next position,
            // because position is advanced before it is read.
            position++
            decoded[written] = value.toByte()
            if (next == size) {
                // Masking with 0xff maps each byte to a char in 0..255 instead of sign-extending
                // negative bytes.
                out[0] = String(CharArray(size) { (decoded[it].toInt() and 0xff).toChar() })
                return
            }
            value += table!![position]
            written = next
        }
    }

    @JvmStatic
    internal fun initTable() {
        decodeTable = byteArrayOf()
        decodeSeed = 238
    }
}
