/*
 * Builds Retrofit service proxies on top of OkHttp clients that all come from one shared builder
 * path. buildClient assembles an OkHttpClient.Builder with interceptors, equal timeouts, optional
 * pin-based hostname verification and, on API 24 or lower, a trust store that adds a bundled root
 * certificate. The public create methods finish that builder, sometimes adding interceptors first,
 * and hand it to Retrofit with a Gson converter. Strings such as the TLS protocol name,
 * certificate type, log labels and key-store alias are computed at runtime by decodeShifted and
 * decodeMixed. Their per-character steps are reflective methods that are looked up once and then
 * kept in ReflectionCache.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.sdk.network.SslPin
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import io.unico.sdk.capture.ReflectionCache

/**
 * Stateless apart from the lazy cleaner, the nameData bytes and the reflective methods cached in
 * ReflectionCache, so every create call builds a fresh client.
 */
internal object ApiClientFactory {

    /**
     * Passed as the second int argument to the reflective transform that decodeShifted applies to
     * every output character.
     */
    private const val SHIFT_KEY = -789469485

    /**
     * This key and the two below are used only in decodeMixed's final xor chain, each after being
     * xored with the same 64-bit mask.
     */
    private const val MIX_CHAR_KEY = '\ubf55'

    private const val MIX_LONG_KEY = 3256603884520914773L

    private const val MIX_INT_KEY = 142090411

    /**
     * Masked with 0x3b, 0x3d, 0x3e and 0x3f to give the seeds for the four member names that
     * decodeMixed looks up.
     */
    private const val NAME_SEED = 239

    /**
     * Read by decodeName only when a name longer than one character is requested; every call in
     * this object asks for a one-character name.
     */
    private var nameData: ByteArray? = byteArrayOf()

    /**
     * Created on first use and shared by every hostname verifier this object builds, because the
     * platform-trust chain cleaner does not depend on the pins.
     */
    private val cleaner by lazy {
        CertificateCleanerProvider()
    }

    /**
     * Returns the builder rather than a built client so that callers can add interceptors before
     * calling build(). The single timeout is applied to connect, read and write, and pinning is
     * only set up when at least one pin is given.
     */
    private fun buildClient(
        baseUrl: String,
        sslPins: List<SslPin>,
        connectTimeoutSeconds: Long = 90L,
        logger: EventLogger = EventLogger,
        mode: ApiMode? = null,
        reportPinning: Boolean = false,
    ) = OkHttpClient.Builder()
        .addInterceptor(ContextInterceptor(OzLivenessSDK.context))
        .addInterceptor(FolderMetadataInterceptor())
        .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
        .readTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
        .eventListener(ApiNotInitializedException())
        .apply {
            // With no pins, OkHttp's default hostname verifier stays in place and nothing is
            // logged.
            if (sslPins.isNotEmpty()) {
                val hostnameVerifier = CertificateHostnameVerifier(
                    sslPins,
                    cleaner,
                )
                this.hostnameVerifier(hostnameVerifier)
                if (reportPinning && mode != null) {
                    val pinningStatus = if (sslPins.isEmpty()) {
                        decodeShifted(
                            false,
                            3 - Color.green(0),
                            "",
                            305 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 8,
                        ).intern()
                    } else {
                        // pinResults is read right after the verifier is constructed, before this
                        // client has made any connection, so the label reflects only what the
                        // constructor put there.
                        if (hostnameVerifier.pinResults.isEmpty()) {
                            decodeMixed(
                                View.resolveSize(0, 0).toChar(),
                                "",
                                "",
                                -41383443 - View.MeasureSpec.getSize(0),
                                "",
                            ).intern()
                        } else {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            decodeShifted(
                                true,
                                java.lang.Long.signum(elapsedCpuTime) + 1,
                                "",
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 300,
                                TextUtils.lastIndexOf("", '0', 0, 0) + 8,
                            ).intern()
                        }
                    }
                    // The when has no else branch, so it must cover every ApiMode value; a new
                    // enum constant would stop this from compiling until it gets its own label.
                    val modeLabel = when (mode) {
                        ApiMode.PRIMARY -> {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            decodeMixed(
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 56037).toChar(),
                                "",
                                "",
                                -643831418 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                "",
                            ).intern()
                        }

                        ApiMode.SECONDARY -> {
                            decodeMixed(
                                Drawable.resolveOpacity(0, 0).toChar(),
                                "",
                                "",
                                -1800227291 - TextUtils.indexOf("", "", 0),
                                "",
                            ).intern()
                        }
                    }
                    // Logged once per built client, only when the caller asked for reporting and
                    // passed a mode.
                    EventLogger.log(
                        LogEvent.Event.documentHasImages,
                        LogEvent.Payload(sslPinning = pinningStatus, baseUrl = baseUrl, apiMode = modeLabel),
                    )
                }
            }

            // API 24 and lower: use a trust store that also holds the bundled root certificate
            if (android.os.Build.VERSION.SDK_INT <= 24) {
                // The custom factory trusts the system issuers plus the bundled root; newer
                // platforms keep OkHttp's default trust setup.
                val trustManagerFactory = buildTrustManagerFactory(
                    OzLivenessSDK.requireContext
                )

                val sslContext = SSLContext.getInstance(
                    decodeShifted(
                        false,
                        3 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        "",
                        Drawable.resolveOpacity(0, 0) + 279,
                        Color.blue(0) + 3,
                    ).intern()
                ).apply {
                    // Null key managers and a null SecureRandom make the context fall back to its
                    // defaults, so only the trust managers are customised.
                    init(
                        /* km = */ null,
                        /* tm = */ trustManagerFactory.trustManagers,
                        /* random = */ null
                    )
                }

                val sslSocketFactory = sslContext.socketFactory

                // OkHttp's sslSocketFactory overload needs the trust manager as well as the socket
                // factory; the first entry is cast because the default algorithm gives an X509
                // manager there.
                val trustManager = trustManagerFactory
                    .trustManagers[0] as X509TrustManager

                this.sslSocketFactory(sslSocketFactory, trustManager)
            }
        }

    /**
     * Unpinned client with 20-second timeouts and no pinning report, for calls that need only the
     * base URL.
     */
    fun createSimpleApi(baseUrl: String): SimpleApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(OnboardingAPIs.createGson()))
            .client(
                buildClient(
                    baseUrl = baseUrl,
                    sslPins = emptyList(),
                    connectTimeoutSeconds = 20L,
                ).build()
            )
            .build()
            .create(SimpleApi::class.java)
    }

    /**
     * The returned API's client runs ConnectionInterceptor after the shared interceptors, because
     * OkHttp applies interceptors in the order they are added.
     */
    fun createConnectionApi(
        ozConnection: OzConnection,
        callback: ConnectionCallback,
        mode: ApiMode,
        reportPinning: Boolean,
    ): ConnectionApi {
        // The interceptor gets a separate API whose client lacks ConnectionInterceptor, so
        // requests it makes through baseApi do not pass through itself again.
        val baseApi = createBaseConnectionApi(ozConnection, mode)
        return Retrofit.Builder()
            .baseUrl(ozConnection.baseUrl)
            .addConverterFactory(
                GsonConverterFactory.create(
                    OnboardingAPIs.createGson()
                )
            )
            .client(
                buildClient(
                    baseUrl = ozConnection.baseUrl,
                    sslPins = ozConnection.sslPins,
                    mode = mode,
                    reportPinning = reportPinning
                )
                    .addInterceptor(
                        ConnectionInterceptor(
                            baseApi,
                            callback
                        )
                    )
                    .build()
            )
            .build()
            .create(ConnectionApi::class.java)
    }

    /**
     * Same pins and mode as createConnectionApi, but reportPinning keeps its false default, so
     * building this client never logs the pinning event.
     */
    fun createBaseConnectionApi(
        ozConnection: OzConnection,
        mode: ApiMode
    ): ConnectionApi {
        return Retrofit.Builder()
            .baseUrl(ozConnection.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(OnboardingAPIs.createGson()))
            .client(
                buildClient(
                    baseUrl = ozConnection.baseUrl,
                    sslPins = ozConnection.sslPins,
                    mode = mode,
                ).build()
            )
            .build()
            .create(ConnectionApi::class.java)
    }

    /**
     * Returns a factory whose key store holds the raw-resource root certificate plus every issuer
     * the system trust manager accepts.
     */
    private fun buildTrustManagerFactory(context: Context): TrustManagerFactory {
        // Load our own certificate that will be added to the trust store.

        val isrgText = context.resources.openRawResource(
            R.raw.isrgrootx1
        ).reader().readText()

        val cf = CertificateFactory.getInstance(
            decodeMixed(
                (TextUtils.indexOf("", "", 0, 0) + 11504).toChar(),
                "",
                "",
                ExpandableListView.getPackedPositionChild(0L) - 295441523,
                "",
            ).intern()
        )
        val isrgCa: Certificate = cf.generateCertificate(isrgText.byteInputStream(StandardCharsets.UTF_8))
        val trustStoreItIsrg = KeyStore.getInstance(KeyStore.getDefaultType())
        // A KeyStore must be loaded before entries can be set; null stream and password create an
        // empty store.
        trustStoreItIsrg.load(null, null)
        // The alias must differ from the numeric aliases added below, because setCertificateEntry
        // replaces an entry that already has the same alias.
        trustStoreItIsrg.setCertificateEntry(
            decodeMixed(
                AndroidCharacter.getMirror('0') - 48,
                "",
                "",
                ((android.os.Process.getThreadPriority(0) + 20) shr 6) - 1724356227,
                "",
            ).intern(),
            isrgCa
        )
        val tmfSystem = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Initialising with a null KeyStore makes the factory use the platform's default trust
        // store.
        tmfSystem.init(null as KeyStore?)

        // Copy the systems truststore into our own truststore
        val x509TrustManager = tmfSystem.trustManagers[0] as X509TrustManager

        // Issuers are stored under their list index ("0", "1", ...) so that each gets a distinct
        // alias.
        x509TrustManager.acceptedIssuers.forEachIndexed { index, it ->
            trustStoreItIsrg.setCertificateEntry(index.toString(), it)
        }

        // Init our TrustManager
        val tmfIsrg = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // The returned factory trusts only what is in trustStoreItIsrg, which is why the system
        // issuers were copied in above.
        tmfIsrg.init(trustStoreItIsrg)
        return tmfIsrg
    }

    // Decodes an obfuscated string: each char is offset and passed through a runtime transform,
    // then the result is optionally rotated and reversed.
    private fun decodeShifted(
        reverse: Boolean,
        rotation: Int,
        encoded: String?,
        offset: Int,
        length: Int,
    ): String = try {
        // The loop relies on the reflected advance method to move state.index; nothing else inside
        // the loop changes it.
        val source = encoded?.toCharArray()
        val state = ShiftState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            state.current = source!![index]
            result[index] = (offset + state.current.code).toChar()
            // The Method is found once through ReflectionCache.loadClass and getMethod, then
            // stored under a fixed key so later characters and later calls skip the lookup.
            var transform = ReflectionCache.values[1226702474]
            if (transform == null) {
                val type = ReflectionCache.loadClass(
                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1252,
                    TextUtils.indexOf("", "", 0, 0).toChar(),
                    36 - (android.os.Process.myTid() shr 22),
                ) as Class<*>
                transform = type.getMethod(decodeName(52, 0, 0), Int::class.java, Int::class.java)
                ReflectionCache.values[1226702474] = transform
            }
            // Each character is first offset by the plain sum (offset + source code) and then
            // replaced by the char that the reflected method returns for that code and SHIFT_KEY.
            result[index] = (transform as Method).invoke(null, result[index].code, SHIFT_KEY) as Char
            var advance = ReflectionCache.values[76565688]
            if (advance == null) {
                val uptimeMillis = SystemClock.uptimeMillis()
                val type = ReflectionCache.loadClass(
                    View.MeasureSpec.getMode(0) + 1211,
                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                    42 - java.lang.Long.signum(uptimeMillis),
                ) as Class<*>
                advance = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                ReflectionCache.values[76565688] = advance
            }
            (advance as Method).invoke(null, state, state)
        }
        // Left rotation by shift: for "abcde" with rotation 2, copy[2..5) goes to the front and
        // copy[0..2) to the end, giving "cdeab". A rotation larger than length would make
        // arraycopy throw.
        if (rotation > 0) {
            state.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        // Reversal happens after rotation, so "cdeab" becomes "baedc"; the index again advances
        // only through the reflected method.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                reversed[index] = result[length - index - 1]
                var advance = ReflectionCache.values[76565688]
                if (advance == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1211,
                        java.lang.Long.signum(packedPosition).toChar(),
                        41 - KeyEvent.keyCodeFromString(""),
                    ) as Class<*>
                    advance = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.values[76565688] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            result = reversed
        }
        String(result)
    } catch (e: Throwable) {
        // Reflective invoke wraps failures in InvocationTargetException, so rethrowing the cause
        // hands callers the underlying exception.
        throw e.cause ?: e
    }

    // Decodes an obfuscated string by mixing two key arrays through runtime transforms
    // and xoring the result with the encoded chars.
    private fun decodeMixed(
        keyChar: Char,
        secondKeyText: String?,
        firstKeyText: String?,
        keyOffset: Int,
        encoded: String?,
    ): String = try {
        val source = encoded?.toCharArray()
        val firstKey = firstKeyText?.toCharArray()
        val secondKey = secondKeyText?.toCharArray()
        val state = MixState()
        // firstKey needs at least four chars, for index % 4 and the write at position 0. secondKey
        // needs at least three, for the write at position 2.
        val firstLength = firstKey!!.size
        val mixedFirst = CharArray(firstLength)
        val secondLength = secondKey!!.size
        val mixedSecond = CharArray(secondLength)
        System.arraycopy(firstKey, 0, mixedFirst, 0, firstLength)
        System.arraycopy(secondKey, 0, mixedSecond, 0, secondLength)
        // Only these two key cells are changed before the loop: position 0 of the first key is
        // xored with keyChar, and position 2 of the second key gets keyOffset's low 16 bits added.
        mixedFirst[0] = (mixedFirst[0].code xor keyChar.code).toChar()
        mixedSecond[2] = (mixedSecond[2].code + keyOffset.toChar().code).toChar()
        val dataLength = source!!.size
        val decoded = CharArray(dataLength)
        state.index = 0
        // Unlike decodeShifted, this loop advances state.index itself at the end of each pass.
        while (state.index < dataLength) {
            var secondIndexMethod = ReflectionCache.values[1666896512]
            if (secondIndexMethod == null) {
                val scale = TypedValue.complexToFloat(0)
                val uptimeMillis = SystemClock.uptimeMillis()
                val type = ReflectionCache.loadClass(
                    (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 1577,
                    (1 - java.lang.Long.signum(uptimeMillis)).toChar(),
                    67 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                ) as Class<*>
                secondIndexMethod = type.getMethod(decodeName((NAME_SEED and 0x3b).toByte(), 0, 0), Any::class.java)
                ReflectionCache.values[1666896512] = secondIndexMethod
            }
            // Both indices come from reflected getters on the shared state and are used directly
            // into the key arrays, so they must stay inside those arrays' bounds.
            val secondIndex = (secondIndexMethod as Method).invoke(null, state) as Int
            var firstIndexMethod = ReflectionCache.values[-996840751]
            if (firstIndexMethod == null) {
                val type = ReflectionCache.loadClass(
                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 3112,
                    TextUtils.indexOf("", "", 0, 0).toChar(),
                    45 - Gravity.getAbsoluteGravity(0, 0),
                ) as Class<*>
                firstIndexMethod = type.getMethod(decodeName((NAME_SEED and 0x3d).toByte(), 0, 0), Any::class.java)
                ReflectionCache.values[-996840751] = firstIndexMethod
            }
            val firstIndex = (firstIndexMethod as Method).invoke(null, state) as Int
            // The step multiplies a first-key char by 32718 in Int arithmetic; state.index % 4
            // walks the first four cells in turn.
            val step = mixedFirst[state.index % 4].code * 32718
            val stepChar = mixedSecond[secondIndex]
            var updateMethod = ReflectionCache.values[740857616]
            if (updateMethod == null) {
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val type = ReflectionCache.loadClass(
                    View.MeasureSpec.getMode(0) + 1331,
                    (31583 - java.lang.Long.signum(zoomControlsTimeout)).toChar(),
                    TextUtils.indexOf("", "", 0) + 41,
                ) as Class<*>
                updateMethod = type.getMethod(
                    decodeName((NAME_SEED and 0x3e).toByte(), 0, 0),
                    Any::class.java,
                    Int::class.java,
                    Int::class.java,
                )
                ReflectionCache.values[740857616] = updateMethod
            }
            (updateMethod as Method).invoke(null, state, step, stepChar.code)
            val nextStep = mixedFirst[firstIndex].code * 32718
            val nextChar = mixedSecond[secondIndex]
            var mixMethod = ReflectionCache.values[1084151365]
            if (mixMethod == null) {
                val type = ReflectionCache.loadClass(
                    TextUtils.indexOf("", '0', 0, 0) + 1253,
                    TextUtils.getTrimmedLength("").toChar(),
                    (ViewConfiguration.getScrollBarSize() shr 8) + 36,
                ) as Class<*>
                mixMethod = type.getMethod(
                    decodeName((NAME_SEED and 0x3f).toByte(), 0, 0),
                    Int::class.java,
                    Int::class.java,
                )
                ReflectionCache.values[1084151365] = mixMethod
            }
            // Each pass rewrites one cell of each key array at firstIndex, so later characters
            // depend on every earlier one.
            mixedSecond[firstIndex] = (mixMethod as Method).invoke(null, nextStep, nextChar.code) as Char
            mixedFirst[firstIndex] = state.value
            val index = state.index
            val encodedChar = source[index]
            // The first-key cell is xored with the encoded char and the three masked constants in
            // Long arithmetic, then cut to 16 bits by toInt().toChar().
            decoded[index] = (mixedFirst[firstIndex].code.toLong() xor
                encodedChar.code.toLong() xor
                (MIX_LONG_KEY xor 0x2d31c7fa8f06bf55L) xor
                (MIX_INT_KEY.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toLong() xor
                (MIX_CHAR_KEY.code.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toChar().code.toLong()).toInt().toChar()
            // The index read before the xor is used here, so a change to state.index made by the
            // reflected calls during this pass is overwritten.
            state.index = index + 1
        }
        String(decoded)
    } catch (e: Throwable) {
        // Unwraps InvocationTargetException the same way as decodeShifted.
        throw e.cause ?: e
    }

    // Builds a reflective member name from the bundled name data.
    private fun decodeName(seed: Byte, start: Byte, count: Short): String {
        // With count 0, size is 1 and the loop returns after one write, so the name is one char
        // whose code is the low byte of seed + 66, and nameData is never read.
        var value = seed + 66
        var position = 3 - start * 4
        // Each unit of count adds four bytes to the name, and position starts four bytes further
        // on for each unit of start.
        val size = count * 4 + 1
        val data = nameData
        val bytes = ByteArray(size)
        var written = 0
        if (data == null) {
            value = -value + size
        }
        // Each later byte is the previous value minus the next nameData byte, so a byte's value
        // depends on every earlier one.
        while (true) {
            bytes[written] = value.toByte()
            // Bytes are turned into chars by their unsigned value, so 0x80 to 0xFF map to U+0080
            // to U+00FF rather than to negative codes.
            if (++written == size) {
                return String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            position++
            value = -data!![position] + value
        }
    }
}
