/*
 * Builds a SessionConfig by fetching services from ServiceLocator, chaining them through a data
 * source, mapper, repository and use case, and pairing that use case with an event tracker. The
 * suffix used in missing-service errors comes from decodeString. For each character, decodeString
 * adds an offset and passes the result through a method it loads by reflection and caches in
 * ReflectionCache. It then rotates and optionally reverses the characters. The names of those
 * reflected methods are rebuilt by decodeName as running byte sums over nameData. The init block
 * must run initNameData and initCharKey before any decoding, since decoding reads the state they
 * set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements a no-argument function type, so the object itself can be passed wherever a
 * SessionConfig supplier is expected.
 */
internal object SessionConfigSupplier : () -> SessionConfig {
    override fun invoke(): SessionConfig {
        // The counters are updated on entry and on exit. The config is returned only when
        // invokeCounter + 73 is odd; otherwise a NullPointerException is thrown. With
        // invokeCounter at 66 after init, exit is 139, which is odd, so the config is returned.
        val entry = invokeCounter + 41
        invokeToggle = entry % 128
        val config = createSessionConfig()
        val exit = invokeCounter + 73
        invokeToggle = exit % 128
        if (exit % 2 != 0) {
            return config
        }
        throw NullPointerException()
    }

    fun createSessionConfig(): SessionConfig {
        val rotation = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 27
        // Color.argb with all-zero components yields 0, so length is 28.
        val length = 28 - Color.argb(0, 0, 0, 0)
        val offset = 238 - TextUtils.getTrimmedLength("")
        val out = arrayOfNulls<Any>(1)
        decodeString(rotation, length, true, "", offset, out)
        // The interned suffix is appended to the simple class name in every NotImplementedError
        // thrown below.
        val suffix = (out[0] as String).intern()
        // Each lookup throws as soon as ServiceLocator returns null, so the first missing service
        // aborts creation and later lookups never run.
        val api = (ServiceLocator.get(SessionApi::class)
            ?: throw NotImplementedError(SessionApi::class.simpleName + suffix)) as SessionApi
        val storage = (ServiceLocator.get(SessionStorage::class)
            ?: throw NotImplementedError(SessionStorage::class.simpleName + suffix)) as SessionStorage
        val deviceInfo = (ServiceLocator.get(DeviceInfoProvider::class)
            ?: throw NotImplementedError(DeviceInfoProvider::class.simpleName + suffix)) as DeviceInfoProvider
        val settings = (ServiceLocator.get(SessionSettings::class)
            ?: throw NotImplementedError(SessionSettings::class.simpleName + suffix)) as SessionSettings
        val dataSource = SessionDataSource(api, storage, deviceInfo, settings)
        val mapper = SessionMapper()
        // The repository combines the data source and the mapper, and the use case wraps the
        // repository.
        val repository = SessionConfigRepository(dataSource, mapper)
        val useCase = SessionUseCase(repository)
        // The tracker is resolved last, so if it is missing the error is thrown after the use-case
        // chain has already been built and is then discarded.
        val tracker = (ServiceLocator.get(SessionEventTracker::class)
            ?: throw NotImplementedError(SessionEventTracker::class.simpleName + suffix)) as SessionEventTracker
        return SessionConfig(useCase, tracker)
    }

    /**
     * nameData and nameSeed are the byte source and seed for decodeName. They are set only by
     * initNameData.
     */
    private var nameData: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * charKey is passed as the second int argument to the per-character reflected method.
     */
    private var charKey: Int = 0

    // Control-flow counters mixed into decoding and invocation.
    private var decodeCounter: Int = 0
    private var decodeToggle: Int = 1
    private var invokeCounter: Int = 0
    private var invokeToggle: Int = 1

    init {
        initNameData()
        initCharKey()
        // With invokeToggle at 1, check is 66. That sets invokeCounter to 66, and because 66 is
        // even, init does not throw.
        val check = invokeToggle + 65
        invokeCounter = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
    }

    private fun initCharKey() {
        charKey = -678670009
    }

    private fun initNameData() {
        nameData = byteArrayOf()
        nameSeed = 55
    }

    // Decodes an obfuscated string: shifts each char, transforms it through a reflected method,
    // then rotates and optionally reverses the result.
    private fun decodeString(
        rotation: Int,
        length: Int,
        reverse: Boolean,
        encoded: String,
        offset: Int,
        out: Array<Any?>
    ) {
        val entry = decodeToggle + 53
        decodeCounter = entry % 128
        val chars = encoded.toCharArray()
        // The state object carries the index, the current character and the rotation into the
        // reflected calls. The loop never increments state.index itself, so advancing depends on
        // the second reflected call, which receives state.
        val state = UnicoSecuritySDK11()
        var decoded = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val position = state.index
            state.current = chars[position]
            // The offset is added to the character code. For example, a code of 65 with offset 238
            // gives 303.
            decoded[position] = (offset + state.current.code).toChar()
            val transformed: Char
            try {
                // On a cache miss, the class is loaded and the method name is decoded using
                // nameData[3]. The two-int method is then looked up and stored under this fixed
                // key, so later characters reuse it.
                var method: Any? = ReflectionCache.values[-1726857978]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        1501 - TextUtils.indexOf("", '0'),
                        61 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (12645 - Color.red(0)).toChar()
                    ) as Class<*>
                    val lengthFactor = nameData!![3]
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(lengthFactor.toInt(), lengthFactor, lengthFactor, nameOut)
                    method = type.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ReflectionCache.values[-1726857978] = method
                }
                // The method is invoked statically with a null receiver, and its Char result
                // replaces the shifted character.
                transformed = (method as Method).invoke(null, decoded[position].code, charKey) as Char
            } catch (e: Throwable) {
                // Rethrows the cause of the reflection failure when there is one, so callers see
                // the underlying exception instead of the wrapper.
                throw e.cause ?: e
            }
            decoded[position] = transformed
            try {
                // The same cache key is used in the reverse loop, so whichever site loads the
                // method first fills the cache for the other.
                var method: Any? = ReflectionCache.values[2137376619]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        2894 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        TextUtils.indexOf("", "", 0) + 39,
                        (6952 - Drawable.resolveOpacity(0, 0)).toChar()
                    ) as Class<*>
                    // Only the lowest bit of nameSeed is used. With nameSeed at 55, the seed is 1.
                    val seed = (nameSeed and 1).toByte()
                    val lengthFactor = nameData!![3]
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(seed.toInt(), lengthFactor, lengthFactor, nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.values[2137376619] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by rotation: the first rotation characters move to the end. With length 5
        // and rotation 2, "abcde" becomes "cdeab".
        if (rotation > 0) {
            val step = decodeCounter + 65
            decodeToggle = step % 128
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(decoded, 0, copy, 0, length)
            System.arraycopy(copy, 0, decoded, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, decoded, 0, length - state.rotation)
        }
        // Reversal writes into a fresh array. As in the first loop, the index advances only
        // through the reflected call that receives state.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            val step = decodeCounter + 17
            decodeToggle = step % 128
            while (state.index < length) {
                reversed[state.index] = decoded[length - state.index - 1]
                try {
                    var method: Any? = ReflectionCache.values[2137376619]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0') + 2895,
                            39 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            (6952 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val seed = (nameSeed and 1).toByte()
                        val lengthFactor = nameData!![3]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), lengthFactor, lengthFactor, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.values[2137376619] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            decoded = reversed
        }
        // The result is returned through out[0] because the function itself returns Unit.
        out[0] = String(decoded)
    }

    // Rebuilds a reflected method name from the name data as running byte sums.
    private fun decodeName(seed: Int, lengthFactor: Byte, startFactor: Byte, out: Array<Any?>) {
        // Produces lengthFactor * 4 + 1 bytes. The first byte is 114 - seed * 2, and each later
        // byte adds the next nameData entry to the running value. Reading starts at index 4 -
        // startFactor * 4, because position is incremented before each read. For example, with
        // seed 1 the first byte is 112.
        val length = lengthFactor * 4 + 1
        val data = nameData
        var position = 3 - startFactor * 4
        var value = 114 - seed * 2
        val bytes = ByteArray(length)
        var index = -1
        val last = length - 1
        if (data == null) {
            value = last + position
            index = -1
        }
        while (true) {
            index++
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 maps each byte to the character with the same unsigned code, and
                // toByte keeps the running sums within 8 bits.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = data!![position] + value
        }
    }
}
