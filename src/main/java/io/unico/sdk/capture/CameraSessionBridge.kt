/*
 * Connects a host component to a camera session. The session object is looked up lazily from
 * ServiceLocator, and start stores the caller's EventHandler before asking that session to begin
 * with the token, the app's package name and the version. The two Listener callbacks forward
 * finished and visibility events to the stored handler, which is the only mutable state: start
 * writes it and the callbacks read it. When the locator has no session, the lazy initializer
 * throws NotImplementedError whose message is the type's simple name plus text built by the
 * companion's decrypt routine. decrypt relies on methodName and on helper methods loaded by
 * reflection and cached in ReflectionCache.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements SessionReferrer.Listener to receive the session's callbacks; the Context supplies the
 * package name handed to the session.
 */
class CameraSessionBridge(
    private val context: Context,
) : SessionReferrer.Listener {

    // Resolved on first use from the service locator; fails when no session implementation is registered.
    private val session: SessionReferrer.CameraSession by lazy {
        // A null result from the locator falls through to the run block; the lazy delegate runs
        // this once, on the first access of session inside start, so a missing registration
        // surfaces there rather than at construction.
        ServiceLocator.resolve(SessionReferrer.CameraSession::class) as SessionReferrer.CameraSession?
            ?: run {
                val simpleName = SessionReferrer.CameraSession::class.simpleName
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                // The message suffix comes from decrypt with empty key, data and header strings;
                // the seed char is a constant minus the sign (-1, 0 or 1) of the fraction computed
                // above.
                throw NotImplementedError(
                    simpleName + decrypt(
                        ViewConfiguration.getKeyRepeatDelay() shr 16,
                        (34137 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar(),
                        "",
                        "",
                        ""
                    ).intern()
                )
            }
    }

    /**
     * Stays null until start runs; a later start replaces it.
     */
    private var eventHandler: EventHandler? = null
    override suspend fun start(
        token: String,
        version: String,
        callback: EventHandler
    ) {
        // Stored first so the handler is already in place when startSession is called.
        eventHandler = callback
        session.startSession(token, context.packageName, version)
    }

    override fun onSessionFinished(response: SessionFinished) {
        // Does nothing if start has not been called yet; the same holds for onVisibilityChanged.
        eventHandler?.handle(response)
    }

    override fun onVisibilityChanged(change: VisibilityChange) {
        eventHandler?.handle(change)
    }

    companion object {
        /**
         * Each of the three keys is XORed with KEY_MASK inside decrypt and then folded into every
         * output character.
         */
        private const val KEY_LONG = 9154966022697004405L
        private const val KEY_INT = 1521392344
        private const val KEY_CHAR = '\u9ad8'
        private const val KEY_MASK = 0x5eeba1885aae9ad8L
        /**
         * methodName reads this table only when length is above zero; every call shown passes 0.
         */
        private val NAME_TABLE = byteArrayOf()

        // Decodes an embedded string; the per-character steps are delegated to reflectively looked-up helpers.
        private fun decrypt(key: Int, seed: Char, keyTable: String, data: String, header: String): String {
            // Working copies: mixed and table are changed in place as data is walked, and output
            // gets one char per data char.
            val mixed = header.toCharArray()
            val encrypted = data.toCharArray()
            val table = keyTable.toCharArray()
            val state = CipherState()
            // These fixed slots mean header needs at least one char and keyTable at least three.
            mixed[0] = (mixed[0].code xor seed.code).toChar()
            table[2] = (table[2].code + key).toChar()
            val output = CharArray(encrypted.size)
            state.index = 0
            try {
                // Each pass fills output[state.index]; the helpers read and update state, so their
                // order within a pass matters.
                while (state.index < encrypted.size) {
                    val values = ReflectionCache.values
                    // Each helper Method is looked up once and kept in ReflectionCache.values
                    // under a fixed key, so later passes and later decrypt calls reuse it.
                    var firstLookup = values[-1733323225]
                    if (firstLookup == null) {
                        val offset = 1767 - View.resolveSizeAndState(0, 0, 0)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            offset,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 52,
                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                        ) as Class<*>
                        firstLookup = owner.getMethod(methodName(7, 0, 0), Any::class.java)
                        values[-1733323225] = firstLookup
                    }
                    val tableIndex = (firstLookup as Method).invoke(null, state) as Int

                    var secondLookup = values[351683580]
                    if (secondLookup == null) {
                        val owner = ReflectionCache.loadClass(
                            1976 - (ViewConfiguration.getTapTimeout() shr 16),
                            35 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (TextUtils.indexOf("", '0') + 58426).toChar()
                        ) as Class<*>
                        secondLookup = owner.getMethod(methodName(2, 0, 0), Any::class.java)
                        values[351683580] = secondLookup
                    }
                    val mixedIndex = (secondLookup as Method).invoke(null, state) as Int

                    // The header char at position modulo 4 is scaled and passed with the keyTable
                    // char to the step helper, which updates state; its return value is ignored.
                    val mixedValue = mixed[state.index % 4].code * 32718
                    val tableChar = table[tableIndex]
                    var stepLookup = values[1203819248]
                    if (stepLookup == null) {
                        val offset = Color.red(0) + 1726
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            offset,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 41,
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 27416).toChar()
                        ) as Class<*>
                        stepLookup = owner.getMethod(
                            methodName(0, 0, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        values[1203819248] = stepLookup
                    }
                    (stepLookup as Method).invoke(null, state, mixedValue, tableChar.code)

                    val scaled = mixed[mixedIndex].code * 32718
                    val nextTableChar = table[tableIndex]
                    var combineLookup = values[-439014654]
                    if (combineLookup == null) {
                        val offset = 175 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            offset,
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 36,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        combineLookup = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values[-439014654] = combineLookup
                    }
                    val combined = (combineLookup as Method).invoke(null, scaled, nextTableChar.code) as Char

                    // Writing the combined char into table and state.current into mixed means
                    // later passes read these updated values.
                    table[mixedIndex] = combined
                    mixed[mixedIndex] = state.current
                    val position = state.index
                    // The data char is XORed with the updated mixed entry and with the three
                    // mask-XORed keys, narrowed as shown, then truncated to a 16-bit char.
                    output[position] = (encrypted[position].code.toLong()
                        xor mixed[mixedIndex].code.toLong()
                        xor (KEY_LONG xor KEY_MASK)
                        xor (KEY_INT.toLong() xor KEY_MASK).toInt().toLong()
                        xor (KEY_CHAR.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index = position + 1
                }
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing its cause surfaces the helper's own error.
                throw e.cause ?: e
            }
            return String(output)
        }

        // Builds a reflective method name from the embedded name table.
        private fun methodName(seed: Short, offset: Int, length: Int): String {
            // Produces 2*length+1 chars: the first is 120 - seed, and each following one subtracts
            // the next table byte from the running value, starting at index 2*offset+4.
            var value = 120 - seed
            val size = length * 2 + 1
            val nameTable = NAME_TABLE
            var position = offset * 2 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                // With length 0, last is 0, so the loop returns after writing the single first
                // char and never reads nameTable.
                if (index == last) {
                    // Masking with 0xff maps each byte to a char in 0..255 instead of a
                    // sign-extended value.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val step = nameTable[position]
                position++
                value += -step
                index++
            }
        }
    }
}
