/*
 * Assembles capture-session result objects from a startSearch source and rewrites text values on
 * the way. The public builders walk nested, often nullable getters, convert the configuration and
 * sender parts with private helpers, and fall back to empty strings, empty lists or a default
 * finishAffinity() when a link is missing. Text goes through onErrorAcessoBio, which gets a search
 * string and its replacement from decodeString. decodeString builds its output from a character
 * table, an int key and methods found by reflection; decodeName builds their names from decodeKey.
 * The file-level counters are updated mod 128 on calls, and the parity of some of them picks
 * branches in later calls.
 */
@file:JvmName("onSearchRequested")

package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Byte steps read by decodeName: each byte after the first adds the decodeKey entry at the
 * advancing cursor to the running value.
 */
private var decodeKey: ByteArray? = byteArrayOf()
/**
 * Only the low two bits are used, as decodeString's selector: 21 and 3 gives 1, so the step passed
 * beside it is 0.
 */
private var keySeed = 21
/**
 * stateA and stateB are rotated mod 128 by decodeString, and the parity of each picks the branch
 * in one of its loops.
 */
private var stateA = 0
private var stateB = 1
/**
 * callCounter and callIndex are rotated mod 128 by the builders; the parity of callCounter + 63
 * picks the branch in onErrorAcessoBio.
 */
private var callCounter = 0
private var callIndex = 1
/**
 * When non-null, every char is first passed through a reflectively found method, and the result
 * becomes the lookup table for the output chars.
 */
private var charTable: CharArray? = charArrayOf()
/**
 * Goes through a reflectively found method; the Int it returns is subtracted from each table char
 * in the byte and reversed-char paths.
 */
private var intKey = 91495530
/**
 * Together with useCharSwap this picks decodeString's input: useCharSwap true takes the byte path,
 * otherwise false here takes the index path, and if neither applies the char path runs.
 */
private var useSimpleMode = true
private var useCharSwap = true

fun AcessoBioListener(search: startSearch): getCallingPackage {
    val flag = search.onSystemClosedCameraTimeoutSession().onErrorAcessoBio()
    val text = search.onSystemClosedCameraTimeoutSession().onUserClosedCameraManually()
    val resource = search.onSystemClosedCameraTimeoutSession()
    // The resource goes in a one-element array with a pair of opposite ints and its identity hash;
    // the result is cast to triggerSearch, so any other return type throws ClassCastException.
    val number = (setFeatureDrawableResource.AcessoBioListener(arrayOf<Any?>(resource), -1799176150, 1799176150,
        System.identityHashCode(resource)) as triggerSearch).onUserClosedCameraManually()
    val configurations = onSystemClosedCameraTimeoutSession(search.AcessoBioListener())
    val result = getCallingPackage(flag, text, number, configurations)
    // With callCounter 0 this sets callIndex to 51.
    callIndex = (callCounter + 51) % 128
    return result
}

/**
 * Puts one String into out[0] and returns nothing; which of chars, indices or bytes is read
 * depends on useCharSwap and useSimpleMode, and the input for the chosen path must be non-null.
 */
private fun decodeString(offset: Int, chars: String?, indices: IntArray?, bytes: String?, out: Array<Any?>) {
    // ISO_8859_1 maps each char 0 to 255 to one byte, so the byte count equals the string length;
    // Kotlin bytes are signed, so chars above 127 give negative values.
    val keyBytes = bytes?.toByteArray(Charsets.ISO_8859_1)
    val keyChars = chars?.toCharArray()
    // The loops keep the length in state.onErrorAcessoBio and the position in
    // state.onSystemChangedTypeCameraTimeoutFaceInference and read both back on every turn, so the
    // reflective step can move the position.
    val state = UnicoSecuritySDKsecurityGetDeviceCase2()
    var table = charTable
    // When charTable is null the remap is skipped, and every later table!! then throws
    // NullPointerException.
    if (table != null) {
        stateA = (stateB + 119) % 128
        val mapped = CharArray(table.size)
        for (position in table.indices) {
            // The char mapping method is resolved reflectively once and cached.
            val value: Char = try {
                val cache = ReflectionCache.values
                // The method is cached under a fixed int key, so the class load and the name
                // building happen only on the first miss.
                var method = cache[-1704588320]
                if (method == null) {
                    // Under usual conditions these platform calls contribute 0: an empty packed
                    // position has group 0, alpha of 0 is 0, and any long-press timeout below
                    // 65536 ms shifts to 0.
                    val owner = ReflectionCache.loadClass(
                        1347 - ExpandableListView.getPackedPositionGroup(0L), Color.alpha(0) + 36,
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 32642).toChar()
                    ) as Class<*>
                    val selector = (keySeed and 3).toByte()
                    val step = (selector - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(selector.toInt(), step.toInt(), step.toShort(), name)
                    // The method is looked up with one primitive int parameter and invoked with a
                    // null receiver, so it must be static.
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1704588320] = method
                }
                (method as Method).invoke(null, table[position].code) as Char
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                // gives callers the exception of the invoked method itself.
                throw e.cause ?: e
            }
            mapped[position] = value
        }
        // Only the local reference changes, so charTable keeps its original chars for the next
        // call.
        table = mapped
    }
    val keyOffset: Int = try {
        val cache = ReflectionCache.values
        var method = cache[-1023055513]
        if (method == null) {
            val owner = ReflectionCache.loadClass(
                KeyEvent.getDeadChar(0, 0) + 2295, 42 - (ViewConfiguration.getScrollBarSize() shr 8),
                (ExpandableListView.getPackedPositionType(0L) + 40273).toChar()
            ) as Class<*>
            val selector: Byte = 0
            val name = arrayOfNulls<Any>(1)
            // All three seeds are zero here.
            decodeName(selector.toInt(), selector.toInt(), selector.toShort(), name)
            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
            cache[-1023055513] = method
        }
        (method as Method).invoke(null, intKey) as Int
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
    if (useCharSwap) {
        stateA = (stateB + 31) % 128
        // keyBytes!! throws when bytes was null, and an empty string gives length 0, so the loop
        // ends at once with an empty result.
        state.onErrorAcessoBio = keyBytes!!.size
        val result = CharArray(state.onErrorAcessoBio)
        state.onSystemChangedTypeCameraTimeoutFaceInference = 0
        while (true) {
            val position = state.onSystemChangedTypeCameraTimeoutFaceInference
            var length = state.onErrorAcessoBio
            if (position >= length) {
                out[0] = String(result)
                return
            }
            // Reads bytes from the end: for length 3, position 0 uses keyBytes[2] and position 2
            // uses keyBytes[0], each indexed into the table with offset added before keyOffset is
            // subtracted.
            length--
            result[position] = (table!![keyBytes[length - position] + offset].code - keyOffset).toChar()
            // The reflective step advances the position held in the state.
            try {
                val cache = ReflectionCache.values
                var method = cache[1172771494]
                if (method == null) {
                    // lastIndexOf on an empty string returns -1, so classId is 3176; with a
                    // positive max volume the second argument is 52.
                    val classId = TextUtils.lastIndexOf("", '0') + 3177
                    val maxVolume = AudioTrack.getMaxVolume()
                    method = (ReflectionCache.loadClass(
                        classId,
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 51,
                        (MotionEvent.axisFromString("") + 1).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1172771494] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
    // The index path runs only when useCharSwap is false and useSimpleMode is false.
    if (!useSimpleMode) {
        var position = 0
        state.onErrorAcessoBio = indices!!.size
        val result = CharArray(state.onErrorAcessoBio)
        while (true) {
            // The position is written to the state and then read back, so the state always holds
            // the current position.
            state.onSystemChangedTypeCameraTimeoutFaceInference = position
            position = state.onSystemChangedTypeCameraTimeoutFaceInference
            var length = state.onErrorAcessoBio
            if (position >= length) {
                out[0] = String(result)
                return
            }
            val turn = stateB + 71
            stateA = turn % 128
            if (turn % 2 != 0) {
                length++
                result[position] = (table!![indices[length * position] - offset].code ushr keyOffset).toChar()
                position %= 0
                continue
            }
            // On an even turn indices are read from the end with offset subtracted: for 4 indices,
            // position 0 reads indices[3].
            length--
            result[position] = (table!![indices[length - position] - offset].code - keyOffset).toChar()
            position++
        }
    }
    // The char path is the default; keyChars!! throws when chars was null.
    state.onErrorAcessoBio = keyChars!!.size
    val result = CharArray(state.onErrorAcessoBio)
    state.onSystemChangedTypeCameraTimeoutFaceInference = 0
    stateB = (stateA + 33) % 128
    while (true) {
        val position = state.onSystemChangedTypeCameraTimeoutFaceInference
        var length = state.onErrorAcessoBio
        if (position >= length) {
            out[0] = String(result)
            return
        }
        // This loop never writes stateA, only stateB, so turn has the same parity for every char
        // and one branch handles the whole string.
        val turn = stateA + 95
        stateB = turn % 128
        if (turn % 2 == 0) {
            result[position] =
                (table!![keyChars[(length shl 1) ushr position].code shl offset].code % keyOffset).toChar()
            try {
                val cache = ReflectionCache.values
                var method = cache[1172771494]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3176 - Drawable.resolveOpacity(0, 0),
                        52 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        Color.red(0).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1172771494] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            length--
            result[position] = (table!![keyChars[length - position].code - offset].code - keyOffset).toChar()
            try {
                val cache = ReflectionCache.values
                var method = cache[1172771494]
                if (method == null) {
                    val classId = View.combineMeasuredStates(0, 0) + 3176
                    val elapsed = SystemClock.elapsedRealtime()
                    // combineMeasuredStates(0, 0) is 0, a positive uptime gives 53 - 1 = 52, and
                    // Color.rgb(0, 0, 0) equals -16777216, so the char is 0: the same arguments as
                    // the other misses for this key.
                    method = (ReflectionCache.loadClass(
                        classId,
                        53 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                        (-16777216 - Color.rgb(0, 0, 0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1172771494] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}

/**
 * Returns args[0] with every occurrence of a first decoded string replaced by a second one; only
 * args[0] is read, and it must be a String.
 */
fun onErrorAcessoBio(args: Array<Any?>, id: Int, check: Int, seed: Int): Any {
    val source = args[0] as String
    val turn = callCounter + 63
    callIndex = turn % 128
    val oldValue: String
    val newValue: String
    // With callCounter 0 the turn is 63, which is odd, so the else branch runs.
    if (turn % 2 == 0) {
        val first = arrayOfNulls<Any>(1)
        decodeString(TextUtils.lastIndexOf("", 'G') + 10555, null, null, "", first)
        oldValue = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(14 / KeyEvent.normalizeMetaState(1), null, null, "", second)
        newValue = (second[0] as String).intern()
    } else {
        val first = arrayOfNulls<Any>(1)
        // lastIndexOf on an empty string is -1, so the offset is 127, the same as the next call's
        // normalizeMetaState(0) + 127.
        decodeString(TextUtils.lastIndexOf("", '0') + 128, null, null, "", first)
        oldValue = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(KeyEvent.normalizeMetaState(0) + 127, null, null, "", second)
        newValue = (second[0] as String).intern()
    }
    // String.replace replaces every occurrence and returns the source unchanged when oldValue is
    // absent.
    return source.replace(oldValue, newValue)
}

/**
 * Each nullable link in the chain ends it early: the six text fields fall back to empty strings,
 * and the affinity falls back to a default finishAffinity().
 */
fun onSystemChangedTypeCameraTimeoutFaceInference(search: startSearch): onMenuOpened {
    val transition = search.onErrorAcessoBio()?.onErrorAcessoBio()
    val layout = transition?.onSystemChangedTypeCameraTimeoutFaceInference()
    // drawableUri stays null when any link before it is missing, so all three uri texts become
    // empty strings.
    val drawableUri = layout?.onSystemClosedCameraTimeoutSession()?.AcessoBioListener()
    val transitionText = transition?.onSystemClosedCameraTimeoutSession() ?: ""
    val layoutText = layout?.AcessoBioListener() ?: ""
    val layoutDetail = layout?.onErrorAcessoBio() ?: ""
    val uriFirst = drawableUri?.onSystemChangedTypeCameraTimeoutFaceInference() ?: ""
    val uriSecond = drawableUri?.onSystemClosedCameraTimeoutSession() ?: ""
    val uriThird = drawableUri?.AcessoBioListener() ?: ""
    val flag = search.onSystemClosedCameraTimeoutSession().onErrorAcessoBio()
    val text = search.onSystemClosedCameraTimeoutSession().onUserClosedCameraManually()
    val configurations = onSystemClosedCameraTimeoutSession(search.AcessoBioListener())
    val count = search.onSystemClosedCameraTimeoutSession().onSystemChangedTypeCameraTimeoutFaceInference()
    val affinity = search.onErrorAcessoBio()?.onSystemChangedTypeCameraTimeoutFaceInference()
        ?.let { onSystemChangedTypeCameraTimeoutFaceInference(it) } ?: finishAffinity()
    return onMenuOpened(transitionText, layoutText, layoutDetail, uriFirst, uriSecond, uriThird, flag, text,
        configurations, count, affinity)
}

fun onSystemClosedCameraTimeoutSession(search: startSearch): getContentTransitionManager {
    // Each nested item becomes a setFinishOnTouchOutside built from three of its getters; a
    // missing link gives an empty list, never null.
    val items = search.onErrorAcessoBio()?.onSystemClosedCameraTimeoutSession()?.onErrorAcessoBio()
        ?.map { item ->
            setFinishOnTouchOutside(item.onSystemClosedCameraTimeoutSession(), item.onErrorAcessoBio(),
                item.onUserClosedCameraManually())
        } ?: emptyList()
    val text = search.onSystemClosedCameraTimeoutSession().onUserClosedCameraManually()
    val first = search.onErrorAcessoBio()?.onSystemClosedCameraTimeoutSession()
        ?.onSystemClosedCameraTimeoutSession()?.onErrorAcessoBio() ?: ""
    val second = search.onErrorAcessoBio()?.onSystemClosedCameraTimeoutSession()
        ?.onSystemClosedCameraTimeoutSession()?.AcessoBioListener() ?: ""
    // Built from two nested texts that fall back to empty strings.
    val view = addContentView(first, second)
    val configurations = onSystemClosedCameraTimeoutSession(search.AcessoBioListener())
    val count = search.onSystemClosedCameraTimeoutSession().onSystemChangedTypeCameraTimeoutFaceInference()
    val affinity = search.onErrorAcessoBio()?.onSystemChangedTypeCameraTimeoutFaceInference()
        ?.let { onSystemChangedTypeCameraTimeoutFaceInference(it) } ?: finishAffinity()
    return getContentTransitionManager(items, text, view, configurations, count, affinity)
}

/**
 * Routes text through the same replacement as the locale and bundle identifier fields in the
 * affinity builder.
 */
private fun onUserClosedCameraManually(text: String): String =
    onErrorAcessoBio(arrayOf<Any?>(text), -545948759, 545948759, System.currentTimeMillis().toInt()) as String

/**
 * Copies the many sender getters into one finishAffinity in argument order; Kotlin evaluates
 * arguments left to right, so the reflective lookups and replacements run in that order. Values
 * from startIntentSender's static call are cast to String?, so null passes through, while the
 * three texts run through onErrorAcessoBio must be non-null Strings.
 */
private fun onSystemChangedTypeCameraTimeoutFaceInference(sender: startIntentSender): finishAffinity {
    val affinity = finishAffinity(
        sender.onUserClosedCameraManually(), sender.onErrorAcessoBio(),
        sender.onSystemClosedCameraTimeoutSession(), sender.onSystemChangedTypeCameraTimeoutFaceInference(),
        sender.AcessoBioListener(),
        startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(arrayOf<Any?>(sender),
            2084153603, -2084153595, System.identityHashCode(sender)) as String?, sender.AskPermissionActivity(),
        sender.CameraXBaseActivity(),
        startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(arrayOf<Any?>(sender),
            455680849, -455680849, System.identityHashCode(sender)) as String?, sender.onRequestPermissionsResult(),
        sender.onStop(),
        startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(arrayOf<Any?>(sender),
            -354117109, 354117114, System.identityHashCode(sender)) as String?, sender.setAnalizy(),
        sender.onBackPressed(), sender.setCameraBioManager(), sender.dpToPx(), sender.insertLogoUnico(),
        sender.insertTvStatus(), sender.getWidthPixels(), sender.getHeightPixels(),
        startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(arrayOf<Any?>(sender),
            -153235339, 153235343, System.identityHashCode(sender)) as String?,
        startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(arrayOf<Any?>(sender),
            587506963, -587506957, System.identityHashCode(sender)) as String?, sender.processMLImage(),
        sender.detectFaces(),
        startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(arrayOf<Any?>(sender),
            1633246937, -1633246928, System.identityHashCode(sender)) as String?, sender.iAcessoBioDocument(),
        startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(arrayOf<Any?>(sender),
            -279124924, 279124931, System.identityHashCode(sender)) as String?, sender.equals(),
        sender.UnicoCheckException(), sender.onErrorDocument(), sender.onSuccessSelfie(),
        startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(arrayOf<Any?>(sender),
            -1270024411, 1270024412, System.identityHashCode(sender)) as String?, sender.onErrorSelfie(),
        sender.iAcessoBioSelfie(), sender.setAutoCapture(), sender.setTheme(), sender.setSmartFrame(),
        sender.setTimeoutSession(), sender.setOrigin(), sender.AcessoBioConfigDataSource(),
        startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(arrayOf<Any?>(sender),
            766906835, -766906833, System.identityHashCode(sender)) as String?,
        onErrorAcessoBio(arrayOf<Any?>(sender.setLocale()), -545948759, 545948759,
            System.currentTimeMillis().toInt()) as String, sender.setEnvironment(),
        onErrorAcessoBio(arrayOf<Any?>(sender.getBundleIdentifier()), -545948759, 545948759,
            System.currentTimeMillis().toInt()) as String,
        onErrorAcessoBio(arrayOf<Any?>(startIntentSender.onSystemChangedTypeCameraTimeoutFaceInference(
            arrayOf<Any?>(sender), 1685979187, -1685979184, System.identityHashCode(sender)) as String?),
            -545948759, 545948759, System.currentTimeMillis().toInt()) as String,
        sender.getMobileSdkAppId(), sender.getProjectId(), sender.getHostInfo(), sender.getProjectNumber(),
        sender.getColorBackground(), sender.IAcessoBioTheme(), sender.IAcessoBioBuilder(),
        sender.getColorBoxMessage(), sender.getColorTextMessage()
    )
    // The counter moves only after the whole affinity is built, so a throwing argument leaves it
    // unchanged.
    callCounter = (callIndex + 9) % 128
    return affinity
}

/**
 * Copies four values of the activity into an isChangingConfigurations.
 */
private fun onSystemClosedCameraTimeoutSession(activity: startNextMatchingActivity): isChangingConfigurations {
    val configurations = isChangingConfigurations(activity.onErrorAcessoBio(),
        activity.onSystemClosedCameraTimeoutSession(), activity.onUserClosedCameraManually(),
        activity.onSystemChangedTypeCameraTimeoutFaceInference())
    callIndex = (callCounter + 11) % 128
    return configurations
}

/**
 * Writes 1 - 3 * lengthSeed bytes: the first is the starting value, and each later one adds the
 * next decodeKey entry, read from index 3 - 3 * cursorSeed + 1 onward. With lengthSeed 0 only one
 * byte is written and decodeKey is never read; lengthSeed -2 gives 7 bytes.
 */
private fun decodeName(valueSeed: Int, cursorSeed: Int, lengthSeed: Short, out: Array<Any?>) {
    var value = 115 - valueSeed * 4
    var cursor = 3 - cursorSeed * 3
    val length = 1 - lengthSeed * 3
    val keyArr = decodeKey
    val newBytes = ByteArray(length)
    val endIdx = length - 1
    var i = 0
    // With a null key only the starting value changes; any name longer than one byte then throws
    // at keyArr!!.
    if (keyArr == null) {
        value = cursor + endIdx
    }
    while (true) {
        cursor++
        newBytes[i] = value.toByte()
        if (i == endIdx) {
            // ISO_8859_1 turns each byte into exactly one char, so the name has exactly length
            // chars.
            out[0] = String(newBytes, Charsets.ISO_8859_1)
            return
        }
        i++
        value += keyArr!![cursor]
    }
}
