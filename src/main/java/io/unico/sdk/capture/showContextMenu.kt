/*
 * Builds holder objects from instances resolved through ServiceLocator, and registerProviders is
 * what registers factories for those types. createTouchMode gives isFocusableInTouchMode a lambda
 * that calls registerProviders. getContentCapture, getAutofillProvider and getImportantForAutofill
 * resolve types from the locator and wrap them in getImportantForContentCapture,
 * isImportantForAutofill or setImportantForAutofill. When a resolve yields null, a
 * NotImplementedError is thrown carrying the type's simple name plus a suffix that decodeString
 * builds from the table and seed set in the init block. Most entry points also step the shared
 * opCounter and opCounterAlt, whose parity picks between branches.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.ByteBuffer

/**
 * Kotlin object, so every field below is one shared instance, initialized once on first access.
 */
object showContextMenu {

    @JvmStatic
    fun initLookup() {
        val chars = CharArray(1450)
        // ByteBuffer's default big-endian order turns each pair of ISO-8859-1 bytes into one char
        // of the view, so 1450 entries need 2900 source bytes.
        ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1450)
        lookupChars = chars
        lookupSeed = 1759369450876318472L
    }

    /**
     * Every update below takes its result modulo 128, so this field and opCounterAlt stay in
     * 0..127 once written.
     */
    private var opCounter = 0

    private var opCounterAlt = 1

    /**
     * The menu argument is not read; both branches return a new holder from createContentCapture.
     */
    @JvmStatic
    fun getContentCapture(menu: showContextMenu) : getImportantForContentCapture {
        // On the first call opCounter is 0, so opCounterAlt becomes 95. That is odd and takes the
        // plain branch, and the also block then sets opCounter to (95 + 89) % 128 = 56.
        opCounterAlt = (opCounter + 95) % 128
        return (if (opCounterAlt % 2 == 0) {
            createContentCapture().also { 87 / 0 }
        } else createContentCapture()).also { opCounter = (opCounterAlt + 89) % 128
            if (opCounter % 2 != 0) {
                31 / 0
            }
        }
    }

    /**
     * The menu argument is not read; both branches build the result with createAutofill and differ
     * only in counter bookkeeping.
     */
    @JvmStatic
    fun getAutofillProvider(menu: showContextMenu) : isImportantForAutofill {
        // Starting from opCounter 0, opCounterAlt becomes 65 and opCounter then becomes (65 + 59)
        // % 128 = 124.
        opCounterAlt = (opCounter + 65) % 128
        return (if (opCounterAlt % 2 == 0) {
            createAutofill()
        } else createAutofill()).also { opCounter = (opCounterAlt + 59) % 128
        }
    }

    /**
     * Routes through dispatchProviders, which ignores its three int arguments, so the current time
     * passed here does not affect the result; the returned Any is cast back to the holder type.
     */
    @JvmStatic
    fun getImportantForAutofill(menu: showContextMenu): setImportantForAutofill {
        return dispatchProviders(arrayOf<Any?>(menu), -1395069349, 1395069349, System.currentTimeMillis().toInt()) as setImportantForAutofill
    }

    /**
     * Needs only one dependency, and the error suffix is decoded only on the failure path, so a
     * successful resolve never calls decodeString.
     */
    private fun createAutofillHolder(): setImportantForAutofill {
        val viewModel = ServiceLocator.resolve(onPopulateAccessibilityEvent::class)
        if (viewModel != null) {
            return setImportantForAutofill(viewModel as onPopulateAccessibilityEvent)
        }

        val simpleName = onPopulateAccessibilityEvent::class.simpleName
        val result = arrayOfNulls<Any>(1)
        // With these inputs resolveOpacity(0, 0) is 0, lastIndexOf on an empty string is -1, and
        // getMirror('0') returns '0' (code 48). The call therefore uses key 28794, offset 102 and
        // length 28.
        decodeString((28794 - Drawable.resolveOpacity(0, 0)).toChar(), 101 - TextUtils.lastIndexOf("", '0', 0),
            76 - AndroidCharacter.getMirror('0').code, result)
        throw NotImplementedError(simpleName + (result[0] as String).intern())
    }

    /**
     * Resolution stops at the first missing type: its NotImplementedError escapes and the types
     * after it are never resolved.
     */
    private fun createContentCapture(): getImportantForContentCapture {
        val result = arrayOfNulls<Any>(1)
        decodeString((TextUtils.getCapsMode("", 0, 0) + 28794).toChar(), TextUtils.lastIndexOf("", '0', 0, 0) + 103,
            28 - (ViewConfiguration.getScrollBarSize() shr 8), result)
        // The suffix is decoded once, before any resolve, so every error message from this method
        // shares it; intern() returns the pooled copy of the string.
        return (result[0] as String).intern().let { suffix ->
            val viewModel = ServiceLocator.resolve(onProvideStructure::class).let {
                // return@let hands the cast value back as the lambda's result, while the throw
                // leaves the whole method, so no holder is built when any one type is missing.
                if (it != null) return@let it as onProvideStructure else throw NotImplementedError(onProvideStructure::class.simpleName + suffix)
            }
            
            val viewModel2 = ServiceLocator.resolve(dispatchWindowInsetsAnimationProgress::class).let {
                if (it != null) return@let it as dispatchWindowInsetsAnimationProgress else throw NotImplementedError(dispatchWindowInsetsAnimationProgress::class.simpleName + suffix)
            }
            
            val viewModel3 = ServiceLocator.resolve(onProvideVirtualStructure::class).let {
                if (it != null) return@let it as onProvideVirtualStructure else throw NotImplementedError(onProvideVirtualStructure::class.simpleName + suffix)
            }
            
            val viewModel4 = ServiceLocator.resolve(onProvideAutofillVirtualStructure::class).let {
                if (it != null) return@let it as onProvideAutofillVirtualStructure else throw NotImplementedError(onProvideAutofillVirtualStructure::class.simpleName + suffix)
            }
            
            val viewModel5 = ServiceLocator.resolve(dispatchNestedPrePerformAccessibilityAction::class).let {
                if (it != null) return@let it as dispatchNestedPrePerformAccessibilityAction else throw NotImplementedError(dispatchNestedPrePerformAccessibilityAction::class.simpleName + suffix)
            }
            
            val viewModel6 = ServiceLocator.resolve(setKeepScreenOn::class).let {
                if (it != null) return@let it as setKeepScreenOn else throw NotImplementedError(setKeepScreenOn::class.simpleName + suffix)
            }
            
            val viewModel7 = ServiceLocator.resolve(performReceiveContent::class).let {
                if (it != null) return@let it as performReceiveContent else throw NotImplementedError(performReceiveContent::class.simpleName + suffix)
            }
            
            val viewModel8 = ServiceLocator.resolve(getVerticalScrollbarTrackDrawable::class).let {
                if (it != null) return@let it as getVerticalScrollbarTrackDrawable else throw NotImplementedError(getVerticalScrollbarTrackDrawable::class.simpleName + suffix)
            }

            // Create holder with all view models
            getImportantForContentCapture(
                viewModel, viewModel2, viewModel3, viewModel4, viewModel5, viewModel6, viewModel7, viewModel8
            )
        }
    }

    // Function to initialize keys
    private fun initKeys() {
        stringSeed = 29
        // Non-null but empty, so decodeBytes skips its null-data adjustment of the first byte.
        stringBytes = ByteArray(0)
    }

    // Declare variables
    private var lookupSeed: Long = 0
    private lateinit var lookupChars: CharArray
    private var stringSeed: Int = 0
    private var stringBytes: ByteArray? = null
    private var decodeCounter = 0
    private var decodeCounterAlt = 1

    // Static initializer
    init {
        // Kotlin runs an object's property initializers and init blocks in source order. This
        // block must stay below the declarations above it; placed earlier, their = 0 and = 1
        // initializers would overwrite what initKeys and initLookup set.
        initKeys()
        initLookup()
        // With opCounter still 0, this leaves opCounterAlt at 81 before any public method runs.
        opCounterAlt = (opCounter + 81) % 128
    }

    /**
     * Decodes a string of the given length from the lookup table, starting at the given offset,
     * using the provided character as key
     */
    private fun decodeString(char: Char, offset: Int, length: Int, result: Array<Any?>) {
        // Both loops use state.index as their cursor without incrementing it themselves.
        // Termination relies on the reflected two-argument method, called with (state, state),
        // advancing state.index on each pass.
        val state = invokeSuspend()
        val decoded = LongArray(length)
        state.index = 0

        while (state.index < length) {
            val index = state.index
            // decodeCounter + 3 is used only for its parity and, modulo 128, stored in
            // decodeCounterAlt; decodeCounter itself is not changed here.
            val counter = decodeCounter + 3
            decodeCounterAlt = counter % 128
            // Reflected methods are cached in ReflectionCache.values by key
            val values = ReflectionCache.values
            if (counter % 2 == 0) {
                // This branch forms the index as offset shifted right (unsigned) by index, not
                // offset plus index. For example, offset 102 and index 1 read entry 51 rather than
                // 103.
                val magicChar = lookupChars[offset ushr index]
                val combinedLong = try {
                    // On the first miss for a key, the method is looked up and stored, so later
                    // characters and later decodeString calls skip class loading and name
                    // building.
                    var method = values[-885876667]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(Color.red(0) + 376, View.getDefaultSize(0, 0) + 36,
                            (ExpandableListView.getPackedPositionType(0L) + 31242).toChar()) as Class<*>
                        val b: Byte = -1
                        val b1 = (-b).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1, b1 - 1, name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        values[-885876667] = method
                    }
                    (method as Method).invoke(null, magicChar.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException; rethrowing the cause lets callers see the
                    // original exception, and failures without a cause are rethrown unchanged.
                    throw e.cause ?: e
                }
                // Each output value depends on the table entry, through combinedLong, and on the
                // position, lookupSeed and the key's code, all passed to this reflected method.
                val mixed = try {
                    var method = values[1900452394]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(View.MeasureSpec.getMode(0) + 64,
                            ImageFormat.getBitsPerPixel(0) + 40, KeyEvent.getDeadChar(0, 0).toChar()) as Class<*>
                        method = type.getMethod("", Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                        values[1900452394] = method
                    }
                    (method as Method).invoke(null, combinedLong, index.toLong(), lookupSeed, char.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = mixed
                try {
                    var method = values[-895814892]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(640 - TextUtils.getTrimmedLength(""), Color.blue(0) + 45,
                            (TextUtils.getCapsMode("", 0, 0) + 12841).toChar()) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1, b1.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // For example, offset 102 and index 3 read lookupChars[105]. offset + length must
                // stay within the 1450 entries, so 102 + 28 = 130 fits.
                val magicChar = lookupChars[offset + index]
                val combinedLong = try {
                    var method = values[-885876667]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0) + 377,
                            36 - (android.os.Process.myTid() shr 22),
                            (View.resolveSize(0, 0) + 31242).toChar()) as Class<*>
                        val b: Byte = -1
                        val b1 = (-b).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1, b1 - 1, name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        values[-885876667] = method
                    }
                    (method as Method).invoke(null, magicChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixed = try {
                    var method = values[1900452394]
                    if (method == null) {
                        val first = 64 - KeyEvent.normalizeMetaState(0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.loadClass(first,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 39,
                            ExpandableListView.getPackedPositionGroup(0L).toChar()) as Class<*>
                        method = type.getMethod("", Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                        values[1900452394] = method
                    }
                    (method as Method).invoke(null, combinedLong, index.toLong(), lookupSeed, char.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = mixed
                try {
                    var method = values[-895814892]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(KeyEvent.getDeadChar(0, 0) + 640, 45 - Color.alpha(0),
                            (12840 - TextUtils.indexOf("", '0', 0, 0)).toChar()) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1, b1.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        values[-895814892] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Second pass: state.index is reset to 0 because the first pass left it at length.
        val primitiveChars = CharArray(length)
        state.index = 0
        decodeCounterAlt = (decodeCounter + 93) % 128
        while (state.index < length) {
            val index = state.index
            // toInt() keeps the low 32 bits and toChar() the low 16 of those, so for example
            // 0x1_0041L becomes code 0x0041.
            primitiveChars[index] = decoded[index].toInt().toChar()
            try {
                val values = ReflectionCache.values
                var method = values[-895814892]
                if (method == null) {
                    val type = ReflectionCache.loadClass(TextUtils.getOffsetAfter("", 0) + 640,
                        Color.argb(0, 0, 0, 0) + 45,
                        (MotionEvent.axisFromString("") + 12842).toChar()) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toShort(), b1, b1.toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values[-895814892] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The string goes back through the first slot of the caller's array rather than as a
        // return value; all three callers intern it.
        result[0] = String(primitiveChars)
    }

    /**
     * Builds a short string from the key bytes, used as a reflected method name
     */
    private fun decodeBytes(s: Short, b: Byte, i: Int, result: Array<Any?>) {
        // Both callers pass i = 0, giving size 1, so the name is one byte long and the loop
        // returns before it ever reads stringBytes; i = 1 would give 4 bytes.
        val size = i * 3 + 1
        // source starts at s + 4 and is incremented before each read, so the first stringBytes
        // entry consumed is at index s + 5, e.g. index 4 for s = -1.
        var source = s + 4
        var value = 104 - b * 6
        val data = stringBytes
        val bytes = ByteArray(size)
        var position = -1
        val last = size - 1
        if (data == null) {
            // The first byte is replaced by source minus value only when stringBytes is null;
            // because initKeys sets a non-null array, the value derived from b is used as is.
            value = source + -value
        }
        // Each later byte is the previous one minus the next stringBytes entry, narrowed by
        // toByte(); ISO-8859-1 then maps each byte to exactly one char.
        while (true) {
            position++
            source++
            bytes[position] = value.toByte()
            if (position == last) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += -data!![source]
        }
    }

    /**
     * Follows the same pattern as createContentCapture for five types: the suffix is decoded
     * first, and a missing type stops the method with its name in the error.
     */
    private fun createAutofill(): isImportantForAutofill {
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val result = arrayOfNulls<Any>(1)
        // getPackedPositionForGroup(0) is 0 and the zoom-controls timeout is positive. The
        // compareTo terms therefore give key 28794, offset 102 and length 28, matching
        // createAutofillHolder's suffix.
        decodeString((packedPositionForGroup.compareTo(0L) + 28794).toChar(), 103 - zoomControlsTimeout.compareTo(0L),
            28 - Drawable.resolveOpacity(0, 0), result)
        return (result[0] as String).intern().let { suffix ->
            val viewModel = ServiceLocator.resolve(getAccessibilityPaneTitle::class).let {
                if (it != null) return@let it as getAccessibilityPaneTitle else throw NotImplementedError(getAccessibilityPaneTitle::class.simpleName + suffix)
            }
            val viewModel2 = ServiceLocator.resolve(sendAccessibilityEvent::class).let {
                if (it != null) return@let it as sendAccessibilityEvent else throw NotImplementedError(sendAccessibilityEvent::class.simpleName + suffix)
            }
            val viewModel3 = ServiceLocator.resolve(onInitializeAccessibilityEvent::class).let {
                if (it != null) return@let it as onInitializeAccessibilityEvent else throw NotImplementedError(onInitializeAccessibilityEvent::class.simpleName + suffix)
            }
            val viewModel4 = ServiceLocator.resolve(sendAccessibilityEventUnchecked::class).let {
                if (it != null) return@let it as sendAccessibilityEventUnchecked else throw NotImplementedError(sendAccessibilityEventUnchecked::class.simpleName + suffix)
            }
            val viewModel5 = ServiceLocator.resolve(announceForAccessibility::class).let {
                if (it != null) return@let it as announceForAccessibility else throw NotImplementedError(announceForAccessibility::class.simpleName + suffix)
            }
            // Return new isImportantForAutofill instance
            isImportantForAutofill(
                viewModel, viewModel2, viewModel3, viewModel4, viewModel5
            )
        }
    }

    /**
     * Registers twenty factory lambdas, each building a fresh instance when invoked. Every type
     * that createAutofill and createAutofillHolder resolve is among those registered here.
     */
    private fun registerProviders() {
        opCounter = (opCounterAlt + 55) % 128
        ServiceLocator.register(onProvideAutofillVirtualStructure::class) { onProvideAutofillVirtualStructure() }
        ServiceLocator.register(sendAccessibilityEventUnchecked::class) { sendAccessibilityEventUnchecked() }
        ServiceLocator.register(sendAccessibilityEvent::class) { sendAccessibilityEvent() }
        ServiceLocator.register(onPopulateAccessibilityEvent::class) { onPopulateAccessibilityEvent() }
        ServiceLocator.register(announceForAccessibility::class) { announceForAccessibility() }
        ServiceLocator.register(getAccessibilityPaneTitle::class) { getAccessibilityPaneTitle() }
        ServiceLocator.register(onInitializeAccessibilityEvent::class) { onInitializeAccessibilityEvent() }
        ServiceLocator.register(onProvideVirtualStructure::class) { onProvideVirtualStructure() }
        ServiceLocator.register(onProvideStructure::class) { onProvideStructure() }
        ServiceLocator.register(createAccessibilityNodeInfo::class) { createAccessibilityNodeInfo() }
        ServiceLocator.register(setOnReceiveContentListener::class) { setOnReceiveContentListener() }
        ServiceLocator.register(onProvideAutofillStructure::class) { onProvideAutofillStructure() }
        ServiceLocator.register(getAccessibilityClassName::class) { getAccessibilityClassName() }
        ServiceLocator.register(autofill::class) { autofill() }
        ServiceLocator.register(BlockingUseCase::class) { BlockingUseCase() }
        ServiceLocator.register(onInitializeAccessibilityNodeInfo::class) { onInitializeAccessibilityNodeInfo() }
        ServiceLocator.register(performReceiveContent::class) { performReceiveContent() }
        ServiceLocator.register(findFocus::class) { findFocus() }
        ServiceLocator.register(setScrollContainer::class) { setScrollContainer() }
        ServiceLocator.register(onProvideContentCaptureStructure::class) { onProvideContentCaptureStructure() }
        // For example, from opCounterAlt 81, opCounter becomes (81 + 55) % 128 = 8 and
        // opCounterAlt then becomes (8 + 91) % 128 = 99.
        opCounterAlt = (opCounter + 91) % 128
        if (opCounterAlt % 2 == 0) {
            84 / 0
        }
    }

    /**
     * Neither context nor param is read. Both branches wrap registerProviders in a lambda, so
     * registration runs only if and when isFocusableInTouchMode invokes it, not during this call.
     */
    @JvmStatic
    fun createTouchMode(context: Context, param: String?): isFocusableInTouchMode {
        // From opCounterAlt 81, opCounter becomes (81 + 33) % 128 = 114, which is even and selects
        // the second branch.
        opCounter = (opCounterAlt + 33) % 128
        return if (opCounter % 2 != 0) {
            isFocusableInTouchMode {
                registerProviders()
            }.also { 89 / 0 }
        } else isFocusableInTouchMode {
            registerProviders()
        }
    }

        /**
         * Only element 0 of the array is used; the three ints are ignored.
         */
        @JvmStatic
        fun dispatchProviders(os: Array<Any?>, i : Int, i2 : Int, i3 : Int): Any? {
            return dispatchContentCapture(os)
        }

    /**
     * os[0] must be a showContextMenu, or the cast throws ClassCastException; the value is not
     * used beyond that.
     */
    private fun dispatchContentCapture(os : Array<Any?>): Any? {
        val menu = os[0] as showContextMenu
        // From opCounter 0 this gives 39, which is odd, so the holder is returned and opCounter
        // becomes (39 + 95) % 128 = 6.
        opCounterAlt = (opCounter + 39) % 128
        if (opCounterAlt % 2 != 0) {
            val holder = createAutofillHolder()
            opCounter = (opCounterAlt + 95) % 128
            return holder
        }
        createAutofillHolder()
        throw NullPointerException()
    }
}
