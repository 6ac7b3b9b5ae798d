/*
 * Sends an API request either as-is or wrapped in a secured payload, and turns the secured reply
 * back into a typed result. execute chooses the path from the request's policy and the
 * SecurityMode. loadRegion calls fetchPayload to encode or session-encrypt the body and send it,
 * then passes the returned SecurePayload to resolveRegion to decode or decrypt it. In session
 * mode, the key made while encrypting reaches the decrypt step through a one-slot array, so both
 * steps must belong to the same call. Failure messages are built at run time by decodeString from
 * companion state set in the static initializer.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Pairs each encoder with its decoder: bodyEncoder with payloadDecoder for ENCODED, and
 * sessionEncryptor with sessionDecryptor for SESSION_ENCRYPTED; apiClient sends every request.
 */
class SecureRequestExecutor(
    private val apiClient: ApiClient,
    private val bodyEncoder: BodyEncoder,
    private val sessionEncryptor: SessionEncryptor,
    private val payloadDecoder: PayloadDecoder,
    private val sessionDecryptor: SessionDecryptor
) : SecureExecutor {
    companion object {
        /**
         * Delta table read by decodeMethodName; it is set to an empty array, not null, before any
         * decoding runs.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * Passed as the second argument to the per-character transform in decodeString.
         */
        private var decodeKey = 0

        // Control-flow counters; their parity keeps the guarded throwing branches from running.
        private var decodeCounter = 0
        /**
         * Every update stores a sum mod 128, so each counter stays within 0..127.
         */
        private var decodeStep = 0
        private var flowCounter = 0
        private var flowStep = 0

        /**
         * Set once, and interned, while the companion initializes.
         */
        @Deprecated(message = "")
        lateinit var constantValue: String

        @Deprecated(message = "")
        lateinit var secondConstantValue: String

        /**
         * The byte table and key are set before the first decodeString call, because its
         * reflective lookup calls decodeMethodName (which reads methodNameBytes) and every
         * character is transformed with decodeKey.
         */
        init {
            initMethodNameBytes()
            decodeCounter = 0
            decodeStep = 1
            flowCounter = 0
            flowStep = 1
            initDecodeKey()
            val rotation = 7 - Drawable.resolveOpacity(0, 0)
            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            // Sign of the global-action key timeout plus 19, so a positive timeout gives 20.
            val length = (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 19
            // The trimmed length of an empty string is 0, so the offset is 169.
            val offset = 169 - TextUtils.getTrimmedLength("")
            val objArr = arrayOfNulls<Any>(1)
            decodeString(rotation, length, false, "", offset, objArr)
            constantValue = (objArr[0] as String).intern()
            val secondRotation = -TextUtils.lastIndexOf("", '0', 0, 0)
            // indexOf on an empty string finds nothing and returns -1, so the length is 10.
            val secondLength = 9 - TextUtils.indexOf("", '0')
            val cpuTime = Process.getElapsedCpuTime()
            // Sign of elapsed CPU time subtracted from 164, so a positive time gives 163.
            val secondOffset = 164 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
            val objArr2 = arrayOfNulls<Any>(1)
            decodeString(secondRotation, secondLength, false, "", secondOffset, objArr2)
            secondConstantValue = (objArr2[0] as String).intern()
            // flowStep and flowCounter feed each other: one plus a constant, mod 128, becomes the
            // other. For example, flowStep 1 gives 80 here, which is even.
            val step = flowStep + 79
            flowCounter = step % 128
            if (step % 2 != 0) {
                45 / 0
            }
        }

        private fun initDecodeKey() {
            decodeKey = -678669848
        }

        private fun initMethodNameBytes() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 43
        }

        // Decodes an obfuscated string constant and stores it in out[0].
        private fun decodeString(rotation: Int, length: Int, reverse: Boolean, source: String?, offset: Int, out: Array<Any?>) {
            val step = decodeStep + 21
            decodeCounter = step % 128
            val chars: CharArray?
            if (step % 2 != 0) {
                89 / 0
                chars = source?.toCharArray()
            } else {
                chars = source?.toCharArray()
            }
            // The shared state object carries the loop index, the current character and the
            // rotation shift. It is also handed to a reflectively called helper.
            val state = UnicoSecuritySDK11()
            var result = CharArray(length)
            state.index = 0
            // Nothing in this loop increments state.index. The loop relies on the second
            // reflective call, which receives state twice, to advance it.
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                // Each output character starts as offset plus the source code unit. For example,
                // offset 169 and code 10 give 179. The reflective transform below then replaces
                // it.
                result[index] = (offset + state.current.code).toChar()
                val currentChar = result[index]
                try {
                    // Looked up once per cache key and stored in ReflectionCache.values, so later
                    // characters and later calls skip class loading and name building.
                    var method = ReflectionCache.values[-1726857978]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.loadClass(
                            1502 - View.MeasureSpec.getSize(0),
                            61 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 12645).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        decodeMethodName(seed.toInt(), seed, seed.toInt(), names)
                        method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.values[-1726857978] = method
                    }
                    result[index] = (method as Method).invoke(null, currentChar.code, decodeKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in an InvocationTargetException;
                    // rethrowing its cause surfaces the original exception.
                    throw e.cause ?: e
                }
                try {
                    // This cache slot is shared with the reverse loop, so whichever runs first
                    // fills it for the other.
                    var method = ReflectionCache.values[2137376619]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2894,
                            39 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (KeyEvent.keyCodeFromString("") + 6952).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        decodeMethodName(seed.toInt(), seed, seed + 1, names)
                        method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.values[2137376619] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation places: with length 5 and shift 2, "abcde" becomes "cdeab".
            // A rotation of zero or less leaves the order unchanged.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                val reverseStep = decodeStep + 55
                decodeCounter = reverseStep % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    // Reads result from the end, so "abc" becomes "cba".
                    reversed[index] = result[length - index - 1]
                    try {
                        var method = ReflectionCache.values[2137376619]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0', 0) + 2895,
                                39 - Drawable.resolveOpacity(0, 0),
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 6952).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val names = arrayOfNulls<Any>(1)
                            decodeMethodName(seed.toInt(), seed, seed + 1, names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.values[2137376619] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        // Builds the name of a reflectively called helper method and stores it in out[0].
        private fun decodeMethodName(first: Int, second: Byte, third: Int, out: Array<Any?>) {
            // Every caller passes second as 0, giving size 1. The loop then writes one byte and
            // returns before reading the table.
            val size = 1 - second * 3
            val bytes = methodNameBytes
            var position = 4 - first * 2
            // The first byte's code is 114 minus twice third, so third 1 gives 112.
            var value = 114 - third * 2
            val decoded = ByteArray(size)
            val last = size - 1
            var index = 0
            // Without a table, the start value drops by position and reading begins one byte
            // later.
            if (bytes == null) {
                value += -position
                position++
            }
            while (true) {
                decoded[index] = value.toByte()
                if (index == last) {
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = bytes!![position]
                position++
                value += -delta
            }
        }
    }

    private fun <T> resolveRegion(mode: SecurityMode, payload: SecurePayload, request: ApiRequest, requestSessionKey: SessionKey?): ApiResult<T> {
        val step = flowStep + 47
        flowCounter = step % 128
        if (step % 2 != 0) {
            mode.ordinal
            throw NullPointerException()
        }
        // Chooses the inverse of the transform that fetchPayload applied in the same mode.
        return when (mode) {
            SecurityMode.ENCODED -> payloadDecoder.decode(payload, request.decodingContext())
            SecurityMode.SESSION_ENCRYPTED -> {
                val sessionKey = requestSessionKey
                // With no key captured during encryption, it returns a Failure with a decoded
                // message instead of calling decrypt.
                if (sessionKey == null) {
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val rotation = if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1
                    // indexOf of an empty needle is 0, so the length is 10. The rotation is 1
                    // whenever the realtime clock is positive.
                    val length = 10 - TextUtils.indexOf("", "")
                    val offset = 163 - View.combineMeasuredStates(0, 0)
                    val objArr = arrayOfNulls<Any>(1)
                    decodeString(rotation, length, false, "", offset, objArr)
                    val message = (objArr[0] as String).intern()
                    return ApiResult.Failure(ApiError(message))
                }
                val decrypted: ApiResult<T> = sessionDecryptor.decrypt(payload, request.decodingContext(), sessionKey)
                val next = flowCounter + 93
                flowStep = next % 128
                decrypted
            }
            // A PLAIN payload is never decoded here; this branch returns a Failure.
            SecurityMode.PLAIN -> {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val rotation = 7 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                val length = 20 - TextUtils.indexOf("", "", 0)
                val offset = (ViewConfiguration.getWindowTouchSlop() shr 8) + 169
                val objArr = arrayOfNulls<Any>(1)
                decodeString(rotation, length, false, "", offset, objArr)
                val message = (objArr[0] as String).intern()
                ApiResult.Failure(ApiError(message))
            }
        }
    }

    private suspend fun <T> loadRegion(request: ApiRequest, mode: SecurityMode): ApiResult<T> {
        // Session key produced by this request's session encryption, needed to decrypt its response.
        val requestSessionKey = arrayOfNulls<SessionKey>(1)
        // The key slot is filled only in session mode. A failed fetch returns early with its own
        // error, so resolveRegion sees only a successful payload.
        val result = fetchPayload(request, mode, requestSessionKey)
        val payload = ApiResults.valueOrNull(result)
        if (payload == null) {
            return ApiResult.Failure(ApiResults.errorOf(result))
        }
        return resolveRegion(mode, payload, request, requestSessionKey[0])
    }

    private suspend fun fetchPayload(request: ApiRequest, mode: SecurityMode, requestSessionKey: Array<SessionKey?>): ApiResult<SecurePayload> {
        val step = flowStep + 25
        flowCounter = step % 128
        return when (mode) {
            SecurityMode.ENCODED -> {
                // The body is encoded, and the request is rebuilt to expect a SecurePayload in
                // reply.
                val result: ApiResult<SecurePayload> = apiClient.execute(request.withBody(SecurePayload::class.java, bodyEncoder.encode(request.body())))
                val next = flowStep + 9
                flowCounter = next % 128
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                result
            }
            SecurityMode.SESSION_ENCRYPTED -> {
                val encrypted = sessionEncryptor.encrypt(request.body())
                // encrypt yields the encrypted body as first and the session key as second. The
                // key goes into the caller's slot so the reply is decrypted with the same key.
                requestSessionKey[0] = encrypted.second
                val result: ApiResult<SecurePayload> = apiClient.execute(request.withBody(SecurePayload::class.java, encrypted.first))
                val next = flowStep + 97
                flowCounter = next % 128
                result
            }
            SecurityMode.PLAIN -> {
                // Any pid below 4194304 shifts to 0, so rotation is 7.
                val rotation = (Process.myPid() shr 22) + 7
                // Color.rgb(0, 0, 0) is opaque black, -16777216, so the length is 20.
                val length = -16777196 - Color.rgb(0, 0, 0)
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val offset = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 168
                val objArr = arrayOfNulls<Any>(1)
                decodeString(rotation, length, false, "", offset, objArr)
                val message = (objArr[0] as String).intern()
                ApiResult.Failure(ApiError(message))
            }
        }
    }

    override suspend fun <T> execute(request: ApiRequest, mode: SecurityMode): ApiResult<T> {
        val policy = request.policy()
        // FORCE_ENCODED overrides the given mode, including PLAIN, and always takes the ENCODED
        // path.
        if (policy != RequestPolicy.FORCE_ENCODED) {
            if (mode == SecurityMode.PLAIN) {
                // PLAIN sends the request unchanged, with no body encoding and no reply decoding.
                return apiClient.execute(request)
            }
            val result = loadRegion<T>(request, mode)
            val step = flowCounter + 5
            flowStep = step % 128
            return result
        }
        val step = flowCounter + 51
        flowStep = step % 128
        return loadRegion(request, SecurityMode.ENCODED)
    }
}
