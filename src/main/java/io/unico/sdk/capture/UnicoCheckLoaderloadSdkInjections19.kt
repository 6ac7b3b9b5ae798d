/*
 * Assembles the capture feature's dependencies and registers them with ServiceLocator. inject
 * registers a factory for this class; when the locator runs that factory, buildModule resolves
 * RegisteredService and InjectedService from the locator, builds the service, context, location
 * and local repositories, and installs them in CaptureModule as CaptureDependencies. The factory
 * then returns this same instance. Both services must be registered before the factory runs, or
 * buildModule throws NotImplementedError. The text of those error messages and the system service
 * name come from decryptString, which looks up its helper methods by reflection and caches them in
 * ReflectionCache for later calls.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.LocationManager
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.Locale
import kotlin.math.sign

class UnicoCheckLoaderloadSdkInjections19(context: Context) : Injection {

    private val context = context
    /**
     * Wraps the constructor context once, so ContextRepository reads it through
     * DefaultContextHolder rather than holding the raw context.
     */
    private var contextHolder: ContextHolder

    init {
        contextHolder = DefaultContextHolder(context)
    }

    /**
     * Builds each repository in turn and returns the result of CaptureModule.install; inject
     * discards that result, so what matters is the install itself.
     */
    private fun buildModule(): CaptureModule {
        val module = CaptureModule
        val factory = ServiceRepositoryFactory()
        // A missing registration gives null, so the elvis branch throws NotImplementedError, with
        // the class's simple name followed by a decoded suffix.
        val service = ServiceLocator.resolve(RegisteredService::class) as RegisteredService?
            ?: throw NotImplementedError(
                RegisteredService::class.simpleName + decryptString(
                    ViewConfiguration.getFadingEdgeLength() shr 16,
                    (View.combineMeasuredStates(0, 0) + 56633).toChar(), "\u0000\u0000\u0000\u0000",
                    "",
                    ""
                ).intern()
            )
        // Service callbacks reach Listeners.Default through CallbackWrapper.
        val serviceRepository = factory.create(context, service, CallbackWrapper(Listeners.Default()))
        val contextRepository = ContextRepository(ContextDataSource(contextHolder))
        // The cast is non-null, so a null or differently typed system service makes it throw; a
        // LocationManager must be available here.
        val locationManager = context.getSystemService(
            decryptString(
                View.getDefaultSize(0, 0),
                TextUtils.getTrimmedLength("").toChar(), "\u0000\u0000\u0000\u0000",
                "",
                ""
            ).intern()
        ) as LocationManager
        // Location data comes from LocationDataSource, which pairs the LocationManager with a
        // Geocoder for the device's default locale.
        val loader = UnicoCheckLoader(
            LocationRepository(
                LocationDataSource(locationManager, Geocoder(context, Locale.getDefault()))
            )
        )
        val localRepository = LocalRepository()
        val injectedService = ServiceLocator.resolve(InjectedService::class) as InjectedService?
            ?: throw NotImplementedError(
                InjectedService::class.simpleName + decryptString(
                    Color.green(0),
                    (56633 - Color.blue(0)).toChar(), "\u0000\u0000\u0000\u0000",
                    "",
                    ""
                ).intern()
            )
        // The injected service is wrapped in UnicoCheckLoaderloadSdkInjections17 before it goes
        // into the dependencies.
        return module.install(
            CaptureDependencies(
                localRepository = localRepository,
                contextRepository = contextRepository,
                loader = loader,
                serviceRepository = serviceRepository,
                injections = UnicoCheckLoaderloadSdkInjections17(injectedService)
            )
        )
    }

    override fun inject() {
            val injections = this
            // The lambda captures this instance, so buildModule runs only when the locator calls
            // the factory, not during inject.
            ServiceLocator.register(UnicoCheckLoaderloadSdkInjections19::class) {
                injections.buildModule()
                injections
            }
    }

    companion object {
        private const val LONG_KEY = 6839738066101246680L
        private const val INT_KEY = 1521392344
        private const val CHAR_KEY = '\ubce5'
        private const val KEY_MASK = 0x5eeba1885aae9ad8L
        private val METHOD_NAME_DATA = byteArrayOf()

        // Decodes an obfuscated string; each step of the key schedule runs through reflectively loaded methods.
        private fun decryptString(shift: Int, key: Char, seed: String, data: String, keyString: String): String {
            // toCharArray returns new arrays, so the writes below change only these copies and
            // never the argument strings.
            val keys = keyString.toCharArray()
            val dataChars = data.toCharArray()
            val seedChars = seed.toCharArray()
            val state = CipherState()
            // Only the first key char is mixed with key, and only the third seed char is offset by
            // shift, before the loop starts.
            keys[0] = (keys[0].code xor key.code).toChar()
            seedChars[2] = seedChars[2] + shift
            val output = CharArray(dataChars.size)
            state.index = 0
            // Produces one output char for each data char; state.index is the loop cursor, and the
            // reflected methods also read state.
            while (state.index < dataChars.size) {
                // Each reflected method is looked up once, stored in ReflectionCache.values under
                // a fixed int id, and reused on later passes and later calls.
                val values = ReflectionCache.values
                val first = try {
                    var method = values.get(-1733323225)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            SystemClock.uptimeMillis().sign + 1766,
                            52 - (ViewConfiguration.getTapTimeout() shr 16),
                            TextUtils.getCapsMode("", 0, 0).toChar()
                        ) as Class<*>
                        method = cls.getMethod(methodName(-1, 0, 0), Any::class.java)
                        values.put(-1733323225, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Reflection wraps any exception thrown by the invoked method, so its cause is
                    // rethrown to give callers the original exception.
                    throw e.cause ?: e
                }
                val second = try {
                    var method = values.get(351683580)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 1976,
                            35 - Drawable.resolveOpacity(0, 0),
                            (58425 - TextUtils.getCapsMode("", 0, 0)).toChar()
                        ) as Class<*>
                        method = cls.getMethod(methodName(-1, 5, 0), Any::class.java)
                        values.put(351683580, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key is cycled with index % 4, so keyString needs at least four chars; for
                // example, index 6 reads keys[2].
                val keyProduct = keys[state.index % 4].code * 32718
                val seedChar = seedChars[first]
                try {
                    var method = values.get(1203819248)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            1726 - (Process.myPid() shr 22),
                            View.resolveSizeAndState(0, 0, 0) + 41,
                            (27415 - TextUtils.indexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        method = cls.getMethod(
                            methodName(-1, 7, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values.put(1203819248, method)
                    }
                    (method as Method).invoke(null, state, keyProduct, seedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondProduct = keys[second].code * 32718
                val secondSeedChar = seedChars[first]
                val next = try {
                    var method = values.get(-439014654)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            175 - TextUtils.indexOf("", ""),
                            37 - Process.getElapsedCpuTime().sign,
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        ) as Class<*>
                        method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values.put(-439014654, method)
                    }
                    (method as Method).invoke(null, secondProduct, secondSeedChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The char returned for the second index replaces that seed char, and state.value
                // replaces that key char, so each step changes the arrays the next step reads.
                seedChars[second] = next
                keys[second] = state.value
                val position = state.index
                // The output char is the updated key char XORed with the data char and a fixed mix
                // of the constants; converting to Char keeps only the low 16 bits of the result.
                output[position] = (keys[second].code.toLong()
                        xor dataChars[position].code.toLong()
                        xor (LONG_KEY xor KEY_MASK)
                        xor (INT_KEY.toLong() xor KEY_MASK).toInt().toLong()
                        xor (CHAR_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // The index is set here, after the reflected calls, so they all see the position
                // being decoded.
                state.index = position + 1
            }
            return String(output)
        }

        // Builds the name of a reflectively called method from the embedded byte data.
        private fun methodName(start: Int, offset: Int, half: Int): String {
            // The first byte is offset plus 113, and each further byte adds the next data byte to
            // a running total; with half 1 the result has three bytes: offset+113, then that plus
            // data[start+5], then that plus data[start+6].
            var current = offset + 113
            val data = METHOD_NAME_DATA
            var position = start + 4
            // size is always odd, from 1 when half is 0 upward.
            val size = half * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            while (true) {
                // toByte keeps only the low 8 bits of the running total, and ISO_8859_1 turns each
                // byte into exactly one char.
                bytes[i] = current.toByte()
                if (i == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                i++
                position++
                current += data[position]
            }
        }
    }
}
