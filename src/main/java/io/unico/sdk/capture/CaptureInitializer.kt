/*
 * Sets up the capture SDK during construction. The init block decrypts the host key from the
 * config, stores it and the bundle identifier, decrypts the host route and, if the validator
 * accepts it, launches a coroutine on the injected dispatcher. That coroutine loads capture
 * settings, initializes the API key, opens the document camera, can apply settings, starts an
 * integrity check alongside, and then either starts a session or posts a client-info request.
 * Results go to the state listener as UNAVAILABLE, FAILED or REJECTED, or to the project info
 * receiver. The companion decodes embedded strings through reflectively loaded methods, cached by
 * integer key.
 */
package io.unico.sdk.capture

import android.content.Context
import com.privora.acessobio_android.onboarding.LocaleTypes
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.lang.reflect.Method
import kotlin.coroutines.CoroutineContext

/**
 * The scope's context is only the injected dispatcher, with no Job, so launched coroutines have no
 * parent and nothing in this class cancels them.
 */
internal class CaptureInitializer(
    config: AcessoBioConfig,
    private val dispatcher: CoroutineDispatcher,
    private val context: Context,
    private val gestureRects: HostKeyDecryptor,
    private val client: HttpRequestBuilder,
    private val stateListener: AcessoBioConfigJson,
    private val cameraHost: SessionStarter,
    private val progressListener: CaptureSettingsProvider,
    private val bioManager: ProjectInfoReceiver,
    private val permissionChecker: SessionModeFlag,
    private val localeTypes: LocaleTypes,
    private val colorBackgroundSource: HostValidator
): CoroutineScope {
    /**
     * Each helper is built lazily on first use; the init block touches CameraController first, so
     * the key-value store is created during construction.
     */
    private val DocumentCameraOpenerListener: DocumentCameraOpener by lazy { DocumentCameraOpener() }
    private val CameraController: KeyValueStore by lazy { KeyValueStore() }
    private val FaceDetector: ApiKeyInitializer by lazy { ApiKeyInitializer() }
    private val isShownValue: CaptureStatus by lazy { CaptureStatus() }
    private val errorReporter: ErrorReporter by lazy { ErrorReporter() }
    private val AcessoBio: SettingsApplier by lazy { SettingsApplier() }

    override val coroutineContext: CoroutineContext
        get() = dispatcher

    init {
        // When the decrypted key is null, UNAVAILABLE is reported and no coroutine is launched.
        val providedApiKey = config.getDecryptedHostKey(gestureRects)
        if (providedApiKey != null) {
            CameraController.put(decryptKeyed("", 32297), providedApiKey)
            CameraController.put(decryptPairs("", 12), config.getBundleIdentifier())
            val baseUrl = decryptRoute(config.getHostInfo())
            // If the validator rejects the decrypted route, construction ends with no state
            // reported and nothing launched.
            if (colorBackgroundSource.isValid(baseUrl)) {
                startLoading(providedApiKey, baseUrl)
            }
        } else {
            stateListener.onStateChanged(SetupState.UNAVAILABLE)
        }
    }

    /**
     * coroutineScope waits for the integrity-check child as well as proceed; a failure in either
     * cancels the other and reaches the catch in startLoading.
     */
    private suspend fun prepareAndProceed(hostUrl: String?, apiKey: String, settings: CaptureSettings) {
        coroutineScope {
            // Key initialization and camera opening finish, in this order, before any session or
            // network work starts.
            FaceDetector.initialize(apiKey)
            DocumentCameraOpenerListener.open()
            // Settings entries are applied only when the captureSettings flag is on; otherwise the
            // loaded settings go unused.
            if (FeatureFlags.captureSettings.isEnabled()) {
                AcessoBio.applyEntries(settings.entries)
            }
            // The integrity check runs as a sibling coroutine, concurrently with proceed.
            launch { runIntegrityCheck() }
            proceed(hostUrl, apiKey)
        }
    }

    // Either starts a capture session or fetches the client info, depending on the session mode flag.
    private suspend fun proceed(hostUrl: String?, apiKey: String) {
        if (permissionChecker.isEnabled()) {
            startSession(apiKey)
        } else {
            fetchClientInfo(hostUrl, apiKey)
        }
    }

    private suspend fun startSession(apiKey: String) {
        // The callback routes a ready session to the project info receiver and reports FAILED on
        // failure.
        cameraHost.start(apiKey, localeTypes.getType(), object : SessionCallback {
            override fun onSessionReady(session: SessionInfo) {
                bioManager.onSession(session)
            }

            override fun onSessionFailed(failure: SessionFailure) {
                stateListener.onStateChanged(SetupState.FAILED)
            }
        })
    }

    private suspend fun fetchClientInfo(hostUrl: String?, apiKey: String) {
        // startLoading always passes a non-null URL, so this branch is reached only through other
        // callers of proceed.
        if (hostUrl == null) {
            stateListener.onStateChanged(SetupState.UNAVAILABLE)
            return
        }
        // Success passes the parsed ClientInfo to the project info receiver and failure reports
        // REJECTED. An exception anywhere in the chain reports FAILED instead. The token header
        // carries the API key, and the body carries the app's package name.
        val outcome = try {
            client.method(HttpMethod.POST)
                .baseUrl(hostUrl)
                .path(CLIENT_INFO_PATH)
                .headers(mutableMapOf(STATIC_HEADER_NAME to STATIC_HEADER_VALUE, TOKEN_HEADER to apiKey))
                .body(PackageNameBody(context.packageName))
                .execute(ClientInfo::class.java)
                .onSuccess { info -> bioManager.onClientInfo(info) }
                .onFailure { stateListener.onStateChanged(SetupState.REJECTED) }
        } catch (e: Exception) {
            stateListener.onStateChanged(SetupState.FAILED)
            // Unit makes the catch result non-null, so the check below does not add UNAVAILABLE
            // after FAILED.
            Unit
        }
        if (outcome == null) {
            stateListener.onStateChanged(SetupState.UNAVAILABLE)
        }
    }

    private fun decryptRoute(p1: String): String {
        // Uses the same decryptor that produced the host key, in HOST_INFO mode.
        return gestureRects.decrypt(DecryptionInput(p1, DecryptionMode.HOST_INFO))
    }

    private fun reportError(error: Exception) {
        // Pairs the exception with the fixed code and message constants decoded in the companion.
        errorReporter.report(SdkErrorEvent(error, ErrorDetail(ERROR_CODE, ERROR_MESSAGE)))
    }

    /**
     * Settings are loaded inside the coroutine, so a failing load is reported like any later
     * failure. CancellationException is an Exception, so cancellation is reported too.
     */
    private fun startLoading(apiKey: String, hostUrl: String): Job = launch(dispatcher) {
        try {
            prepareAndProceed(hostUrl, apiKey, progressListener.load())
        } catch (e: Exception) {
            reportError(e)
        }
    }

    private fun runIntegrityCheck() {
        // The check runs only when the integrityCheck flag is enabled.
        if (FeatureFlags.integrityCheck.isEnabled()) {
            IntegrityChecker.check()
        }
    }

    companion object {
        /**
         * cipherBytes is read by decodeName, the xor seed by decryptKeyed, and the four chars by
         * the rounds in decryptPairs.
         */
        private val cipherBytes: ByteArray? = byteArrayOf()
        private val xorSeed = -3612452846238218196L
        private val roundMaskB = '\u369b'
        private val roundKeyB = '\ue9ea'
        private val roundMaskA = '\u4a1c'
        private val roundKeyA = '\u0cd8'

        /**
         * Companion properties are initialized when the class is initialized, so first use of
         * CaptureInitializer runs all six reflective decodings.
         */
        @JvmField
        val ERROR_MESSAGE: String = decryptKeyed("", 57329)
        @JvmField
        val ERROR_CODE: String = decryptKeyed("", 37087)
        @JvmField
        val TOKEN_HEADER: String = decryptKeyed("", 60689)
        @JvmField
        val STATIC_HEADER_VALUE: String = decryptPairs("", 16)
        @JvmField
        val STATIC_HEADER_NAME: String = decryptPairs("", 12)
        @JvmField
        val CLIENT_INFO_PATH: String = decryptPairs("", 42)

        // Decodes an embedded string char by char; each step is delegated to reflectively loaded runtime methods.
        private fun decryptKeyed(data: String, key: Int): String {
            // Runs two passes. The first turns each char code into a Long through a reflective
            // call and masks it with the seed. The second narrows each Long back to a char.
            val chars = data.toCharArray()
            val state = CipherState()
            state.key = key
            val length = chars.size
            val mixed = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // The cache key keeps the reflective lookup to once per process in the shared
                // ReflectionCache map.
                val value = invokeCached(-811286927, arrayOf(chars[index].code, state, state)) {
                    (ReflectionCache.loadClass(3115, 61, 33776.toChar()) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                } as Long
                mixed[index] = value xor (xorSeed xor 0x77e3debc8dcd6632L)
                // Only advanceKeyed moves state.index forward; this method never increments it.
                advanceKeyed(state)
            }
            val result = CharArray(length)
            // Resetting the index lets the second pass walk the same positions.
            state.index = 0
            while (state.index < chars.size) {
                result[state.index] = mixed[state.index].toInt().toChar()
                advanceKeyed(state)
            }
            // intern returns the canonical instance, so repeated decodes share one String.
            return String(result).intern()
        }

        private fun advanceKeyed(state: CipherState) {
            invokeCached(2103397338, arrayOf(state, state)) {
                (ReflectionCache.loadClass(2246, 49, '\u0000') as Class<*>)
                    .getMethod(decodeName(0, 0, -1), Any::class.java, Any::class.java)
            }
        }

        // Decodes an embedded string two chars at a time with 16 Feistel rounds.
        private fun decryptPairs(data: String, length: Int): String {
            val chars = data.toCharArray()
            val state = CipherState()
            val result = CharArray(chars.size)
            state.index = 0
            val block = CharArray(2)
            // Each step reads index + 1, so data must have an even length.
            while (state.index < chars.size) {
                val index = state.index
                block[0] = chars[index]
                block[1] = chars[index + 1]
                // sum starts at a fixed value and drops by a fixed amount after each of the 16
                // rounds. Each half-round mixes one half with shifted copies of the other, a
                // masked round constant and a key, through roundStep.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val mix = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (roundMaskA.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    block[1] = roundStep(right.code, mix, block[0].code ushr 5, roundKeyA.code)
                    val left = block[0]
                    val mix2 = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (roundMaskB.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
                    block[0] = roundStep(left.code, mix2, block[1].code ushr 5, roundKeyB.code)
                    sum -= 40503
                }
                result[index] = block[0]
                result[index + 1] = block[1]
                advancePairs(state)
            }
            // length trims the decoded output; the call sites pass 12, 16 or 42.
            return String(result, 0, length).intern()
        }

        private fun roundStep(value: Int, mix: Int, shifted: Int, key: Int): Char {
            // The reflected method's result is cast to Char.
            return invokeCached(-1908366260, arrayOf(value, mix, shifted, key)) {
                val intType = Int::class.javaPrimitiveType
                (ReflectionCache.loadClass(3013, 45, '\u0000') as Class<*>)
                    .getMethod(decodeName(0, 1, -1), intType, intType, intType, intType)
            } as Char
        }

        private fun advancePairs(state: CipherState) {
            invokeCached(-1606477812, arrayOf(state, state)) {
                (ReflectionCache.loadClass(211, 45, 56463.toChar()) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
            }
        }

        // Looks the method up once, caches it in the runtime map and rethrows the underlying cause on failure.
        private fun invokeCached(cacheKey: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            try {
                val cache = ReflectionCache.values
                var method = cache[cacheKey]
                if (method == null) {
                    method = lookup()
                    cache[cacheKey] = method
                }
                // The methods are static, so the receiver is null.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a thrown exception in InvocationTargetException; rethrowing its
                // cause gives callers the original exception.
                throw e.cause ?: e
            }
        }

        /**
         * Builds 2 * first + 1 bytes. The first byte is 121 - 18 * second, and each later byte
         * subtracts the next cipherBytes entry, starting at index third + 5. With first 0, as both
         * callers pass, it writes one byte and returns before reading cipherBytes.
         */
        private fun decodeName(first: Int, second: Int, third: Int): String {
            val bytes = cipherBytes
            var value = 121 - second * 18
            val length = first * 2 + 1
            var position = third + 4
            val out = ByteArray(length)
            val last = length - 1
            if (bytes == null) {
                value += -position
            }
            var index = 0
            while (true) {
                position++
                out[index] = value.toByte()
                if (index == last) {
                    // Each byte is masked as unsigned, so it maps to a char from 0 to 255.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                index++
                value += -bytes!![position]
            }
        }
    }
}
