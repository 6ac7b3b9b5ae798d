/*
 * Fills an Intent with capture settings read from a CaptureConfig and starts an activity with it,
 * then routes that activity's callbacks back to the config's listener. start runs the display,
 * camera, message and general steps in that order. Each step builds its extra names at run time
 * with decodeShifted or decodeTable and stores a value taken from the config, and launchActivity
 * then hands a ListenerForwarder to the activity and starts it. The Bridge companion holds the
 * decoders, reflected helper methods cached in ReflectionCache.values under fixed integer keys,
 * and counter fields updated modulo 128 that every instance shares.
 */
package io.unico.sdk.capture

import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.privora.acessobio_android.activities.SelfieXActivity
import com.privora.acessobio_android.services.dto.ErrorBio
import java.lang.reflect.Method

/**
 * Every put* step and writeCameraExtras write into this one Intent. Intent.putExtra replaces a
 * value already stored under the same name, so a second start call overwrites the earlier extras
 * with matching names and launches again.
 */
class SelfieCaptureStarter(private val activity: SelfieXActivity, private val intent: Intent) : CaptureStarter {

    /**
     * Stores a single extra, the config's options().mode(), under a name produced by decodeShifted
     * without reversal.
     */
    private fun putGeneralExtras(config: CaptureConfig) {
        val i = flowToggle + 59
        flowCounter = i % 128
        // The three decoder arguments come from framework calls made with zero inputs and then
        // adjusted by constants. Changing any constant changes the decoded name, and so the extra
        // name the launched activity reads.
        val rotation = 7 - KeyEvent.getDeadChar(0, 0)
        val size = Color.alpha(0) + 10
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        // This nested if maps a long to -1, 0 or 1 by its sign, so offset moves at most one away
        // from 180.
        val offset = (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 180
        val key = arrayOfNulls<Any>(1)
        decodeShifted(rotation, size, false, "", offset, key)
        // intern() returns the canonical instance of the decoded name. The cast to String holds
        // only if decodeShifted wrote out[0], and it writes nothing when its parity check fails.
        intent.putExtra((key[0] as String).intern(), config.options().mode())
        val i5 = flowCounter + 41
        flowToggle = i5 % 128
    }

    /**
     * Stores three extras: the primary, secondary and tertiary values of the DisplaySettings
     * returned by CaptureConfig.dispatchDisplaySettings. That dispatch runs again for each value,
     * using the same key pair and the config's identity hash each time.
     */
    private fun putDisplayExtras(config: CaptureConfig) {
        val i = flowToggle + 63
        flowCounter = i % 128
        val rotation = 1 - ExpandableListView.getPackedPositionType(0L)
        val size = TextUtils.lastIndexOf("", '0', 0) + 11
        val offset = 181 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val firstKey = arrayOfNulls<Any>(1)
        decodeShifted(rotation, size, false, "", offset, firstKey)
        // The cast to DisplaySettings requires dispatchDisplaySettings to return that type for
        // this key pair. Otherwise a ClassCastException ends the step before any later extra is
        // written.
        intent.putExtra((firstKey[0] as String).intern(),
                (CaptureConfig.dispatchDisplaySettings(arrayOf<Any?>(config), -907974584, 907974584,
                        System.identityHashCode(config)) as DisplaySettings).primary())
        val tableShift = TextUtils.indexOf("", '0', 0) + 128
        val secondKey = arrayOfNulls<Any>(1)
        // The second name comes from decodeTable rather than decodeShifted. Its shift starts from
        // 128, moved by TextUtils.indexOf on an empty string.
        decodeTable(tableShift, null, null, "", secondKey)
        intent.putExtra((secondKey[0] as String).intern(),
                (CaptureConfig.dispatchDisplaySettings(arrayOf<Any?>(config), -907974584, 907974584,
                        System.identityHashCode(config)) as DisplaySettings).secondary())
        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val thirdRotation = 9 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1)
        val thirdSize = 15 - android.os.Process.getGidForName("")
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val thirdOffset = 180 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        val thirdKey = arrayOfNulls<Any>(1)
        // This third name is decoded with reverse set to true, so its characters are rotated and
        // then read back to front before intern().
        decodeShifted(thirdRotation, thirdSize, true, "", thirdOffset, thirdKey)
        intent.putExtra((thirdKey[0] as String).intern(),
                (CaptureConfig.dispatchDisplaySettings(arrayOf<Any?>(config), -907974584, 907974584,
                        System.identityHashCode(config)) as DisplaySettings).tertiary())
        val i9 = flowCounter + 61
        flowToggle = i9 % 128
    }

    /**
     * Stores the config's messages().title() and messages().subtitle() under two names, one from
     * decodeTable and one from decodeShifted with reversal. It updates flowToggle and then
     * flowCounter modulo 128.
     */
    private fun putMessageExtras(config: CaptureConfig) {
        val i = flowCounter + 51
        flowToggle = i % 128
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val tableShift = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 127
        val firstKey = arrayOfNulls<Any>(1)
        decodeTable(tableShift, null, null, "", firstKey)
        // messages() is called once per extra, so title and subtitle come from two separate calls
        // on the config.
        intent.putExtra((firstKey[0] as String).intern(), config.messages().title())
        val rotation = (ViewConfiguration.getTapTimeout() shr 16) + 26
        val size = Color.red(0) + 29
        val offset = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 180
        val secondKey = arrayOfNulls<Any>(1)
        // rotation starts at 26 here while size starts at 29. decodeShifted moves the first
        // rotation characters to the end, so rotation must not exceed size or System.arraycopy
        // throws.
        decodeShifted(rotation, size, true, "", offset, secondKey)
        intent.putExtra((secondKey[0] as String).intern(), config.messages().subtitle())
        val i6 = flowToggle + 115
        flowCounter = i6 % 128
        if ((if (i6 % 2 != 0) 1 else 0) != 1) {
            return
        }
        val i7 = 37 / 0
    }

    /**
     * The order matters only for names that two steps share, because a later putExtra under the
     * same name wins. launchActivity must come last so the Intent is complete when startActivity
     * reads it.
     */
    override fun start(config: CaptureConfig) {
        putDisplayExtras(config)
        // This is the camera step, calling the companion dispatcher directly. It passes this
        // starter first and the config second, the layout writeCameraExtras casts back.
        dispatchCameraExtras(arrayOf<Any?>(this, config), -1587937805, 1587937805, System.identityHashCode(this))
        putMessageExtras(config)
        putGeneralExtras(config)
        // A new ListenerForwarder is built for each start, bound to the config of that call.
        launchActivity(config, ListenerForwarder(config))
        val i = flowCounter + 37
        flowToggle = i % 128
    }

    /**
     * Makes the same camera-extras dispatch that start makes, with the same argument layout and
     * key pair.
     */
    private fun putCameraExtras(config: CaptureConfig) {
        dispatchCameraExtras(arrayOf<Any?>(this, config), -1587937805, 1587937805, System.identityHashCode(this))
    }

    /**
     * Sets the manager on the held activity instance before the Intent is sent, then targets the
     * Intent at that instance's runtime class.
     */
    private fun launchActivity(config: CaptureConfig, manager: CameraBioManager) {
        val i = flowCounter + 25
        flowToggle = i % 128
        activity.setCameraBioManager(manager)
        // setClass uses activity.javaClass, so the component is the runtime class of the passed
        // activity, which may be a subclass of SelfieXActivity.
        intent.setClass(config.context(), activity.javaClass)
        // The activity is started from config.context(), not from the held activity, so the
        // caller's context decides the task the new screen joins.
        config.context().startActivity(intent)
        val i2 = flowToggle + 109
        flowCounter = i2 % 128
    }

    /**
     * Adapts CameraBioManager callbacks to the listener from the config. Each call reads
     * config.listener() at call time, so it forwards to whichever listener the config returns
     * then.
     */
    class ListenerForwarder internal constructor(private var config: CaptureConfig) : CameraBioManager {
        override fun onError(error: ErrorBio) {
            // ErrorBio is split into its code and description, and the listener receives only
            // those two fields, not the ErrorBio object.
            config.listener().onError(error.code, error.description)
        }

        /**
         * Normal and fallback captures both end in onResult, so the listener cannot tell them
         * apart.
         */
        override fun onCapture(result: CaptureResult) {
            config.listener().onResult(result)
        }

        /**
         * The action lambda is passed on unchanged and never invoked here; the listener decides
         * whether and when to run it.
         */
        override fun onCaptureWithAction(result: CaptureResult, action: () -> Unit) {
            config.listener().onResultWithAction(result, action)
        }

        /**
         * Forwards a fallback result exactly like onCapture.
         */
        override fun onCaptureFallback(result: CaptureResult) {
            config.listener().onResult(result)
        }

        /**
         * Each of the three lifecycle callbacks maps to one CaptureEvent constant through onEvent.
         */
        override fun onClosed() {
            config.listener().onEvent(CaptureEvent.CLOSED)
        }

        override fun onTimeout() {
            config.listener().onEvent(CaptureEvent.TIMEOUT)
        }

        override fun onUnavailable() {
            config.listener().onEvent(CaptureEvent.UNAVAILABLE)
        }
    }

    /**
     * Holds state shared by all instances: the decoder keys and tables, the flags that pick a
     * decodeTable branch, and the counters that every method updates modulo 128.
     */
    companion object Bridge {
        /**
         * These two fields are declared above the init block, and Kotlin runs property
         * initializers and init blocks in text order. initTables therefore runs after their own
         * initializers; moving the block above them would let null and 0 overwrite what initTables
         * sets.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameOffset: Int = 0

        /**
         * Runs once, when the companion is first loaded, before any decoder call can read
         * methodNameBytes or methodNameOffset.
         */
        init {
            initTables()
        }

        /**
         * cipherCounter and cipherToggle are only written inside the two decoders. The parity of
         * cipherCounter + 107 decides whether decodeShifted runs at all.
         */
        private var cipherCounter: Int = 0
        private var cipherToggle: Int = 1
        /**
         * flowCounter and flowToggle are advanced by the put* steps, start, launchActivity and
         * writeCameraExtras. Their parity picks the branches in putMessageExtras and
         * writeCameraExtras.
         */
        private var flowCounter: Int = 0
        private var flowToggle: Int = 1
        /**
         * charKey is the second int passed, with each shifted char, to the reflected char method
         * in decodeShifted.
         */
        private var charKey: Int = -678669926
        /**
         * charTable is only read. decodeTable maps it into a local copy, so each call starts again
         * from this table.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * tableKey is turned by a reflected int method into the amount subtracted from every
         * character decodeTable picks from the table.
         */
        private var tableKey: Int = 91495671
        /**
         * Both flags start true, and the shown code never reassigns them. decodeTable returns from
         * the byte branch first, so the char branch runs only when useByteInput is false, and the
         * codes branch only when both flags are false.
         */
        private var useCharInput: Boolean = true
        private var useByteInput: Boolean = true

        // Decodes a string by per-char offset, optional rotation and optional reversal; result goes to out[0].
        private fun decodeShifted(rotation: Int, size: Int, reverse: Boolean, input: String?, offset: Int, out: Array<Any?>) {
            val i2 = cipherCounter + 107
            cipherToggle = i2 % 128
            // cipherToggle takes cipherCounter + 107 modulo 128, and decoding continues only when
            // that sum is odd. When it is even, the method throws NullPointerException and leaves
            // out[0] unset.
            if ((if (i2 % 2 == 0) 72 else 82) == 82) {
                val cs = input?.toCharArray()
                val state = CipherState()
                var chars = CharArray(size)
                state.index = 0
                var error: Throwable? = null
                // Nothing inside this loop increments state.index, so moving to the next char
                // depends on the reflected (state, state) call changing it. Reflection failures
                // leave the loop through break@loop with the Throwable kept in error.
                loop@ while (true) {
                    val idx = state.index
                    if (idx < size) {
                        val i4 = cipherToggle + 63
                        cipherCounter = i4 % 128
                        // input must hold at least size chars, or cs!! or the index throws outside
                        // the try blocks, without the unwrapping done below.
                        state.current = cs!![idx]
                        // Each char is first shifted by offset, so offset 180 and a char code of
                        // 10 give 190. The reflected method then replaces that value, using
                        // charKey.
                        chars[idx] = (offset + state.current.code).toChar()
                        val c = chars[idx]
                        val key = charKey
                        val charValue: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = key
                            args[0] = c.code
                            val values = ReflectionCache.values
                            // The Method is found once, through ReflectionCache.loadClass and a
                            // name built by decodeName, and stored under this fixed key. Later
                            // chars and later calls skip the lookup.
                            var method = values[-1726857978]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0) + 1503,
                                        61 - ExpandableListView.getPackedPositionGroup(0L),
                                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 12645).toChar()) as Class<*>
                                val b = (methodNameOffset - 1).toByte()
                                val b1 = (-b).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(b, b1, (b1 + 1).toByte().toShort(), nameOut)
                                val name = nameOut[0] as String
                                method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                values[-1726857978] = method
                            }
                            // The invoked method must be static, because the receiver is null, and
                            // must return a boxed Char, or the cast fails and is caught like any
                            // other error.
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e1: Throwable) {
                            error = e1
                            break@loop
                        }
                        chars[idx] = charValue
                        // This second reflected call, cached under its own key, receives the
                        // CipherState twice and is the only place inside the loop where the index
                        // can move forward.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val values = ReflectionCache.values
                            var method = values[2137376619]
                            if (method == null) {
                                val i6 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2894
                                val i7 = KeyEvent.getModifierMetaStateMask().toByte() + 40
                                val length = PointF.length(0.0f, 0.0f)
                                val cls = ReflectionCache.loadClass(i6, i7,
                                        (6952 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar()) as Class<*>
                                val b = (methodNameOffset + 1).toByte()
                                val b1 = (b - 4).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(b, b1, (b1 + 1).toByte().toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                values[2137376619] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e1: Throwable) {
                            error = e1
                            break@loop
                        }
                        val i6 = cipherToggle + 125
                        cipherCounter = i6 % 128
                        continue
                    }
                    // With a positive rotation the array is rotated left. For size 5, rotation 2
                    // and "abcde", the first copy puts "ab" at positions 3 and 4, the second puts
                    // "cde" at 0 to 2, giving "cdeab". A rotation of zero or less skips this step.
                    if ((if (rotation > 0) 0 else 1) != 1) {
                        state.rotation = rotation
                        val copy = CharArray(size)
                        System.arraycopy(chars, 0, copy, 0, size)
                        val firstRotation = state.rotation
                        System.arraycopy(copy, 0, chars, size - firstRotation, firstRotation)
                        val secondRotation = state.rotation
                        System.arraycopy(copy, secondRotation, chars, 0, size - secondRotation)
                    }
                    // Reversal builds a fresh array and, like the main loop, advances only through
                    // the reflected state call. The branch taken for each position depends on the
                    // parity of cipherCounter + 9.
                    if ((if (reverse) 0 else 1) != 1) {
                        val i4 = cipherCounter + 111
                        cipherToggle = i4 % 128
                        val reversed = CharArray(size)
                        state.index = 0
                        while (true) {
                            val i6 = state.index
                            if ((if (i6 < size) 1 else 0) == 0) {
                                val i7 = cipherCounter + 99
                                cipherToggle = i7 % 128
                                chars = reversed
                                break
                            }
                            val i7 = cipherCounter + 9
                            cipherToggle = i7 % 128
                            if ((if (i7 % 2 == 0) 1 else 0) != 1) {
                                // On this branch position i takes the char at size - i - 1, so
                                // "cdeab" becomes "baedc".
                                reversed[i6] = chars[size - i6 - 1]
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = state
                                    args[0] = state
                                    val values = ReflectionCache.values
                                    var method = values[2137376619]
                                    if (method == null) {
                                        val cls = ReflectionCache.loadClass(View.MeasureSpec.getMode(0) + 2894,
                                                39 - Color.alpha(0), (View.resolveSize(0, 0) + 6952).toChar()) as Class<*>
                                        val b = (methodNameOffset + 1).toByte()
                                        val b1 = (b - 4).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(b, b1, (b1 + 1).toByte().toShort(), nameOut)
                                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        values[2137376619] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e1: Throwable) {
                                    error = e1
                                    break@loop
                                }
                            } else {
                                reversed[i6] = chars[(size shr i6) ushr 1]
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = state
                                    args[0] = state
                                    val values = ReflectionCache.values
                                    var method = values[2137376619]
                                    if (method == null) {
                                        val i8 = (ViewConfiguration.getJumpTapTimeout() shr 16) + 2894
                                        val i9 = (ViewConfiguration.getScrollBarSize() shr 8) + 39
                                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                        val cls = ReflectionCache.loadClass(i8, i9,
                                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 6951).toChar()) as Class<*>
                                        val b = (methodNameOffset + 1).toByte()
                                        val b1 = (b - 4).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(b, b1, (b1 + 1).toByte().toShort(), nameOut)
                                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        values[2137376619] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e1: Throwable) {
                                    error = e1
                                    break@loop
                                }
                            }
                        }
                    }
                    // out[0] is written only on success. A caller reading it after a thrown
                    // exception never gets here, and after the parity exit it finds null.
                    out[0] = String(chars)
                    return
                }
                // Reflection wraps failures of the invoked method in InvocationTargetException, so
                // the cause is rethrown when present. Lookup failures such as
                // NoSuchMethodException usually have no cause and are thrown as they are.
                val cause = error!!.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            }
            throw NullPointerException()
        }

        // Decodes a string through the char table from bytes, chars or codes; result goes to out[0].
        private fun decodeTable(shift: Int, charInput: String?, codes: IntArray?, byteInput: String?, out: Array<Any?>) {
            // bytes and chars are null only when their inputs are null, but the flags, not these
            // nulls, pick the branch. A true flag with a null input throws at the !! below.
            val bytes = if (byteInput != null) (byteInput as java.lang.String).getBytes("") else null
            val chars = if (charInput != null) charInput.toCharArray() else null
            val state = CipherState()
            var table = charTable
            var error: Throwable? = null
            block@ do {
                // When charTable is set, each table char is passed through a reflected single-int
                // method, and the result replaces the local table for the lookups below.
                if (table != null) {
                    val i1 = cipherToggle + 61
                    cipherCounter = i1 % 128
                    val decoded: CharArray
                    val count: Int
                    if (i1 % 2 != 0) {
                        count = table.size
                        decoded = CharArray(count)
                    } else {
                        count = table.size
                        decoded = CharArray(count)
                    }
                    var i2 = 0
                    while ((if (i2 < count) 1 else 0) != 0) {
                        // The table is read in index order. The count is the table size, so an
                        // empty table gives an empty mapped table.
                        val c = table[i2]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val values = ReflectionCache.values
                            var method = values[-1704588320]
                            if (method == null) {
                                val i3 = (android.os.Process.myPid() shr 22) + 1347
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val cls = ReflectionCache.loadClass(i3,
                                        36 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                        (32641 - TextUtils.indexOf("", '0', 0)).toChar()) as Class<*>
                                val b = methodNameBytes!!.size.toByte()
                                val b1 = (b - 5).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(b, b1, (b1 + 1).toByte().toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                values[-1704588320] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e1: Throwable) {
                            error = e1
                            break@block
                        }
                        decoded[i2] = charValue
                        i2++
                    }
                    val i3 = cipherToggle + 35
                    cipherCounter = i3 % 128
                    // Only the local reference changes, and charTable keeps its original contents
                    // for the next call.
                    table = decoded
                }
                // intValue is computed once per call and subtracted from every character picked
                // from the table in whichever branch runs.
                val key = tableKey
                val intValue: Int
                try {
                    val args = arrayOf<Any?>(key)
                    val values = ReflectionCache.values
                    var method = values[-1023055513]
                    if (method == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val i1 = 2294 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                        val i2 = 42 - Drawable.resolveOpacity(0, 0)
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ReflectionCache.loadClass(i1, i2,
                                ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                                        + 40273).toChar()) as Class<*>
                        val b = (methodNameOffset - 2).toByte()
                        val b1 = (b - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(b, b1, (b1 + 1).toByte().toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        values[-1023055513] = method
                    }
                    intValue = (method as Method).invoke(null, *args) as Int
                } catch (e1: Throwable) {
                    error = e1
                    break@block
                }
                // Bytes are read back to front: for length 3, index 0 reads bytes[2] and index 2
                // reads bytes[0]. Each signed byte plus shift is a table index, so with shift 128
                // a byte of -128 selects entry 0 and 127 selects 255, and the table needs 256
                // entries.
                if (useByteInput) {
                    state.length = bytes!!.size
                    val decoded = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var length = state.length
                        if (index >= length) {
                            val result = String(decoded)
                            val i1 = cipherToggle + 73
                            cipherCounter = i1 % 128
                            out[0] = result
                            return
                        }
                        length--
                        decoded[index] = (table!![bytes[length - index] + shift].code - intValue).toChar()
                        // As in decodeShifted, nothing here increments state.index, so the loop
                        // ends only if the reflected (state, state) method moves it up to
                        // state.length.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val values = ReflectionCache.values
                            var method = values[1172771494]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(ExpandableListView.getPackedPositionGroup(0L) + 3176,
                                        TextUtils.lastIndexOf("", '0', 0, 0) + 53,
                                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()) as Class<*>)
                                        .getMethod("", Any::class.java, Any::class.java)
                                values[1172771494] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e1: Throwable) {
                            error = e1
                            break@block
                        }
                    }
                }
                // Reached only when useByteInput is false. Chars are read back to front and shift
                // is subtracted, so a char code of 200 with shift 128 selects entry 72.
                if ((if (useCharInput) 0 else 47) != 47) {
                    state.length = chars!!.size
                    val decoded = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var length = state.length
                        if ((if (index < length) 0 else 1) != 0) {
                            out[0] = String(decoded)
                            return
                        }
                        val i1 = cipherToggle + 1
                        cipherCounter = i1 % 128
                        length--
                        decoded[index] = (table!![chars[length - index].code - shift].code - intValue).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val values = ReflectionCache.values
                            var method = values[1172771494]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                method = (ReflectionCache.loadClass(3177
                                        - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                        52 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                        TextUtils.getOffsetBefore("", 0).toChar()) as Class<*>)
                                        .getMethod("", Any::class.java, Any::class.java)
                                values[1172771494] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e1: Throwable) {
                            error = e1
                            break@block
                        }
                    }
                }
                // Reached only when both flags are false. codes must be non-null, and this loop
                // advances its own index, without a reflected call.
                state.length = codes!!.size
                val decoded = CharArray(state.length)
                var i1 = 0
                while (true) {
                    state.index = i1
                    i1 = state.index
                    var length = state.length
                    if (i1 >= length) {
                        break
                    }
                    length--
                    decoded[i1] = (table!![codes[length - i1] - shift].code - intValue).toChar()
                    i1++
                }
                out[0] = String(decoded)
                return
            } while (false)
            // Only reflection failures reach this point through break@block, so error is always
            // set here. Its cause is rethrown first, as in decodeShifted.
            val cause = error!!.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        // Static entry point used for indirect calls; forwards to writeCameraExtras.
        @JvmStatic
        fun dispatchCameraExtras(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
            // key, check and hash are not read. args must hold the SelfieCaptureStarter at index 0
            // and the CaptureConfig at index 1, or the casts in writeCameraExtras throw.
            return writeCameraExtras(args)
        }

        /**
         * Stores seven camera extras on the starter's Intent: two ints from
         * CameraSettings.dispatchInt under different key pairs, then captureMode, frameMode,
         * facingMode, smartMode and start(). Each name is decoded just before its value is put.
         */
        private fun writeCameraExtras(args: Array<Any?>): Any? {
            val starter = args[0] as SelfieCaptureStarter
            val config = args[1] as CaptureConfig
            val i = flowCounter + 43
            flowToggle = i % 128
            val rotation = 8 - (KeyEvent.getMaxKeyCode() shr 16)
            val size = Color.blue(0) + 15
            val offset = (ViewConfiguration.getScrollBarSize() shr 8) + 182
            val firstKey = arrayOfNulls<Any>(1)
            decodeShifted(rotation, size, true, "", offset, firstKey)
            val firstName = (firstKey[0] as String).intern()
            // cameraSettings() is fetched once for this extra and called again for most of the
            // later ones, so the values may come from different objects if the config returns new
            // ones.
            val camera = config.cameraSettings()
            // The int cast requires dispatchInt to return a boxed Int for this key pair,
            // 1343948694 with -1343948693.
            starter.intent.putExtra(firstName,
                    CameraSettings.dispatchInt(arrayOf<Any?>(camera), 1343948694, -1343948693,
                            System.identityHashCode(camera)) as Int)
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val tableShift = 128 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
            val secondKey = arrayOfNulls<Any>(1)
            // This name and the seventh come from decodeTable, with shifts near 128 and 127, so
            // the byte range maps onto 256 table entries.
            decodeTable(tableShift, null, null, "", secondKey)
            starter.intent.putExtra((secondKey[0] as String).intern(), config.cameraSettings().captureMode())
            val thirdRotation = Color.alpha(0) + 3
            val thirdSize = 18 - android.os.Process.getGidForName("")
            val thirdOffset = KeyEvent.getDeadChar(0, 0) + 184
            val thirdKey = arrayOfNulls<Any>(1)
            decodeShifted(thirdRotation, thirdSize, true, "", thirdOffset, thirdKey)
            starter.intent.putExtra((thirdKey[0] as String).intern(), config.cameraSettings().frameMode())
            val fourthRotation = 11 - TextUtils.lastIndexOf("", '0')
            val fourthSize = View.resolveSizeAndState(0, 0, 0) + 15
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val fourthOffset = 182 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
            val fourthKey = arrayOfNulls<Any>(1)
            decodeShifted(fourthRotation, fourthSize, true, "", fourthOffset, fourthKey)
            val fourthName = (fourthKey[0] as String).intern()
            val secondCamera = config.cameraSettings()
            // The second int uses the key pair -776318007 and 776318007, unlike the first, so the
            // two dispatchInt calls can return different settings.
            starter.intent.putExtra(fourthName,
                    CameraSettings.dispatchInt(arrayOf<Any?>(secondCamera), -776318007, 776318007,
                            System.identityHashCode(secondCamera)) as Int)
            val fifthRotation = 8 - TextUtils.indexOf("", '0')
            val fifthSize = (ViewConfiguration.getPressedStateDuration() shr 16) + 16
            val fifthOffset = 182 - ExpandableListView.getPackedPositionType(0L)
            val fifthKey = arrayOfNulls<Any>(1)
            decodeShifted(fifthRotation, fifthSize, false, "", fifthOffset, fifthKey)
            starter.intent.putExtra((fifthKey[0] as String).intern(), config.cameraSettings().facingMode())
            val sixthRotation = KeyEvent.normalizeMetaState(0) + 17
            val sixthSize = KeyEvent.normalizeMetaState(0) + 32
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val sixthOffset = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 180
            val sixthKey = arrayOfNulls<Any>(1)
            decodeShifted(sixthRotation, sixthSize, false, "", sixthOffset, sixthKey)
            // sixthRotation starts at 17 and sixthSize at 32, the longest decodeShifted name in
            // this method.
            starter.intent.putExtra((sixthKey[0] as String).intern(), config.cameraSettings().smartMode())
            val seventhShift = View.MeasureSpec.makeMeasureSpec(0, 0) + 127
            val seventhKey = arrayOfNulls<Any>(1)
            decodeTable(seventhShift, null, null, "", seventhKey)
            // start() is stored last, after every other camera extra, and the method then returns
            // null when the flowToggle + 1 parity check is even.
            starter.intent.putExtra((seventhKey[0] as String).intern(), config.cameraSettings().start())
            val i19 = flowToggle + 1
            flowCounter = i19 % 128
            if ((if (i19 % 2 != 0) 71 else 42) != 71) {
                return null
            }
            val i20 = 99 / 0
            return null
        }

        /**
         * Calls a reflected static two-argument method with first and second, looking it up once
         * and caching it under its own key. Any Throwable, including lookup failures, is rethrown
         * as its cause when one exists.
         */
        @JvmStatic
        fun invokePair(first: Any?, second: Any?) {
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = second
                args[0] = first
                val values = ReflectionCache.values
                var method = values[-831259137]
                if (method == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val cls = ReflectionCache.loadClass((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 1259,
                            45 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            (29063 - View.resolveSizeAndState(0, 0, 0)).toChar()) as Class<*>
                    // The name's base byte is read from methodNameBytes at index 3, so that array
                    // must hold at least four entries when the lookup runs.
                    val b = methodNameBytes!![3]
                    val b1 = (methodNameOffset - 3).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(b, b1, (b1 + 1).toByte().toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    values[-831259137] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        // Builds a method name from the byte table; result goes to out[0].
        private fun decodeName(base: Byte, position: Byte, count: Short, out: Array<Any?>) {
            // The first byte of the name is 115 minus base. index starts at position + 4 and is
            // incremented before each read, so the first table byte read is at position + 5.
            var value = 115 - base
            // size is 1 - 2 * count, so count 0 gives one byte and count -1 gives three. Callers
            // pass count as position + 1.
            val size = 1 - count * 2
            var index = position + 4
            val table = methodNameBytes
            val result = ByteArray(size)
            val last = size - 1
            var pos: Int
            if (table == null) {
                value += -last
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                // Each byte after the first is the previous value minus the next table byte, so
                // every name byte depends on all the earlier ones.
                result[pos] = value.toByte()
                index++
                if (pos == last) {
                    // java.lang.String(bytes, 0) turns each byte into the char (0 << 8) | (b &
                    // 0xFF), so the name uses only chars 0 to 255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                pos++
                value += -table!![index]
            }
        }

        @JvmStatic
        internal fun initTables() {
            // These two values feed every method-name lookup: methodNameOffset offsets the bases
            // in decodeShifted and decodeTable, and methodNameBytes supplies the table bytes, its
            // size and the invokePair base.
            methodNameBytes = byteArrayOf()
            methodNameOffset = 2
        }
    }
}
