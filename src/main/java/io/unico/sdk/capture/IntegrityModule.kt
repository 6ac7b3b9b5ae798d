/*
 * Builds a ServiceModule whose registration step gives ServiceLocator a factory for
 * IntegrityComponent. The factory resolves a controller, navigation service and liveness event
 * service, wraps them in an IntegrityOrchestrator, and pairs that with a resolved SecurityService
 * in an IntegrityFlow. A missing dependency raises NotImplementedError, whose message is the
 * type's simple name plus text from decodeMessage. decodeMessage runs a per-character transform
 * through SymbolPermutation and two reflectively resolved methods, cached in
 * ReflectionCache.values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

object IntegrityModule {

    /**
     * XORed with a constant before going to SymbolPermutation.permute, and passed unchanged as the
     * third argument of the first reflected call for every character.
     */
    private var keySeed = -3215428463850466678L

    /**
     * Only its lowest bit is read, to seed the second method-name lookup.
     */
    private var stringKey = 79
    /**
     * The byte source that decodeBytes walks; decodeBytes takes a separate first step when it is
     * null.
     */
    private var stringData: ByteArray? = byteArrayOf()

    /**
     * These two counters only feed each other modulo 128 and never reach the decoded text.
     */
    private var decodeIndex = 0
    private var decodeBase = 1

    private var rotationIndex = 0
    private var rotationBase = 1

    /**
     * With rotationIndex at 0, next is 115, which is odd, so the throwing branch is not taken on
     * first load.
     */
    init {
        val next = rotationIndex + 115
        rotationBase = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * The lambda calls createIntegrityComponent each time it runs, so all four dependencies must
     * already be registered with ServiceLocator by then.
     */
    @JvmStatic
    private fun registerDependencies() {
        ServiceLocator.register(IntegrityComponent::class) {
            val next = rotationBase + 109
            rotationIndex = next % 128
            val component: IntegrityComponent
            if (next % 2 == 0) {
                component = createIntegrityComponent()
            } else {
                component = createIntegrityComponent()
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unused = 31 / 0
            }
            component
        }
    }

    @JvmStatic
    fun create(): ServiceModule = ServiceModule { registerDependencies() }

    private fun createIntegrityComponent(): IntegrityComponent {
        // The cast is to a nullable type so that a missing registration reaches the elvis
        // operator; a registered object of another type fails the cast with ClassCastException
        // instead.
        val controller =
            ServiceLocator.resolve(IntegrityController::class) as IntegrityController?
                ?: throw NotImplementedError(IntegrityController::class.simpleName + decodeMessage(View.MeasureSpec.getSize(0)))

        val navigationService =
            ServiceLocator.resolve(NavigationService::class) as NavigationService?
                ?: throw NotImplementedError(NavigationService::class.simpleName + decodeMessage(Color.green(0)))

        val livenessDetectionEventService =
            ServiceLocator.resolve(LivenessDetectionEventService::class) as LivenessDetectionEventService?
                ?: throw NotImplementedError(LivenessDetectionEventService::class.simpleName + decodeMessage(ViewConfiguration.getScrollDefaultDelay() shr 16))

        val integrityOrchestrator = IntegrityOrchestrator(
            controller,
            navigationService,
            livenessDetectionEventService
        )

        // SecurityService is resolved only after the orchestrator is built, so a missing earlier
        // dependency is reported first.
        val securityService =
            ServiceLocator.resolve(SecurityService::class) as SecurityService?
                ?: throw NotImplementedError(SecurityService::class.simpleName + decodeMessage(KeyEvent.getMaxKeyCode() shr 16))

        val neverAskAgain = IntegrityFlow(integrityOrchestrator, securityService)

        return IntegrityComponent(neverAskAgain)
    }

    /**
     * Passes an empty input and reads the result from a one-element array, then interns it so that
     * equal messages share one String instance.
     */
    private fun decodeMessage(index: Int): String {
        val output = arrayOfNulls<Any>(1)
        decodeString("", index, output)
        return (output[0] as String).intern()
    }

    // Each character after the first four is decoded by a method resolved reflectively and cached in ReflectionCache.values.
    private fun decodeString(input: String?, index: Int, output: Array<Any?>) {
        // Nothing in the loop body changes state.position; only the second reflected call, which
        // receives state, can do so. The loop therefore ends only when that call moves it to
        // map.size or beyond.
        val stringCharsButMap: CharArray?
        if (input != null) {
            decodeBase = (decodeIndex + 17) % 128
            stringCharsButMap = input.toCharArray()
        } else {
            stringCharsButMap = null
        }
        val state = CipherState()
        // The first four characters of map are key characters; if map has exactly four, the loop
        // is skipped and the result is empty.
        val map = SymbolPermutation.permute(keySeed xor 0x20cfb2083ae7f17cL, stringCharsButMap, index)
        state.position = 4
        decodeBase = (decodeIndex + 43) % 128

        while (true) {
            val position = state.position
            if (position >= map.size) {
                break
            }
            decodeIndex = (decodeBase + 75) % 128
            val obfuscatedLength = position - 4
            state.offset = obfuscatedLength
            // Each key combines the character with one of the first four, for example map[6] XOR
            // map[2].
            val key = (map[position].code xor map[position % 4].code).toLong()
            val prev = keySeed
            val values = ReflectionCache.values

            try {
                // Cached under a fixed key, so the class load and name decoding happen only on the
                // first use.
                var method = values[-1163533244]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val type = ReflectionCache.loadClass(
                        1976 - Gravity.getAbsoluteGravity(0, 0),
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 35,
                        (58425 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val nameOutput = arrayOfNulls<Any>(1)
                    decodeBytes(first.toShort(), second.toShort(), second, nameOutput)
                    val longType = java.lang.Long.TYPE
                    // Takes three long parameters and is invoked with a null receiver, so it must
                    // be static.
                    method = type.getMethod(nameOutput[0] as String, longType, longType, longType)
                    values[-1163533244] = method
                }
                map[position] = (method as Method).invoke(null, key, obfuscatedLength.toLong(), prev) as Char
            } catch (e: Throwable) {
                // Rethrows the cause of a reflective failure, so that callers see the exception
                // the target method threw.
                throw e.cause ?: e
            }

            try {
                var method = values[-831259137]
                if (method == null) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ReflectionCache.loadClass(
                        (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 1259,
                        44 - Color.argb(0, 0, 0, 0),
                        (View.MeasureSpec.getMode(0) + 29063).toChar()
                    ) as Class<*>
                    // stringKey is 79, which is odd, so first is 1 and second is 0, giving
                    // decodeBytes a length of 1.
                    val first = (stringKey and 1).toByte()
                    val second = (first - 1).toByte()
                    val nameOutput = arrayOfNulls<Any>(1)
                    decodeBytes(first.toShort(), second.toShort(), second, nameOutput)
                    method = type.getMethod(nameOutput[0] as String, Any::class.java, Any::class.java)
                    values[-831259137] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Drops the four key characters; a 10-character map yields a 6-character string.
        output[0] = String(map, 4, map.size - 4)
    }

    /**
     * Produces lengthSeed * 3 + 1 bytes. The first byte is the starting value, and each later byte
     * subtracts the next data byte from a running value, starting at index positionSeed * 2 + 4.
     * With lengthSeed 0 the length is 1 and data is never read.
     */
    private fun decodeBytes(valueSeed: Short, positionSeed: Short, lengthSeed: Byte, output: Array<Any?>) {
        var value = 106 - valueSeed * 4
        val length = lengthSeed * 3 + 1
        val data = stringData
        var position = positionSeed * 2 + 4
        val result = ByteArray(length)
        val last = length - 1
        var index = 0
        if (data == null) {
            value = -value + position
            position++
        }
        while (true) {
            // Keeps only the low 8 bits of the running Int.
            result[index] = value.toByte()
            if (index == last) {
                // each byte becomes a char with a zero high byte
                output[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value = -data!![position] + value
            position++
        }
    }
}
