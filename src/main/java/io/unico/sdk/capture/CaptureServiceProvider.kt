/*
 * Builds the CaptureService that this object hands out as a function value. invoke delegates to
 * createCaptureService, which wraps the CaptureDependency found through ServiceLocator, or else
 * throws NotImplementedError with a suffix produced by decryptString. decryptString derives a key
 * schedule from keyTable and runs a 16-round Feistel-style transform over pairs of ints, calling
 * helpers that it finds by reflection and caches in ReflectionCache.values. decodeName builds
 * those helpers' method names from nameBytes. Counters kept modulo 128 pick between branches, and
 * the init block sets the tables before any decoding runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing () -> CaptureService lets this object be passed anywhere a provider lambda is
 * expected, and calling it runs invoke.
 */
internal object CaptureServiceProvider : () -> CaptureService {

    /**
     * Byte table read by decodeName when it builds each character after the first. It stays null
     * until initNameBytes runs.
     */
    private var nameBytes: ByteArray? = null

    /**
     * Masked with 6 in decryptString to get the decodeName arguments for the per-block method
     * lookup. For example, 235 and 6 gives 2.
     */
    private var nameSeed = 0

    /**
     * Raw key table. decryptString maps every entry through a reflectively found Int-to-Int method
     * before using it as round keys.
     */
    private var keyTable: IntArray? = null

    /**
     * counterA and counterB are rewritten as sums modulo 128, so they stay in 0..127, and the
     * parity of each sum picks the branch that runs.
     */
    private var counterA = 0

    private var counterB = 1

    /**
     * stateA and stateB work like the counters but serve invoke and the init block.
     */
    private var stateA = 0

    private var stateB = 1

    /**
     * initNameBytes runs first so nameBytes is set before decodeName runs during any later
     * decryption.
     */
    init {
        initNameBytes()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initKeyTable()
        // At this point stateA is 0, so the sum is 117 and 117 % 128 leaves stateB at 117.
        val instanceStateB = stateA + 117
        stateB = instanceStateB % 128
    }

    // Decrypts the block-encoded data into a string of outLength chars and stores it in result[0].
    private fun decryptString(data: IntArray, outLength: Int, result: Array<Any?>) {
        // The sdk object carries the left and right halves and the block index, and it is passed
        // to the reflective helpers, which read and update it.
        val sdk = UnicoSecuritySDK12()
        val cs = CharArray(4)
        // Each int yields two 16-bit chars, so four input ints give room for eight output chars.
        val buf = CharArray(data.size * 2)
        // This first mapping pass only supplies the key-schedule length read below. The keys
        // themselves come from the second pass.
        var table = keyTable
        if (table != null) {
            val mapped = IntArray(table.size)
            for (i in mapped.indices) {
                val step = counterA + 109
                counterB = step % 128
                val value = table[i]
                mapped[i] = try {
                    val values = ReflectionCache.values
                    // The resolved Method is cached under a fixed key, so loadClass and decodeName
                    // run only on the first lookup.
                    var method = values[-414434691]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2211 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            KeyEvent.normalizeMetaState(0) + 35,
                            (6493 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        // With s = 0, decodeName's length is 1 - 0 * 3 = 1, so the method name is
                        // a single character.
                        decodeName(b, b1, b1.toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        values[-414434691] = method
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (throwable: Throwable) {
                    // Reflection wraps the target's exception, and rethrowing its cause surfaces
                    // the original error.
                    throw throwable.cause ?: throwable
                }
            }
            table = mapped
        }
        // Rounds read keys[0] to keys[15] plus keys[16] and keys[17], so the table must yield at
        // least 18 entries.
        val length = table!!.size
        val keys = IntArray(length)
        var source = keyTable
        if (source != null) {
            val step = counterB + 5
            counterA = step % 128
            val sourceLength = source.size
            val mapped = IntArray(sourceLength)
            // The parity of step decides whether mapping starts at index 0 or 1.
            var i = if (step % 2 != 0) 1 else 0
            while (i < sourceLength) {
                val turn = counterB + 99
                counterA = turn % 128
                if (turn % 2 != 0) {
                    val value = source[i]
                    mapped[i] = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val first = 2211 - Color.blue(0)
                            val second = (ViewConfiguration.getPressedStateDuration() shr 16) + 35
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val type = ReflectionCache.loadClass(
                                first,
                                second,
                                ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 6492).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b, b1, b1.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    // the position is not advanced on this path
                } else {
                    val value = source[i]
                    mapped[i] = try {
                        val values = ReflectionCache.values
                        var method = values[-414434691]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "") + 2211,
                                35 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (6493 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b, b1, b1.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values[-414434691] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    i++
                }
            }
            source = mapped
        }
        // Copies the second pass's mapped entries into keys, which the rounds then read.
        System.arraycopy(source, 0, keys, 0, length)
        sdk.index = 0
        // the reflective call at the end of each block advances sdk.index
        while (sdk.index < data.size) {
            var position = sdk.index
            // Each block spans data[position] and data[position + 1], each split into high and low
            // 16 bits. data therefore needs an int at index + 1 for every block.
            cs[0] = (data[position] shr 16).toChar()
            cs[1] = data[position].toChar()
            cs[2] = (data[position + 1] shr 16).toChar()
            position++
            cs[3] = data[position].toChar()
            // Reassembles the four chars into two 32-bit halves, left from the first int and right
            // from the second.
            sdk.left = (cs[0].code shl 16) + cs[1].code
            sdk.right = (cs[2].code shl 16) + cs[3].code
            // The same static helper runs on keys before and after every block.
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(keys)
            var round = 0
            while (round < 16) {
                val turn = counterB + 123
                counterA = turn % 128
                if (turn % 2 != 0) {
                    // Each round XORs the left half with the round key, passes it through
                    // onErrorAcessoBio and then the cached four-argument helper, and then swaps
                    // the halves.
                    sdk.left = sdk.left xor keys[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(sdk.left)
                    val next = try {
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionCache.loadClass(
                                2337 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                38 - KeyEvent.keyCodeFromString(""),
                                (-16731791 - Color.rgb(0, 0, 0)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(57.toByte(), b, b.toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values[-264183923] = method
                        }
                        (method as Method).invoke(null, sdk, mixed, sdk, sdk) as Int
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    sdk.left = sdk.right
                    sdk.right = next
                    round += 79
                } else {
                    sdk.left = sdk.left xor keys[round]
                    val mixed = UnicoSecuritySDK12.onErrorAcessoBio(sdk.left)
                    val next = try {
                        val values = ReflectionCache.values
                        var method = values[-264183923]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 2337,
                                37 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (View.MeasureSpec.getMode(0) + 45425).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(57.toByte(), b, b.toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values[-264183923] = method
                        }
                        (method as Method).invoke(null, sdk, mixed, sdk, sdk) as Int
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    sdk.left = sdk.right
                    sdk.right = next
                    round++
                }
            }
            // Undoes the last swap and then XORs the halves with keys[16] and keys[17] as final
            // whitening.
            val oldLeft = sdk.left
            val newLeft = sdk.right
            sdk.left = newLeft
            sdk.right = oldLeft
            val right = oldLeft xor keys[16]
            sdk.right = right
            val left = newLeft xor keys[17]
            sdk.left = left
            // ushr shifts in zeros, so a negative half gives a clean upper char instead of a
            // sign-extended one.
            cs[0] = (left ushr 16).toChar()
            cs[1] = left.toChar()
            cs[2] = (right ushr 16).toChar()
            cs[3] = right.toChar()
            UnicoSecuritySDK12.onSystemChangedTypeCameraTimeoutFaceInference(keys)
            val offset = sdk.index
            // The index counts ints, so its char offset is index * 2. The block starting at int 2
            // fills buf[4] to buf[7].
            buf[offset * 2] = cs[0]
            buf[offset * 2 + 1] = cs[1]
            buf[offset * 2 + 2] = cs[2]
            buf[offset * 2 + 3] = cs[3]
            try {
                val values = ReflectionCache.values
                var method = values[-1207453755]
                if (method == null) {
                    val first = 2754 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    val second = 45 - KeyEvent.getDeadChar(0, 0)
                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val type = ReflectionCache.loadClass(
                        first,
                        second,
                        (1 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)).toChar()
                    ) as Class<*>
                    // With nameSeed at 235, b is 2 and b1 is 0, so decodeName again gets s = 0 and
                    // returns a one-character name.
                    val b = (nameSeed and 6).toByte()
                    val b1 = (b - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(b, b1, b1.toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-1207453755] = method
                }
                (method as Method).invoke(null, sdk, sdk)
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
        }
        // Only the first outLength chars are kept, and outLength must not exceed data.size * 2.
        result[0] = buf.concatToString(0, outLength)
    }

    /**
     * Gives keyTable a non-null array, so decryptString takes its mapping passes instead of
     * skipping them.
     */
    internal fun initKeyTable() {
        keyTable = intArrayOf()
    }

    /**
     * stateB keeps its init value of 117, so 117 + 123 = 240 is even and createCaptureService's
     * result is returned. stateA becomes 240 % 128 = 112.
     */
    override fun invoke(): CaptureService {
        val instanceStateB = stateB + 123
        stateA = instanceStateB % 128
        if (instanceStateB % 2 == 0) {
            return createCaptureService()
        }
        createCaptureService()
        throw NullPointerException()
    }

    // Wraps the registered dependency, or fails with a message decrypted at runtime.
    fun createCaptureService(): CaptureService {
        // A null result means nothing is registered for CaptureDependency, which leads to the
        // error path.
        val dependency = ServiceLocator.resolve(CaptureDependency::class)
        if (dependency != null) {
            return CaptureServiceImpl(dependency as CaptureDependency)
        }
        // simpleName is nullable, and Kotlin's String?.plus turns a null name into the text
        // "null".
        val name = CaptureDependency::class.simpleName
        val data = intArrayOf()
        // resolveSizeAndState with a zero size and an unspecified spec returns 0, so length is 28.
        val length = 28 - View.resolveSizeAndState(0, 0, 0)
        val result = arrayOfNulls<Any>(1)
        decryptString(data, length, result)
        // intern returns the canonical pooled instance of the decrypted suffix.
        throw NotImplementedError(name + (result[0] as String).intern())
    }

    // Builds a method name from the byte table and stores it in result[0].
    private fun decodeName(b: Byte, b1: Byte, s: Short, result: Array<Any?>) {
        // The name length is 1 - 3 * s, so s = 0 gives one byte and s = -1 gives four.
        val length = 1 - s * 3
        // The first output byte is b + 65, and each later byte is derived from the one before it.
        var value = b + 65
        val bytes = nameBytes
        // The table read position starts at 3 - 4 * b1 and is pre-incremented before each read.
        var position = 3 - b1 * 4
        val out = ByteArray(length)
        val last = length - 1
        var i = 0
        // When the table is missing, the start value is mirrored around last. The loop can still
        // read bytes later when last is above 0.
        if (bytes == null) {
            value = -value + last
        }
        // Each pass stores the running value, and returns once the last index is written.
        // Otherwise it subtracts the next table byte from the value.
        while (true) {
            out[i] = value.toByte()
            position++
            if (i == last) {
                // ISO_8859_1 maps each byte to exactly one char, so the name has length chars.
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            val next = bytes!![position]
            i++
            value = -next + value
        }
    }

    /**
     * Sets both fields that decodeName and decryptString read. It must run before either is
     * called, which the init block ensures.
     */
    internal fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 235
    }
}
