/*
 * Gathers device and installation details from Android Build fields, secure settings and stored
 * preferences, and packs them into EventPayload device info and ClientInfo records for liveness
 * events. Several values come from strings unpacked at run time by decrypt. Its per-round helpers
 * are static methods found by reflection, named by decodeMethodName and kept in
 * ReflectionCache.values under fixed int keys. selectDeviceName chooses between a brand-plus-model
 * name and the Build.DEVICE code by the sum of its two int arguments. The init block fills
 * methodNameData and cipherKey on first access, so both are set before any decoding reads them.
 */
package io.unico.internal

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.OzLivenessSDK
import java.lang.reflect.Method
import java.util.UUID
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

internal object DeviceInfoProvider {
    /**
     * Byte steps that decodeMethodName adds one after another to build reflected method names; set
     * once by initMethodNames.
     */
    private var methodNameData: ByteArray? = null

    /**
     * Base key words for decrypt, which always passes them through transformKey before use; set by
     * resetCipherKey.
     */
    private var cipherKey: IntArray? = null

    init {
        initMethodNames()
        resetCipherKey()
    }

    /** The device's id, as a liveness session's events report it. */
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Decimal form of the API level, e.g. 34 becomes "34".
     */
    @JvmStatic
    private fun sdkLevel(): String = Build.VERSION.SDK_INT.toString()

    /** Decrypts packed string data with a 16-round Feistel cipher keyed by [cipherKey]. */
    @JvmStatic
    private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
        val state = CipherState()
        val block = CharArray(4)
        val chars = CharArray(data.size * 2)
        // transformKeys runs twice over cipherKey: the first result only supplies the length, and
        // the second is copied into keys.
        var firstPass = cipherKey
        if (firstPass != null) {
            firstPass = transformKeys(firstPass)
        }
        val keyCount = firstPass!!.size
        val keys = IntArray(keyCount)
        var secondPass = cipherKey
        if (secondPass != null) {
            secondPass = transformKeys(secondPass)
        }
        System.arraycopy(secondPass, 0, keys, 0, keyCount)
        // state.index counts ints in data; each block consumes two ints (64 bits), and advance
        // moves the index on.
        state.index = 0
        while (state.index < data.size) {
            var position = state.index
            // toChar keeps the low 16 bits, so an int 0x00120034 splits into chars 0x0012 and
            // 0x0034.
            block[0] = (data[position] shr 16).toChar()
            block[1] = data[position].toChar()
            block[2] = (data[position + 1] shr 16).toChar()
            position++
            block[3] = data[position].toChar()
            // Recombining the halves makes left and right equal the two source ints again, e.g.
            // 0x0012 and 0x0034 give 0x00120034.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // keys goes through BlowfishMath.reverse before this block's rounds and again after
            // them.
            BlowfishMath.reverse(keys)
            for (round in 0 until 16) {
                // Each round XORs left with its round key, passes it through
                // BlowfishMath.roundFunction and applyRound, then swaps halves: the old right
                // becomes left and the mixed value becomes right.
                state.left = state.left xor keys[round]
                val next = applyRound(state, BlowfishMath.roundFunction(state.left))
                state.left = state.right
                state.right = next
            }
            // Undoes the last swap and XORs with keys[16] and keys[17], so keys must hold at least
            // 18 entries.
            val left = state.left
            val right = state.right
            state.right = left xor keys[16]
            state.left = right xor keys[17]
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            BlowfishMath.reverse(keys)
            // Two chars per int, so the block for int index i fills chars[2i] through chars[2i+3].
            val offset = state.index * 2
            chars[offset] = block[0]
            chars[offset + 1] = block[1]
            chars[offset + 2] = block[2]
            chars[offset + 3] = block[3]
            advance(state)
        }
        // length cuts the char buffer to the text's real length, dropping chars beyond it.
        out[0] = String(chars, 0, length)
    }

    @JvmStatic
    private fun transformKeys(keys: IntArray) = IntArray(keys.size) { transformKey(keys[it]) }

    /**
     * Maps one key word through a reflected static int-to-int method; the Method is looked up once
     * and reused from ReflectionCache.values under -681077251.
     */
    @JvmStatic
    private fun transformKey(value: Int): Int = try {
        val cache = ReflectionCache.values
        var method = cache[-681077251]
        if (method == null) {
            val threadTime = SystemClock.currentThreadTimeMillis()
            // The loader arguments come from platform calls with fixed results, e.g. thread CPU
            // time is never negative, so compareTo(-1L) is 1 and the first argument is 1252.
            val owner = ReflectionCache.loadClass(
                1253 - threadTime.compareTo(-1L),
                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                36 - KeyEvent.keyCodeFromString(""),
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeMethodName(0, 0, 0, name)
            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
            cache.put(-681077251, method)
        }
        (method as Method).invoke(null, value) as Int
    } catch (e: Throwable) {
        // Reflection wraps the callee's exception in InvocationTargetException; rethrowing the
        // cause lets callers see the original exception.
        throw e.cause ?: e
    }

    /**
     * Runs the per-round step through a reflected static method that takes the state three times
     * plus the round-function value; it is cached under 1894457693.
     */
    @JvmStatic
    private fun applyRound(state: CipherState, value: Int): Int = try {
        val cache = ReflectionCache.values
        var method = cache[1894457693]
        if (method == null) {
            val owner = ReflectionCache.loadClass(
                View.resolveSize(0, 0) + 933,
                (ImageFormat.getBitsPerPixel(0) + 58113).toChar(),
                51 - Process.getGidForName(""),
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeMethodName(0, 1, 0, name)
            method = owner.getMethod(
                name[0] as String,
                Any::class.java,
                Int::class.javaPrimitiveType,
                Any::class.java,
                Any::class.java,
            )
            cache.put(1894457693, method)
        }
        (method as Method).invoke(null, state, value, state, state) as Int
    } catch (e: Throwable) {
        throw e.cause ?: e
    }

    /**
     * Moves state to the next block through a reflected method cached under -1141147772; decrypt's
     * loop depends on it to advance state.index.
     */
    @JvmStatic
    private fun advance(state: CipherState) {
        try {
            val cache = ReflectionCache.values
            var method = cache[-1141147772]
            if (method == null) {
                method = (ReflectionCache.loadClass(
                    MotionEvent.axisFromString("") + 201,
                    TextUtils.indexOf("", "", 0).toChar(),
                    44 - Drawable.resolveOpacity(0, 0),
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                cache.put(-1141147772, method)
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    @JvmStatic
    private fun decryptedString(data: IntArray, length: Int): String {
        // decrypt returns its result through a one-slot array; intern makes repeated decodes of
        // the same text share one String instance.
        val out = arrayOfNulls<Any>(1)
        decrypt(data, length, out)
        return (out[0] as String).intern()
    }

    @JvmStatic
    private fun resetCipherKey() {
        cipherKey = intArrayOf()
    }

    /** The mixed expression equals [first] + [second]; a sum of 1 selects the device code. */
    @JvmStatic
    fun selectDeviceName(args: Array<Any?>, first: Int, second: Int, seed: Int): Any {
        // Expanding the bit terms gives 521*(first and not second) minus 521*(not first and
        // second) plus the linear terms, so seed cancels out. Because the identity holds modulo
        // 2^32, Int wraparound does not change the outcome. -1429405295 and 1429405296 sum to 1
        // and yield Build.DEVICE, while 252111175 and -252111175 sum to 0 and yield brand plus
        // model.
        val notFirst = first.inv()
        val mixed = (first or second.inv()).inv()
        return if (first * -520 + second * 522 + (notFirst or second or seed).inv() * 521 + mixed * -1042 +
            (mixed or (second or (seed.inv() or notFirst)).inv()) * 521 != 1
        ) {
            buildDisplayName(args)
        } else {
            readDeviceCode(args)
        }
    }

    @JvmStatic
    fun brand(): String = Build.BRAND ?: ""

    /**
     * The second field is the Build.DEVICE code, because its argument pair sums to 1.
     */
    @JvmStatic
    fun deviceInfo(): EventPayload.SdkData.DeviceInfo = EventPayload.SdkData.DeviceInfo(
        manufacturer(),
        selectDeviceName(arrayOf(), -1429405295, 1429405296, System.currentTimeMillis().toInt()) as String,
        model(),
        displayId(),
        devicePlatform(),
        sdkLevel(),
        installationId(),
    )

    @JvmStatic
    private fun deviceCode(): String =
        selectDeviceName(arrayOf(), -1429405295, 1429405296, System.currentTimeMillis().toInt()) as String

    @JvmStatic
    fun displayId(): String = Build.DISPLAY

    /** Identifier kept in local storage; a new one is created when none is stored. */
    @JvmStatic
    private fun installationId(): String {
        var id = SdkPreferences.getString(decryptedString(intArrayOf(), TextUtils.indexOf("", '0') + 37))
        if (id == null) {
            id = UUID.randomUUID().toString()
        }
        // The id is written back on every call, so a freshly made UUID is stored and later reads
        // return it instead of a new one.
        SdkPreferences.put(decryptedString(intArrayOf(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 36) to id)
        return id
    }

    @JvmStatic
    private fun displayName(): String =
        selectDeviceName(arrayOf(), 252111175, -252111175, System.currentTimeMillis().toInt()) as String

    @JvmStatic
    fun manufacturer(): String = Build.MANUFACTURER ?: ""

    @JvmStatic
    fun model(): String = Build.MODEL ?: ""

    @JvmStatic
    fun osVersion(): String = Build.VERSION.RELEASE

    @JvmStatic
    private fun devicePlatform(): String {
        val cpuTime = Process.getElapsedCpuTime()
        // Long.compareTo gives 1 for positive CPU time, so the decoded length is normally 5, or 4
        // when the time is zero.
        return decryptedString(intArrayOf(), cpuTime.compareTo(0L) + 4)
    }

    @JvmStatic
    fun packageName(): String = OzLivenessSDK.requireContext.packageName

    @JvmStatic
    private fun buildDisplayName(args: Array<Any?>): Any {
        // Brand is used unless it is empty or equals one decoded value, in which case manufacturer
        // stands in. Thread priorities stay within -20..19, so the shift gives 0 and that value's
        // length is 7.
        val vendor = brand().takeIf {
            it.isNotEmpty() && it != decryptedString(intArrayOf(), 7 - ((Process.getThreadPriority(0) + 20) shr 6))
        } ?: manufacturer()
        val model = model().ifEmpty { decryptedString(intArrayOf(), TextUtils.indexOf("", '0', 0) + 8) }
        // The result is vendor, one space, then model.
        return StringBuilder().append(vendor).append(' ').append(model).toString()
    }

    @JvmStatic
    private fun readDeviceCode(args: Array<Any?>): Any = Build.DEVICE ?: ""

    @JvmStatic
    fun createEvent(calculateSessionId: Boolean): EventPayload {
        // The session id is read at call time, so each event carries the value current then.
        val sdkSessionId = OzLivenessSDK.eventSessionId
        val sdkData = EventPayload.SdkData(
            deviceInfo(),
            calculateSessionId = calculateSessionId,
            sdkSessionId = sdkSessionId,
        )
        return EventPayload(sdkData = sdkData)
    }

    @JvmStatic
    fun clientInfo(surroundingHash: String, firmwareVersion: String, privacyByte: String): ClientInfo {
        // getPackedPositionType(0L) is the group type, 0, so sdkType decodes with length 7.
        val sdkType = decryptedString(intArrayOf(), ExpandableListView.getPackedPositionType(0L) + 7)
        val osVersion = Build.VERSION.RELEASE
        // Each installationId call stores the id it returns, so once an id exists the alias is
        // that id twice and initialToken repeats it.
        val deviceAlias = installationId() + installationId()
        val deviceName =
            selectDeviceName(arrayOf(), 252111175, -252111175, System.currentTimeMillis().toInt()) as String
        val initialToken = installationId()
        val devicePlatform = devicePlatform()
        // Caps the package name at 256 characters; shorter names pass through unchanged.
        val sdkBundleIdentifier = packageName().take(256)
        val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
        // The packed position for group 0 is 0L, so compareTo gives 0 and the length is 7.
        val phoneAppsFromNavigatorHash = decryptedString(intArrayOf(), 7 - packedGroup.compareTo(0L))
        return ClientInfo(
            sdkType,
            osVersion,
            deviceAlias,
            deviceName,
            initialToken,
            surroundingHash,
            firmwareVersion,
            privacyByte,
            devicePlatform,
            sdkBundleIdentifier,
            phoneAppsFromNavigatorHash,
        )
    }

    @JvmStatic
    private fun decodeMethodName(first: Byte, second: Byte, third: Short, out: Array<Any?>) {
        // Builds third*3+1 bytes: the first is second+116, and each later byte adds the next
        // methodNameData entry, starting after index 3-first*2. With third 0, as both callers
        // pass, only the starting byte is written.
        var index = 3 - first * 2
        var value = second + 116
        val size = third * 3 + 1
        val data = methodNameData
        val bytes = ByteArray(size)
        val last = size - 1
        // When methodNameData is unset, the starting value becomes index + last instead.
        if (data == null) {
            value = index + last
        }
        var position = 0
        while (true) {
            index++
            bytes[position] = value.toByte()
            if (position == last) {
                // Each byte becomes the char with the same low eight bits.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value += data!![index]
        }
    }

    @JvmStatic
    private fun initMethodNames() {
        methodNameData = byteArrayOf()
    }
}
