/*
 * Builds a SelfieSession on demand: createSession resolves the config, image, session and event
 * repositories from ServiceLocator in that order, wraps them in a SelfieRepository, and pairs it
 * with a new FaceDetector in a SelfieInteractor that is handed to the session. A missing
 * repository stops construction with NotImplementedError, whose message suffix comes from decode.
 * The companion's init fills nameTable, tableSeed and mask before creating INSTANCE, and decode
 * and buildName read that shared state.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class SelfieSessionFactory : Lambda<SelfieSession>(0), () -> SelfieSession {
    /**
     * Each call builds a new session via createSession; the counter updates before and after keep
     * both counters within 0..127 and leave the returned session unaffected.
     */
    override operator fun invoke(): SelfieSession {
        val step = invokeStep + 89
        invokeStepNext = step % 128
        val session = createSession()
        val nextStep = invokeStepNext + 79
        invokeStep = nextStep % 128
        return session
    }

    fun createSession(): SelfieSession {
        val configDependency = ServiceLocator.resolve(CaptureConfigRepository::class)
        // A null from resolve means nothing is registered for that type; construction fails at
        // once, so the later repositories are not resolved.
        if (configDependency == null) {
            val message = arrayOfNulls<Any>(1)
            // The key adds an index lookup that returns -1 when the character is absent, and the
            // three later calls use expressions that give the same key; decode writes the text
            // into message[0].
            decode("", TextUtils.indexOf("", '0', 0) + 57918, message)
            throw NotImplementedError(CaptureConfigRepository::class.simpleName + (message[0] as String).intern())
        }
        val configRepository = configDependency as CaptureConfigRepository

        val imageDependency = ServiceLocator.resolve(CaptureImageRepository::class)
        if (imageDependency == null) {
            val message = arrayOfNulls<Any>(1)
            decode("", 57916 - TextUtils.indexOf("", '0'), message)
            throw NotImplementedError(CaptureImageRepository::class.simpleName + (message[0] as String).intern())
        }
        val imageRepository = imageDependency as CaptureImageRepository

        val sessionDependency = ServiceLocator.resolve(CaptureSessionRepository::class)
        if (sessionDependency == null) {
            val message = arrayOfNulls<Any>(1)
            decode("", MotionEvent.axisFromString("") + 57918, message)
            throw NotImplementedError(CaptureSessionRepository::class.simpleName + (message[0] as String).intern())
        }
        val sessionRepository = sessionDependency as CaptureSessionRepository

        val eventDependency = ServiceLocator.resolve(CaptureEventRepository::class)
        if (eventDependency == null) {
            val message = arrayOfNulls<Any>(1)
            decode("", 57916 - TextUtils.indexOf("", '0', 0, 0), message)
            throw NotImplementedError(CaptureEventRepository::class.simpleName + (message[0] as String).intern())
        }
        val eventRepository = eventDependency as CaptureEventRepository

        val repository = SelfieRepository(configRepository, imageRepository, sessionRepository, eventRepository)
        val faceDetector = FaceDetector()
        val interactor = SelfieInteractor(repository, faceDetector)
        return SelfieSession(interactor)
    }

    companion object {
        /**
         * Byte table read by buildName; when it is null, buildName derives its starting value
         * differently.
         */
        private var nameTable: ByteArray? = null
        private var tableSeed = 0
        private var mask = 0L
        /**
         * decodeStep and decodeStepNext change only in decode, and invokeStep and invokeStepNext
         * only in invoke and init; every assignment is reduced modulo 128.
         */
        private var decodeStep = 0
        private var decodeStepNext = 1
        private var invokeStep = 0
        private var invokeStepNext = 1

        @JvmField
        val INSTANCE: SelfieSessionFactory

        /**
         * The tables and mask are set before INSTANCE exists, so any decode reached through the
         * instance sees initialized state.
         */
        init {
            initTables()
            initMask()
            INSTANCE = SelfieSessionFactory()
            val step = invokeStep + 9
            invokeStepNext = step % 128
        }

        private fun initTables() {
            nameTable = byteArrayOf()
            tableSeed = 90
        }

        private fun initMask() {
            mask = 4568392186982433275L
        }

        // Decodes an encoded string literal through reflectively loaded helpers; the result goes to out[0].
        private fun decode(encoded: String, key: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            // CipherState carries key and index between decode and the reflective methods, which
            // receive it as both object arguments.
            val state = CipherState()
            state.key = key
            val length = chars.size
            val decoded = LongArray(length)
            state.index = 0
            try {
                // The loop body never increments state.index itself; termination depends on the
                // advance method moving it forward.
                while (state.index < chars.size) {
                    val index = state.index
                    val methods = ReflectionCache.values
                    // Methods are cached in ReflectionCache.values under fixed integer ids, so the
                    // class load and getMethod run only on the first miss.
                    var transform = methods.get(-811286927)
                    if (transform == null) {
                        // Each sign test yields -1, 0 or 1, so the class id passed to loadClass
                        // shifts with the sign of the runtime reading.
                        val friction = ViewConfiguration.getScrollFriction()
                        val elapsed = SystemClock.elapsedRealtime()
                        val loaded = ReflectionCache.loadClass(
                            (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 3114,
                            Color.argb(0, 0, 0, 0) + 61,
                            (33777 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        transform = loaded.getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methods.put(-811286927, transform)
                    }
                    // The transform maps one character code to a long using the shared state; XOR
                    // with mask and the fixed constant gives the intermediate value.
                    val value = (transform as Method).invoke(null, chars[index].code, state, state) as Long
                    decoded[index] = value xor (mask xor 0x77e3debc8dcd6632L)

                    var advance = methods.get(2103397338)
                    if (advance == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val loaded = ReflectionCache.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 2247,
                            49 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        val start: Byte = -1
                        val half = (start + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // buildName receives -1, 0 and 0 here and in the second loop, so both
                        // loops resolve the same method name.
                        buildName(start, half.toInt(), half.toInt(), name)
                        advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(2103397338, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                    val step = decodeStepNext + 73
                    decodeStep = step % 128
                }

                // Second pass: each long is narrowed with toInt and then toChar, keeping only its
                // low 16 bits as the output character.
                val result = CharArray(length)
                // The first pass left the index at or past the end, so it is reset before reuse.
                state.index = 0
                val step = decodeStep + 55
                decodeStepNext = step % 128
                while (state.index < chars.size) {
                    val index = state.index
                    val nextStep = decodeStepNext + 25
                    decodeStep = nextStep % 128
                    result[index] = decoded[index].toInt().toChar()
                    val methods = ReflectionCache.values
                    var advance = methods.get(2103397338)
                    if (advance == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val loaded = ReflectionCache.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 2245,
                            49 - Color.green(0),
                            Color.argb(0, 0, 0, 0).toChar()
                        ) as Class<*>
                        val start: Byte = -1
                        val half = (start + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildName(start, half.toInt(), half.toInt(), name)
                        advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(2103397338, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                }
                out[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a reflective method name from the byte table; the result goes to out[0].
        private fun buildName(start: Byte, half: Int, base: Int, out: Array<Any?>) {
            var index = start + 4
            val table = nameTable
            var value = base * 3 + 121
            // Length is always odd; with half 0 it is one byte, and the loop returns after writing
            // the starting value, before any table read.
            val length = half * 2 + 1
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // Only when nameTable is null is the starting value shifted by the current index.
            if (table == null) {
                value = -index + value
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Masking with 0xff maps each byte to 0..255, so negative bytes become chars
                    // 128..255 instead of sign-extended codes.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                value = -table!![index] + value
            }
        }
    }
}
