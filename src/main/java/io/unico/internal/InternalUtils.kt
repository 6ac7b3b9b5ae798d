/*
 * Provides shared helpers for the SDK: a Gson instance with custom handling for OzAbstractMedia,
 * streamed file hashing, size swapping, a network check, coroutine launching with listener
 * callbacks, time slotting and regex group lookup. Several helpers build their string constants at
 * run time through decryptString, which maps its char table and key through static methods found
 * by reflection and cached in ReflectionCache.values. decodeMethodName supplies those method names
 * from methodNameData. The init block fills the byte data and cipher fields before building Gson,
 * so the cipher state is set before any public helper can run.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.io.File
import java.lang.reflect.Method
import java.security.MessageDigest
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

object InternalUtils {
    /**
     * Delta bytes that decodeMethodName subtracts from a running value; a null array makes that
     * method take its alternate start branch.
     */
    private var methodNameData: ByteArray? = null
    private var methodNameSeed: Int = 0
    /**
     * Char table that decryptString indexes as row * key + column after mapping each entry through
     * a reflective helper.
     */
    private var cipherTable: CharArray? = null
    /**
     * Raw key; decryptString maps it reflectively, and the mapped char's code serves as row width
     * and column modulus.
     */
    private var cipherKey: Char = '\u0000'
    private val gsonInstance: Gson
    /**
     * Kotlin runs object initializers in order, so the cipher and method-name fields are set
     * before Gson is built.
     */
    init {
        initMethodNameData()
        initCipher()
        // One adapter is registered for each direction, and both cover OzAbstractMedia and every
        // subtype of it.
        gsonInstance = GsonBuilder()
            .registerTypeHierarchyAdapter(
                OzAbstractMedia::class.java,
                OzAbstractMediaSerializer()
            )
            .registerTypeHierarchyAdapter(
                OzAbstractMedia::class.java,
                MediaDeserializer()
            )
            .create()
    }
    /**
     * Called only from init, before decodeMethodName can read the data.
     */
    private fun initMethodNameData() {
        methodNameData = byteArrayOf()
        methodNameSeed = 150
    }
    /**
     * Called only from init, so decryptString sees these values on its first call.
     */
    private fun initCipher() {
        cipherKey = '\u56bd'
        cipherTable = charArrayOf()
    }
    // Decodes an encoded string with a pair cipher over the char table; table and key are first mapped through reflectively loaded helpers
    private fun decryptString(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
        // When encoded is null, chars is null, and the !! dereferences below throw unless length
        // is 0.
        val chars = encoded?.toCharArray()
        // Mutable state shared by the reflective helpers; the branches after the first helper call
        // read its row and column fields.
        val state = CipherState()
        var table = cipherTable
        // A null table is left as is; table!! below throws only when a pair of differing chars
        // needs a lookup.
        if (table != null) {
            val mapped = CharArray(table.size)
            for (index in table.indices) {
                val c = table[index]
                // Each table char is passed as an int to a cached static method. The reflective
                // lookup runs only while the cache lacks entry 1435528416.
                mapped[index] = try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ReflectionCache.values
                    var method = cache[1435528416]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
                        // The sign of the fraction is folded to -1, 0 or 1; complexToFraction of 0
                        // returns 0, so no offset is added.
                        val classId = (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1) + 933
                        // Touch slop values below 256 shift to 0 and leave the base unchanged.
                        val classKey = ((ViewConfiguration.getTouchSlop() shr 8) + 58112).toChar()
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectionCache.loadClass(
                            classId, classKey,
                            (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 51
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[1435528416] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Unwraps the exception thrown by Method.invoke so that callers see the
                    // helper's own exception, not the reflection wrapper.
                    throw e.cause ?: e
                }
            }
            // Only the local copy is replaced; cipherTable keeps its raw chars, so the mapping is
            // repeated on every call.
            table = mapped
        }
        // The key goes through the same cache entry as the table, so this loadClass path is
        // reached only if the loop above did not fill it.
        val key: Char = try {
            val args = arrayOf<Any?>(cipherKey.code)
            val cache = ReflectionCache.values
            var method = cache[1435528416]
            if (method == null) {
                val classId = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 933
                val classKey = (58111 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                val value = TypedValue.complexToFloat(0)
                val cls = ReflectionCache.loadClass(
                    classId, classKey,
                    52 - (if (value > 0.0F) 1 else if (value == 0.0F) 0 else -1)
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeMethodName(0, 0, 0, nameOut)
                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache[1435528416] = method
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val pairEnd: Int
        // An odd length leaves a final unpaired char that is only shifted. For example, length 5
        // gives pairEnd 4, and result[4] = chars[4] - shift.
        if (length % 2 == 0) {
            pairEnd = length
        } else {
            pairEnd = length - 1
            result[pairEnd] = (chars!![pairEnd].code - shift).toChar()
        }
        // Pairs are processed only when there is at least one full pair.
        if (pairEnd > 1) {
            state.index = 0
            while (state.index < pairEnd) {
                val index = state.index
                val first = chars!![index]
                state.first = first
                val second = chars[index + 1]
                state.second = second
                // Identical pairs skip the table and are each shifted down by shift.
                if (first == second) {
                    result[index] = (first.code - shift).toChar()
                    result[index + 1] = (second.code - shift).toChar()
                } else {
                    // Column of the pair, returned by a reflective helper that takes the shared
                    // state and key width; it is compared with state.col2 to pick the branch.
                    val column: Int = try {
                        val args = arrayOf<Any?>(
                            state, state, key.code, state, state, key.code, state,
                            state, key.code, state, state, key.code, state
                        )
                        val cache = ReflectionCache.values
                        var method = cache[-1396285159]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2640 - TextUtils.getOffsetBefore("", 0),
                                (7989 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                KeyEvent.normalizeMetaState(0) + 44
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 1, 0, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            val types = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java
                            )
                            method = cls.getMethod(nameOut[0] as String, *types)
                            cache[-1396285159] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val col2 = state.col2
                    // Matching column: the first output comes from a second helper's table index,
                    // and the second uses row2 * width + col2.
                    if (column == col2) {
                        val firstIndex: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, key.code, key.code, state, state,
                                key.code, key.code, state, key.code, state
                            )
                            val cache = ReflectionCache.values
                            var method = cache[621282100]
                            if (method == null) {
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val cls = ReflectionCache.loadClass(
                                    (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 165,
                                    Color.blue(0).toChar(),
                                    34 - TextUtils.indexOf("", "")
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = cls.getMethod("", *types)
                                cache[621282100] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.row2 * key.code + state.col2
                        val target = state.index
                        result[target] = table!![firstIndex]
                        result[target + 1] = table[secondIndex]
                    } else {
                        val row1 = state.row1
                        val row2 = state.row2
                        // Same row: each column moves one step left with wraparound. With a width
                        // of 5, column 0 becomes (0 + 4) % 5 = 4. The new values are written back
                        // to state.
                        if (row1 == row2) {
                            val col1 = (state.col1 + key.code - 1) % key.code
                            state.col1 = col1
                            val shiftedCol2 = (col2 + key.code - 1) % key.code
                            state.col2 = shiftedCol2
                            val target = state.index
                            result[target] = table!![row1 * key.code + col1]
                            result[target + 1] = table[row2 * key.code + shiftedCol2]
                        } else {
                            val secondIndex = row2 * key.code + state.col1
                            val target = state.index
                            result[target] = table!![row1 * key.code + col2]
                            result[target + 1] = table[secondIndex]
                        }
                    }
                }
                // Advances by a whole pair; the odd tail handled earlier is never part of the
                // loop.
                state.index += 2
            }
        }
        // Every output char, including equal pairs and the odd tail, is XORed with the same fixed
        // mask as the last step.
        for (index in 0 until length) {
            result[index] = (result[index].code xor 0x359a).toChar()
        }
        // The result is returned through out[0] instead of a return value.
        out[0] = String(result)
    }
    // Builds a reflective method name from the encoded byte data
    private fun decodeMethodName(s: Short, b: Byte, i: Int, out: Array<Any?>) {
        // i = 0, as every shown caller passes, starts reading data at index 4.
        var position = 4 - i * 2
        val data = methodNameData
        var value = b * 4 + 98
        // s = 0 gives one byte, so the loop stores the start value and returns before reading
        // data.
        val size = 1 - s * 3
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        // Without data, position moves one forward and the old position is subtracted from the
        // start value.
        if (data == null) {
            val next = position + 1
            value += -position
            position = next
            index = 0
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // Bytes are masked to 0 to 255 so that negative bytes do not sign-extend into high
                // chars.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each later byte equals the previous value minus the next delta from data.
            val delta = data!![position]
            position++
            value += -delta
            index = next
        }
    }
    fun hash(
        file: File,
        algorithm: String = run {
            // The default algorithm name is decoded on each call that omits it.
            val out = arrayOfNulls<Any>(1)
            decryptString(
                3 - (ViewConfiguration.getTouchSlop() shr 8),
                "",
                (76 - Drawable.resolveOpacity(0, 0)).toByte(),
                out
            )
            (out[0] as String).intern()
        }
    ): String? {
        // Any failure, such as an unknown algorithm, a missing file or a read error, gives null
        // instead of throwing.
        return runCatching {
            val digest = MessageDigest.getInstance(algorithm)
            file.inputStream().use {
                // The file is read in DEFAULT_BUFFER_SIZE chunks, so it is never held in memory
                // whole.
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var bytesRead = it.read(buffer)
                // read returns -1 at end of stream; a 0-byte read still loops.
                while (bytesRead >= 0) {
                    digest.update(buffer, 0, bytesRead)
                    bytesRead = it.read(buffer)
                }
            }
            // Lowercase hex with two digits per byte; Java's formatter treats a negative Byte as
            // unsigned, so -1 becomes "ff".
            digest.digest().joinToString(separator = "") { "%02x".format(it) }
        }.getOrNull()
    }
    /**
     * The same instance is shared by every caller.
     */
    fun gson(): Gson {
        return gsonInstance
    }
    fun swapSize(size: Size): Size {
        // For example, 1920x1080 becomes 1080x1920.
        val size1 = Size(size.height, size.width)
        return size1
    }
    fun isNetworkAvailable(context: Context): Boolean {
        val out = arrayOfNulls<Any>(1)
        decryptString(
            12 - (ViewConfiguration.getScrollBarSize() shr 8),
            "",
            (113 - MotionEvent.axisFromString("")).toByte(),
            out
        )
        // The service name is decoded at run time; the cast throws if the service is null or of
        // another type.
        val systemService = context.getSystemService((out[0] as String).intern())
        val manager = systemService as ConnectivityManager
        // Transports 0 to 3 are NetworkCapabilities cellular, Wi-Fi, Bluetooth and Ethernet. Only
        // the transport is checked, not whether the network is validated.
        if (Build.VERSION.SDK_INT >= 23) {
            val network = manager.activeNetwork ?: return false
            val networkCapabilities = manager.getNetworkCapabilities(network) ?: return false
            return networkCapabilities.hasTransport(1) ||
                networkCapabilities.hasTransport(0) ||
                networkCapabilities.hasTransport(3) ||
                networkCapabilities.hasTransport(2)
        }
        // Before API 23, a missing active network gives null info, and the comparison with true
        // turns that into false.
        @Suppress("DEPRECATION")
        val networkInfo = manager.activeNetworkInfo
        return networkInfo?.isConnected == true
    }
    fun <T> launchWithListener(
        coroutineScope: CoroutineScope,
        block: suspend () -> T,
        onSuccess: StatusListener<T>?,
        coroutineContext: CoroutineContext = Dispatchers.Main,
        onError: (error: Throwable) -> Unit = { },
    ): Cancelable = coroutineScope.launch {
        // block runs in the scope's own context; only the callbacks switch to coroutineContext,
        // which defaults to Main.
        try {
            val result = block()
            withContext(coroutineContext) {
                onSuccess?.onSuccess(result)
            }
        } catch (e: Throwable) {
            withContext(coroutineContext) {
                onError(e)
            }
        }
    }.toCancelable()
    // Truncates the time to 31-second steps and scales the step count by 31
    fun timeSlot(date: Date): Long {
        // For example, 100000 ms gives 100000 / 31000 = 3, and 3 * 31 = 93.
        return date.time / 31000L * 31
    }
    fun findGroupValue(str: String, str2: String): String? {
        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val shift = (40 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte()
        val out = arrayOfNulls<Any>(1)
        // The decoded length is 9 when the timeout is positive, 10 when it is 0 and 11 when it is
        // negative.
        decryptString(10 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1), "", shift, out)
        // str is joined unescaped, so regex metacharacters in it act as syntax, and an invalid
        // result throws PatternSyntaxException.
        val pattern = str + (out[0] as String).intern()
        // Returns capture group 1 of the first match, or null if nothing matches or the pattern
        // has no such group.
        return Regex(pattern).find(str2)?.groupValues?.getOrNull(1)
    }
}
