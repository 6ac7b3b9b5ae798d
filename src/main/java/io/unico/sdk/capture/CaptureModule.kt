package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

/**
 * Registers the capture feature's bindings with ServiceLocator. inject() adds the per-module
 * services and the capture stack. The companion builds two other registration blocks and holds the
 * string-building helpers that produce the named-binding qualifiers.
 */
class CaptureModule : InjectionModule {


    /**
     * Registration order runs from the view-level dispatchers and handlers, through the two named
     * GestureExclusionConfig bindings and the data layer, to the handler, mapper, view model and
     * state holder.
     */
    override fun inject() {
        // With sequenceC at its initial 0, this sets sequenceD to 49; the modulo keeps both
        // counters in 0..127.
        val startSequence = sequenceC + 49
        sequenceD = startSequence % 128

        ServiceLocator.register(BitmapSource::class) { BitmapSource() }
        ServiceLocator.register(
            AccessibilityDispatcher::class
        ) { AccessibilityDispatcher() }
        // The packed position is used only for its sign, so the length passed below is 6 minus -1,
        // 0 or 1.
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val firstQualifierResult = arrayOfNulls<Any>(1)
        decodeString(IntArray(0x0), 6 - packedPositionForChild.compareTo(0L), firstQualifierResult)
        // intern() returns the canonical String instance, so qualifiers compare equal by identity
        // as well as by content.
        val firstQualifier = (firstQualifierResult[0] as String).intern()
        // This qualifier maps to GestureExclusionProvider, which builds a config with the flag
        // false; the second qualifier below maps to a config with the flag true, so the two
        // bindings are told apart only by their qualifier strings.
        ServiceLocator.registerNamedSingleton(
            firstQualifier,
            GestureExclusionConfig::class,
            GestureExclusionProvider
        )
        val secondQualifierResult = arrayOfNulls<Any>(1)
        decodeString(IntArray(0x0), TextUtils.getCapsMode("", 0, 0) + 10, secondQualifierResult)
        val secondQualifier = (secondQualifierResult[0] as String).intern()
        ServiceLocator.registerNamedSingleton(
            secondQualifier,
            GestureExclusionConfig::class
        ) { GestureExclusionConfig(true) }
        ServiceLocator.register(
            KeyEventDispatcher::class
        ) { KeyEventDispatcher() }
        ServiceLocator.register(
            DetachDispatcher::class
        ) { DetachDispatcher() }
        ServiceLocator.register(
            DetachHandler::class
        ) { DetachHandler() }
        ServiceLocator.register(
            AccessibilityActionHandler::class
        ) { AccessibilityActionHandler() }
        ServiceLocator.register(
            TouchableSource::class
        ) { TouchableSource() }
        ServiceLocator.register(
            DetachStateTracker::class
        ) { DetachStateTracker() }

        // The data source, repository and use case are registered before the handler, mapper, view
        // model and state holder factories that follow.
        registerDataFactories()
        ServiceLocator.register(CaptureEventHandler::class, CaptureEventHandlerFactory)
        ServiceLocator.register(CaptureMapper::class, CaptureMapperFactory)
        ServiceLocator.register(CaptureViewModel::class, CaptureViewModelFactory)
        ServiceLocator.register(CaptureStateHolder::class, CaptureStateHolderFactory)

        // This mirrors the counter step at the top: sequenceC becomes (sequenceD + 21) mod 128, so
        // 49 turns into 70.
        val endSequence = sequenceD + 21
        sequenceC = endSequence % 128
    }

    companion object {
        /**
         * A plain helper split out of inject(). It registers three factory-backed types and
         * touches no counters.
         */
        private fun registerDataFactories() {
            ServiceLocator.register(CaptureDataSource::class, CaptureDataSourceFactory)
            ServiceLocator.register(CaptureRepository::class, CaptureRepositoryFactory)
            ServiceLocator.register(CaptureUseCase::class, CaptureUseCaseFactory)
        }

        @JvmStatic
        private fun registerDefinitions() {
            // TransformService is bound as a singleton through TransformProvider, while the two
            // bindings after it go through registerFactory.
            ServiceLocator.registerSingleton(TransformService::class, TransformProvider)
            ServiceLocator.registerFactory(CaptureCoordinator::class, CaptureCoordinatorFactory)
            ServiceLocator.registerFactory(CaptureProcessor::class, ExclusionRectsFactory)
        }

        @JvmStatic
        fun create(): ModuleDefinition = ModuleDefinition {
            registerDefinitions()
        }

        @JvmStatic
        fun createRegistration(context: Context): ContainerModule {
            return ContainerModule {
                registerSessionFactories(context)
            }
        }

        /**
         * DescriptionFactory takes no context, while both session factories are built with the
         * captured context.
         */
        private fun registerSessionFactories(context: Context) {
            ServiceLocator.register(
                CaptureDescription::class,
                DescriptionFactory
            )
            ServiceLocator.register(
                StartedSession::class,
                StartedSessionFactory(context)
            )
            ServiceLocator.register(
                CaptureDescribedSession::class,
                DescribedSessionFactory(context)
            )
        }

        /**
         * The four sequence counters are stepped with small additions and reduced mod 128. Only
         * the check at the end of init branches on one of them.
         */
        private var sequenceC: Int = 0
        private var sequenceD: Int = 1
        /**
         * The byte source read by decodeChars; when it is null, decodeChars takes a different
         * starting key.
         */
        private var stringData: ByteArray? = byteArrayOf()
        private var stringKey: Int = 50
        private var sequenceA: Int = 0
        private var sequenceB: Int = 1
        /**
         * This stays null until initKeySchedule() runs. decodeString needs it non-null because it
         * dereferences it with !!, so init calls initKeySchedule() before its first decodeString
         * call.
         */
        private var keySchedule: IntArray? = null


        /**
         * Both names are assigned once in the companion init from decodeString results, so they
         * are available whenever the companion is loaded.
         */
        lateinit var listenerName: String
        lateinit var cameraTimeoutName: String

        /**
         * Property initializers above run first in declaration order, so these assignments only
         * repeat the declared starting values before any decoding begins.
         */
        init {
            sequenceA = 0
            sequenceB = 1
            sequenceC = 0
            sequenceD = 1
            // This must precede the decodeString calls below, since decodeString reads
            // keySchedule.
            initKeySchedule()
            val copyValue = TextUtils.getCapsMode("", 0, 0)
            val textFlag = copyValue + 7
            val stringResult = arrayOfNulls<Any>(1)
            decodeString(IntArray(0x0), textFlag, stringResult)
            listenerName = (stringResult[0] as String).intern()
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            // The length is 11 minus the sign of the timeout, so 10, 11 or 12.
            val MINIMUM_SYSTEM_GESTURE_EXCLUSION_HEIGHT_IN_DP = 11 - globalActionKeyTimeout.compareTo(0L)
            val onPhoneCallEnded = arrayOfNulls<Any>(1)
            decodeString(IntArray(0x0), MINIMUM_SYSTEM_GESTURE_EXCLUSION_HEIGHT_IN_DP, onPhoneCallEnded)
            val onPhoneCallStarted = (onPhoneCallEnded[0] as String).intern()
            cameraTimeoutName = onPhoneCallStarted
            // With sequenceC at 0 this gives 99, so sequenceD becomes 99 and the parity check sees
            // an odd number.
            val nextSequence = sequenceC + 99
            sequenceD = nextSequence % 128
            if (nextSequence % 2 == 0) {
                // Not taken while the counter starts at zero.
                throw ArithmeticException("/ by zero")
            }
        }


        /**
         * This sets the schedule to an empty array, so the two key-mapping passes in decodeString
         * loop zero times.
         */
        internal fun initKeySchedule() {
            keySchedule = intArrayOf()
        }

        /**
         * Builds a short string from [stringData]; each byte becomes one char with a zero high byte.
         */
        private fun decodeChars(
            throwableValue: Short,
            completedValue: Int,
            manualCloseIndex: Int,
            typeCameraTimeoutValue: Array<Any?>
        ) {
            // The first output byte is 122 minus completedValue; a completedValue of 20, for
            // example, gives 102.
            var keyData = 122 - completedValue
            var byteData = throwableValue + 4
            val source = stringData
            // The output has manualCloseIndex * 2 + 1 chars, so an index of 0 gives exactly one
            // char. In that case the loop returns before stringData is ever indexed.
            val charCount = manualCloseIndex * 2 + 1
            val charsData = ByteArray(charCount)
            var resourceCount = 0
            // Without a byte source, the starting key is instead byteData minus charCount.
            if (source == null) {
                keyData = byteData + -charCount
            }
            // Each pass stores the running key as one byte, then subtracts the next source byte,
            // read at an index that advances from throwableValue + 5. Every byte is widened with a
            // zero high byte when the string is built.
            while (true) {
                charsData[resourceCount] = keyData.toByte()
                resourceCount++
                byteData++
                if (resourceCount == charCount) {
                    typeCameraTimeoutValue[0x0] =
                        String(CharArray(charCount) { (charsData[it].toInt() and 0xff).toChar() })
                    return
                }
                keyData += -source!![byteData]
            }
        }

        /**
         * Decrypts [encoded] block by block with the key schedule and stores the first
         * [length] chars in result[0]. The round helpers are resolved reflectively and cached.
         */
        private fun decodeString(
            encoded: IntArray,
            length: Int,
            result: Array<Any?>
        ) {
            val state = CipherState()
            val charArray = CharArray(0x4)
            // Each int yields two chars, so the block read from encoded[i] and encoded[i+1] is
            // written to chars 2i through 2i+3.
            val buffer = CharArray(encoded.size * 2)
            // The first mapping pass only fixes keyCount. Its mapped values are discarded, because
            // roundKeys is filled from the second pass.
            var sizingKeys = keySchedule
            if (sizingKeys != null) {
                val count = sizingKeys.size
                val transformed = IntArray(count)
                for (position in 0 until count) {
                    val key = sizingKeys[position]
                    val value = try {
                        // The static int-to-int method is looked up once and cached under this
                        // key. Later calls, including those in the second pass, reuse the cached
                        // Method.
                        val values = ReflectionCache.values
                        var method = values.get(-414434691)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionCache.loadClass(
                                2211 - KeyEvent.getDeadChar(0, 0),
                                35 - TextUtils.indexOf("", "", 0),
                                (6493 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                            ) as Class<*>
                            val marker: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(marker.toShort(), marker.toInt() and 0x39, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(-414434691, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException, so the underlying cause is rethrown when
                        // there is one.
                        throw e.cause ?: e
                    }
                    transformed[position] = value
                }
                sizingKeys = transformed
            }
            val keyCount = sizingKeys!!.size
            val roundKeys = IntArray(keyCount)
            var sourceKeys = keySchedule
            if (sourceKeys != null) {
                val count = sourceKeys.size
                val transformed = IntArray(count)
                // This steps the counter pair once per decodeString call: sequenceB becomes
                // (sequenceA + 61) mod 128.
                val keySequence = sequenceA + 61
                sequenceB = keySequence % 128
                for (position in 0 until count) {
                    val key = sourceKeys[position]
                    val value = try {
                        val values = ReflectionCache.values
                        var method = values.get(-414434691)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 2211,
                                35 - Color.argb(0, 0, 0, 0),
                                (TextUtils.indexOf("", '0', 0, 0) + 6494).toChar()
                            ) as Class<*>
                            val marker: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(marker.toShort(), marker.toInt() and 0x39, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(-414434691, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[position] = value
                }
                sourceKeys = transformed
            }
            // The round keys are a copy of the mapped schedule, so reversing them in place never
            // touches keySchedule itself.
            System.arraycopy(sourceKeys, 0x0, roundKeys, 0x0, keyCount)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= encoded.size) {
                    // The output is cut to length chars, so length must not exceed encoded.size *
                    // 2.
                    result[0x0] = String(buffer, 0, length)
                    return
                }
                // The two ints of a block are split into 16-bit halves, then packed back into the
                // 32-bit left and right words.
                charArray[0] = (encoded[position] shr 16).toChar()
                charArray[1] = encoded[position].toChar()
                charArray[2] = (encoded[position + 1] shr 16).toChar()
                charArray[3] = encoded[position + 1].toChar()
                state.left = (charArray[0].code shl 16) + charArray[1].code
                state.right = (charArray[2].code shl 16) + charArray[3].code
                // The keys are reversed before the rounds and reversed back after each block, so
                // every block starts with the same key order.
                BlowfishMath.reverse(roundKeys)
                var round = 0
                while (round < 16) {
                    val roundSequence = sequenceB + 85
                    sequenceA = roundSequence % 128
                    // Each of the 16 rounds XORs left with that round's key and feeds it through
                    // roundFunction. The reflective call then combines the result with the state
                    // into the new right word, and the halves swap.
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlowfishMath.roundFunction(state.left)
                    val nextRight = try {
                        val values = ReflectionCache.values
                        var method = values.get(-264183923)
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val type = ReflectionCache.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 2337,
                                (ViewConfiguration.getEdgeSlop() shr 16) + 38,
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 45424).toChar()
                            ) as Class<*>
                            val marker: Byte = -1
                            val zero = (marker + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(marker.toShort(), zero.toInt(), zero.toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            values.put(-264183923, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // After the swap, left holds the old right and right holds the combined value,
                    // ready for the next round.
                    state.left = state.right
                    state.right = nextRight
                    round++
                    val endSequence = sequenceB + 67
                    sequenceA = endSequence % 128
                }
                // Swapping again after the loop undoes the last round's swap. Keys 16 and 17 are
                // then XORed into the two halves, which is why roundKeys needs at least 18
                // entries.
                val previousLeft = state.left
                val swappedLeft = state.right
                state.left = swappedLeft
                state.right = previousLeft
                val outRight = previousLeft xor roundKeys[16]
                state.right = outRight
                val outLeft = swappedLeft xor roundKeys[17]
                state.left = outLeft
                // The output words are split with ushr, so their high halves carry no sign
                // extension.
                charArray[0] = (outLeft ushr 16).toChar()
                charArray[1] = outLeft.toChar()
                charArray[2] = (outRight ushr 16).toChar()
                charArray[3] = outRight.toChar()
                BlowfishMath.reverse(roundKeys)
                val offset = state.index
                buffer[offset * 2] = charArray[0]
                buffer[offset * 2 + 1] = charArray[1]
                buffer[offset * 2 + 2] = charArray[2]
                buffer[offset * 2 + 3] = charArray[3]
                // This reflective call receives the state after each block. The outer loop ends
                // only when state.index reaches encoded.size, and nothing else in this loop
                // changes the index.
                try {
                    val values = ReflectionCache.values
                    var method = values.get(-1207453755)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2754,
                            93 - AndroidCharacter.getMirror('0').code,
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val marker: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(marker.toShort(), marker.toInt() and 0x37, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values.put(-1207453755, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }
}
