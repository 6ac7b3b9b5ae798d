/*
 * Supplies a ProvidedComponent on demand: invoke calls provide, which looks up a ServiceDependency
 * in ServiceLocator and wraps it in DefaultProvidedComponent, or else throws NotImplementedError
 * with a message built partly by decodeValues. decodeValues finds static helper methods by
 * reflection once and caches them in ReflectionCache.values under integer keys. It derives a
 * subkey table from sessionValues, then runs a sixteen-round Feistel pass over each pair of input
 * ints. decodeName builds the method names for those lookups from stringData, so initStringData
 * and initSessionValues must run in the init block before any decoding. The counters are shared
 * mutable state, each reassigned modulo 128 as the methods run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection
import java.lang.reflect.Method

/**
 * A single shared instance that also serves as a zero-argument function, so its fields act as
 * global state for every caller.
 */
internal object ProvidedComponentFactory : Lambda<Any?>(0), Function0<Any?> {
    /**
     * stepCounter and stepCounterNext feed each other: each update adds a constant to one and
     * stores the sum modulo 128 in the other.
     */
    private var stepCounter: Int = 0
    private var stepCounterNext: Int = 0
    /**
     * decodeName reads this, subtracting successive bytes from a running value to form each
     * character after the first.
     */
    private var stringData: ByteArray? = null

    private var stringKey: Int = 0
    private var counterA: Int = 0
    private var counterB: Int = 0
    /**
     * Source table for the subkeys in decodeValues; the rounds read entries 0 to 17 of the derived
     * table, so it needs at least 18 entries.
     */
    private var sessionValues: IntArray? = null

    init {
        initStringData()
        stepCounter = 0
        stepCounterNext = 1
        counterA = 0
        counterB = 1
        initSessionValues()
        // With counterB set to 1 just above, this yields 1 + 7 = 8, and counterA becomes 8 % 128 =
        // 8.
        val i = counterB + 7
        counterA = i % 128
        val i2 = i % 2
    }

    // Decodes a packed string from [data] block by block and stores its first [len] chars in res[0]
    private fun decodeValues(
        data: IntArray,
        len: Int,
        res: Array<Any?>,
    ) {
        // local carries the two 32-bit halves and the block index; it is also passed to the
        // reflected helpers.
        val local = UnicoSecuritySDK12()
        val block = CharArray(4)
        // Each input int becomes two 16-bit chars, so four ints give eight chars; len must not
        // exceed this size, since the result is cut to len chars.
        val ret = CharArray(data.size * 2)
        var arr = sessionValues
        var error: Throwable? = null

        // The labelled do-while(false) works as a block: a failed reflective call breaks out to
        // the rethrow at the end, and success returns from inside.
        arrOfNulls@ do {
            if (arr != null) {
                val blockSize: Int = arr.size
                val decoded = IntArray(blockSize)
                var i = 0

                while (i < blockSize) {
                    val key: Int = arr[i]
                    val value = try {
                        val values = ReflectionCache.values
                        // The cache is checked first, so loading the class and decoding the name
                        // happen only when the key has no entry yet.
                        var method = values.get(-414434691)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 2212,
                                35 - Color.argb(0, 0, 0, 0),
                                (6493 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any?>(1)
                            // All three arguments are zero, so decodeName builds a one-character
                            // name (length = 0 * 3 + 1).
                            decodeName(b.toShort(), b1, b1.toShort(), name)
                            method = type.getMethod(name[0] as String, Integer.TYPE)
                            values.put(-414434691, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        error = e
                        break@arrOfNulls
                    }
                    decoded[i] = value
                    i++
                }
                arr = decoded
            }

            // The table size comes from the first pass, which keeps the length of sessionValues.
            val size = arr!!.size
            val ress = IntArray(size)
            var arr2 = sessionValues
            if (arr2 != null) {
                val outputSize = arr2.size
                val output = IntArray(outputSize)
                var i = 0

                while (i < outputSize) {
                    // The parity of this sum picks between two branches; both resolve the same
                    // cached method key and differ only in how i advances.
                    val step = stepCounter + 7
                    stepCounterNext = step % 128
                    if (step % 2 == 0) {
                        val key = arr2[i]
                        val value = try {
                            val values = ReflectionCache.values
                            var method = values.get(-414434691)
                            if (method == null) {
                                val first = 2211 - View.resolveSize(0, 0)
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val type = ReflectionCache.loadClass(
                                    first,
                                    (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 36,
                                    (6493 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any?>(1)
                                decodeName(b.toShort(), b1, b1.toShort(), name)
                                method = type.getMethod(name[0] as String, Integer.TYPE)
                                values.put(-414434691, method)
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            error = e
                            break@arrOfNulls
                        }
                        output[i] = value
                        i = i shl 1
                    } else {
                        val key = arr2[i]
                        val value = try {
                            val values = ReflectionCache.values
                            var method = values.get(-414434691)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    View.resolveSize(0, 0) + 2211,
                                    Color.green(0) + 35,
                                    (6492 - Process.getGidForName("")).toChar(),
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any?>(1)
                                decodeName(b.toShort(), b1, b1.toShort(), name)
                                method = type.getMethod(name[0] as String, Integer.TYPE)
                                values.put(-414434691, method)
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            error = e
                            break@arrOfNulls
                        }
                        output[i] = value
                        i++
                    }
                }

                arr2 = output
            }

            // ress receives the transformed table and serves as the subkey array for every block
            // below.
            System.arraycopy(arr2, 0, ress, 0, size)
            // Nothing in this method advances sessionIndex after this reset, so progress through
            // data depends on the reflected call that receives local.
            local.sessionIndex = 0

            while (true) {
                val index = local.sessionIndex
                // Decoding ends once the index passes the last int; the output is the first len
                // chars of ret.
                if (index >= data.size) {
                    res[0] = String(ret, 0, len)
                    return
                }
                // Each int is split into high and low 16-bit chars, then rejoined into halves:
                // data[index] = 0x00410042 gives chars 0x0041 and 0x0042, and left becomes
                // 0x00410042 again. data[index + 1] is read too, so each block needs two ints.
                block[0] = (data[index] shr 16).toChar()
                block[1] = data[index].toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                val next = index + 1
                block[3] = data[next].toChar()
                local.left = (block[0].code shl 16) + block[1].code
                local.right = (block[2].code shl 16) + block[3].code
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(ress)
                val step = stepCounter + 105
                stepCounterNext = step % 128
                val stepParity = step % 2

                // Sixteen rounds, each mixing one subkey into the left half
                for (round in 0 until 16) {
                    // Each round XORs a subkey into left, passes the result through
                    // onErrorAcessoBio, and combines it by reflection. The old right then becomes
                    // left and the combined value becomes right.
                    local.left = local.left xor ress[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(local.left)
                    val value = try {
                        val values = ReflectionCache.values
                        var method = values.get(-264183923)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2337 - Color.green(0),
                                38 - View.resolveSize(0, 0),
                                (45424 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            ) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any?>(1)
                            decodeName(57, b, b.toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Integer.TYPE,
                                Any::class.java,
                                Any::class.java,
                            )
                            values.put(-264183923, method)
                        }
                        (method as Method).invoke(null, local, mixed, local, local) as Int
                    } catch (e: Throwable) {
                        error = e
                        break@arrOfNulls
                    }
                    local.left = local.right
                    local.right = value
                }

                // After the last round the halves are swapped back and whitened with the two final
                // subkeys: for halves L and R, right becomes L xor ress[16] and left becomes R xor
                // ress[17].
                val leftValue = local.left
                local.left = local.right
                val rightValue = local.left
                local.right = leftValue
                val newRight = leftValue xor ress[16]
                local.right = newRight
                val newLeft = rightValue xor ress[17]
                local.left = newLeft
                // ushr splits without sign extension, so a negative half still yields its exact
                // high 16 bits.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(ress)
                val outIndex = local.sessionIndex
                // The block for sessionIndex k fills chars 2k to 2k + 3, matching two input ints
                // per block.
                ret[outIndex * 2] = block[0]
                ret[outIndex * 2 + 1] = block[1]
                ret[outIndex * 2 + 2] = block[2]
                ret[outIndex * 2 + 3] = block[3]

                try {
                    val values = ReflectionCache.values
                    // The reflected method receives local twice and returns nothing used here; the
                    // next loop check then reads sessionIndex again.
                    var method = values.get(-1207453755)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            Color.blue(0) + 2754,
                            45 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            View.getDefaultSize(0, 0).toChar(),
                        ) as Class<*>
                        val b: Byte = 2
                        val b1 = (b - 2).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeName(b.toShort(), b1, b1.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-1207453755, method)
                    }
                    (method as Method).invoke(null, local, local)
                } catch (e: Throwable) {
                    error = e
                    break@arrOfNulls
                }

                val nextStep = stepCounterNext + 75
                stepCounter = nextStep % 128
                val nextParity = nextStep % 2
            }
        } while (false)

        // Reflection failures surface their underlying cause when there is one
        val failure = error!!
        val cause = failure.cause
        if (cause != null) {
            throw cause
        }
        throw failure
    }

    internal fun initSessionValues() {
        sessionValues = intArrayOf()
    }

    /**
     * Updates the counters around provide and returns its result when counterA + 37 is odd,
     * otherwise throws NullPointerException. On the first call counterA becomes (1 + 79) % 128 =
     * 80, then 80 + 37 = 117 is odd, so the component is returned and counterB becomes 117. The
     * catch rethrows the same Throwable unchanged.
     */
    override fun invoke(): Any? {
        val i = counterB + 79
        counterA = i % 128
        val i2 = i % 2
        try {
            val bl = provide()
            val i3 = counterA + 37
            counterB = i3 % 128
            if (i3 % 2 != 0) {
                return bl
            }
            throw NullPointerException()
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * The lookup result decides the outcome: a non-null result is cast to ServiceDependency and
     * wrapped, and null leads to the error below.
     */
    fun provide(): ProvidedComponent {
        val w =
            ServiceLocator.get(
                Reflection.getOrCreateKotlinClass(ServiceDependency::class.java)
            )
        if (w != null) {
            return DefaultProvidedComponent(w as ServiceDependency)
        }
        val simpleName = Reflection.getOrCreateKotlinClass(
            ServiceDependency::class.java
        ).simpleName
        val encoded = intArrayOf()
        val len = 28 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val out = arrayOfNulls<Any?>(1)
        decodeValues(encoded, len, out)
        // The message is the dependency's simple class name followed by the decoded text,
        // interned.
        val msg = simpleName + (out[0] as String).intern()
        throw NotImplementedError(msg)
    }

    // Builds a name from the bytes of [stringData], starting at offsets derived from the arguments
    private fun decodeName(s: Short, b: Byte, s1: Short, res: Array<Any?>) {
        val length = b * 3 + 1
        var offset = 4 - s1 * 4
        val bytes = stringData
        var current = s + 65
        val result = ByteArray(length)
        val last = length - 1
        var index: Int
        if (bytes == null) {
            current += -offset
            offset++
            index = 0
        } else {
            index = 0
        }

        while (true) {
            result[index] = current.toByte()
            val nextIndex = index + 1
            if (index == last) {
                // ISO_8859_1 maps each byte to exactly one char, so the string length equals the
                // byte count.
                res[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            current += -bytes!![offset]
            offset++
            index = nextIndex
        }
    }

    /**
     * Fills the field decodeName reads; the init block calls it before any lookup can need a name.
     */
    internal fun initStringData() {
        stringData = ByteArray(0)
        stringKey = 148
    }
}
