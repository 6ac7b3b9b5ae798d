/*
 * Wraps a device lookup behind a service locator and returns the device id and coordinates. The
 * constructor registers factories for a context provider and a device use case. The lazy property
 * resolves the use case on first use, and getDeviceInfo runs it on the given dispatcher and packs
 * its values into a DeviceInfoResult. The companion helpers transform character data through
 * static methods that are found by reflection and cached under integer keys; here they only build
 * the error message for a failed resolve.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK

import android.content.Context
import android.os.Process
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.DeviceInfoResult
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.Geolocation
import com.privora.acessobio_android.onboarding.ContextProvider
import io.unico.internal.SymbolPermutation
import io.unico.sdk.capture.ModuleDefinition
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.SecurityGetDeviceCase
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.CipherState
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnicoSecuritySDK(
    context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Registration happens during construction, so the factories are in place before the lazy
     * property can first resolve.
     */
    init {
        ServiceLocator.loadModules(
            mutableListOf(
                ModuleDefinition { registerDependencies(context) }
            )
        )
    }

    /**
     * Resolved at most once, on the first getDeviceInfo call; a null from the locator becomes a
     * NotImplementedError whose message starts with the use case's simple class name.
     */
    private val securityGetDeviceCase by lazy {
        val instance = ServiceLocator.resolve(SecurityGetDeviceCase::class)
        instance as SecurityGetDeviceCase?
            ?: throw NotImplementedError(
                SecurityGetDeviceCase::class.simpleName + decodeString("", Process.myTid() shr 22).intern()
            )
    }

    /**
     * Both factories capture the constructor's context.
     */
    private fun registerDependencies(context: Context) {
        ServiceLocator.register(ContextProvider::class) {
            ContextProvider(context)
        }
        ServiceLocator.register(SecurityGetDeviceCase::class) {
            SecurityGetDeviceCase(context)
        }
    }

    /**
     * All use case calls run on the dispatcher, IO by default; the body either builds a result or
     * lets the use case's exception propagate.
     */
    suspend fun getDeviceInfo(): DeviceInfoResult? = withContext(dispatcher) {
        val deviceCase = securityGetDeviceCase.execute()
        val deviceId = deviceCase.deviceId()
        val latitude = deviceCase.geolocation().latitude()
        val longitude = deviceCase.geolocation().longitude()
        DeviceInfoResult(
            deviceId,
            Geolocation(latitude, longitude)
        )
    }

    private companion object {
        /**
         * Passed raw to the per-character method, and XORed with a second constant before the
         * permutation.
         */
        private const val CIPHER_KEY = 8224073755918060768L

        private val nameBytes: ByteArray? = byteArrayOf()

        // Decrypts an embedded string; each character is transformed by methods loaded at runtime.
        private fun decodeString(encoded: String?, length: Int): String {
            val chars = encoded?.toCharArray()
            val state = CipherState()
            val decoded = SymbolPermutation.permute(CIPHER_KEY xor 0x20cfb2083ae7f17cL, chars, length)
            // Starting at 4 keeps the first four characters as mixers: for example, index 9 is
            // XORed with character 1 (9 % 4) and gets offset 5. Those four are dropped from the
            // returned string.
            state.index = 4
            while (state.index < decoded.size) {
                val index = state.index
                state.offset = index - 4
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val position = state.offset.toLong()
                // The lookup lambda runs only the first time this key is used; the char it returns
                // replaces the current one.
                decoded[index] = invokeCached(-1163533244, {
                    val cipherClass = ReflectionCache.loadClass(
                        1976 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        35 - KeyEvent.keyCodeFromString(""),
                        (58425 - (Process.myPid() shr 22)).toChar()
                    ) as Class<*>
                    val longType = Long::class.javaPrimitiveType
                    cipherClass.getMethod(decodeName(0, 1, 0), longType, longType, longType)
                }, mixed, position, CIPHER_KEY) as Char
                // The loop has no increment of its own, so the loop ends only if this call changes
                // state.index.
                invokeCached(-831259137, {
                    val cipherClass = ReflectionCache.loadClass(
                        1259 - (ViewConfiguration.getScrollBarSize() shr 8),
                        KeyEvent.keyCodeFromString("") + 44,
                        (ExpandableListView.getPackedPositionChild(0L) + 29064).toChar()
                    ) as Class<*>
                    cipherClass.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                }, state, state)
            }
            return String(decoded, 4, decoded.size - 4)
        }

        // Looks up a method once, caches it under the given key and calls it statically.
        private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
            try {
                // The shared cache lets later calls skip the class load and method search.
                val values = ReflectionCache.values
                var method = values[key]
                if (method == null) {
                    method = lookup()
                    values[key] = method
                }
                // A null receiver means the cached method is invoked as a static method.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Rethrows the wrapped cause, such as the target of an InvocationTargetException,
                // so callers see the underlying exception.
                throw e.cause ?: e
            }
        }

        // Builds a method name from the seed values and the embedded name bytes.
        private fun decodeName(seed: Short, start: Byte, size: Byte): String {
            var value = start * 4 + 102
            // With size 0 the length is 1, so only the starting value is written and the method
            // returns before reading nameBytes.
            val length = size * 2 + 1
            var sourceIndex = 3 - seed * 3
            val source = nameBytes
            val output = ByteArray(length)
            val last = length - 1
            // A null source only shifts the starting value by last.
            if (source == null) {
                value += last
            }
            var outputIndex = 0
            while (true) {
                output[outputIndex] = value.toByte()
                sourceIndex++
                if (outputIndex == last) {
                    // This constructor uses 0 as the high byte, so each output byte becomes one
                    // character.
                    return java.lang.String(output, 0).toString()
                }
                // Each further byte is the previous value plus the next source byte; with seed 0,
                // reading starts at index 4 because sourceIndex is incremented first.
                value += source!![sourceIndex]
                outputIndex++
            }
        }
    }
}
