/*
 * Builds string-keyed maps that describe camera state, with one top-level function per camera
 * variant; every key comes from one of two private routines at run time rather than from a
 * literal. decodeString runs a keyed character-mixing loop whose helper steps are looked up by
 * reflection and cached in ReflectionCache.values. decryptCharArray takes a window of charTable
 * and passes it through a per-character transform, a rotation, a reversal and a subtraction. Both
 * routines return their text through a one-element dst array. Nearly every function also advances
 * the module-level counters cursorA, cursorB, stateA and stateB. The initialLabel initializer runs
 * initKeys and initStatics when the file's statics load, so keyTable, charTable and the masks are
 * set before any caller needs them.
 */
@file:JvmName("UnicoCheckCameraImplprepareDocumentCamera3")

package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Byte deltas read by decodeBytes, which adds one entry per output byte after the first. It is
 * null until initKeys assigns it.
 */
private var keyTable : ByteArray? = null
private var keyOffset : Int = 0

/**
 * Shared counters that are reduced modulo 128 on every write, so each stays in 0..127. Each one is
 * computed from another, and in some functions the parity of a sum picks the branch taken.
 */
private var cursorA : Int = 0
private var cursorB : Int = 0
private var stateA : Int = 0
private var stateB : Int = 0

/**
 * Source characters for decryptCharArray, which copies a window out of this table. The three masks
 * below are mixed into every output character of decodeString, each XORed with the same 64-bit
 * constant first.
 */
private var charTable : CharArray? = null
private var xorMask : Long = 0L
private var maskInt : Int = 0
private var maskChar : Char = '\u0000'

/**
 * Top-level property initializers run in declaration order, so the vars above already hold their
 * defaults when this block runs. initKeys must come before initStatics only by convention, but
 * both must finish before decodeString reads the masks. TypedValue.complexToFloat(0) is 0.0f, so
 * the sign term is 0 and seed is the char with code 9999.
 */
private val initialLabel : String = run {
    initKeys()
    cursorA = 0
    cursorB = 1
    stateA = 0
    stateB = 1
    initStatics()
    val complexToFloat = TypedValue.complexToFloat(0)
    val seed = (9999 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
    val shift = TextUtils.indexOf("", '0', 0) + 1498932279
    val decoded = arrayOfNulls<Any>(1)
    decodeString("", seed, "", shift, "", decoded)
    val label = (decoded[0] as String).intern()
    // The counter is advanced only after the label is produced, so a failure in decodeString
    // leaves stateA at its reset value.
    stateA = (stateB + 57) % 128
    label
}

/**
 * Installs keyTable and keyOffset. It must run before decodeBytes needs a second output byte,
 * because that is the first point where keyTable is dereferenced.
 */
internal fun initKeys() {
keyTable = byteArrayOf()
keyOffset = 70
}

/**
 * Sets charTable for decryptCharArray and xorMask, maskInt and maskChar for decodeString. Calling
 * it again simply overwrites them.
 */
internal fun initStatics() {
charTable = charArrayOf()
xorMask = 6839738066101246680L
maskInt = 1521392344
maskChar = '\uB330'
}

/**
 * Emits count*3+1 bytes and stores them in dst[0] as an ISO-8859-1 string, so every byte becomes
 * one char in 0..255. The first byte is 120 - offset, and each later byte adds keyTable[idx] to
 * the running value, with idx starting at start+5. With count 0 the length is 1, so the loop
 * returns after the first byte and never touches the table.
 */
private fun decodeBytes(count: Int, offset: Short, start: Byte, dst: Array<Any?>) {
    val len = count * 3 + 1
    val tbl = keyTable
    var value = 120 - offset
    var idx = start + 4
    val out = ByteArray(len)
    var i = -1
    val max = len - 1
    // With no table the starting value also absorbs idx. The table is still only dereferenced once
    // a second byte is required.
    if (tbl == null) {
        value += idx
        i = -1
    }
    while (true) {
        i++
        out[i] = value.toByte()
        if (i == max) {
            // Returning here, before idx advances, keeps the last write inside out. toByte keeps
            // only the low 8 bits of value, so sums above 127 wrap.
            dst[0] = String(out, Charsets.ISO_8859_1)
            return
        }
        idx++
        value = tbl!![idx] + value
    }
}

/**
 * Produces a string with one char per char of data. key, table and data must be non-null, or the
 * !! operators throw NullPointerException. Working copies are taken so the caller's arrays are
 * never modified, and key and table must be long enough for every index the helpers return (table
 * at least 3 chars, because tableCopy[2] is adjusted).
 */
private fun decodeString(key: String?, seed: Char, table: String?, shift: Int, data: String?, dst: Array<Any?>) {
    val input = data?.toCharArray()
    val tableChars = table?.toCharArray()
    val keyChars = key?.toCharArray()
    // The state object carries the loop position in its AcessoBioListener field. The step helper
    // receives it, and its onSystemChangedTypeCameraTimeoutFaceInference field is later read back
    // as the new key char.
    val state = getIp()
    val keyLength = keyChars!!.size
    val keyCopy = CharArray(keyLength)
    val tableLength = tableChars!!.size
    val tableCopy = CharArray(tableLength)
    System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
    System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
    // XOR with seed changes only the first key char, so different seeds over the same key diverge
    // from the first step.
    keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
    // The sum is truncated to 16 bits by toChar. For example, code 65 plus shift 70000 gives
    // 70065, which becomes 4529.
    tableCopy[2] = (tableCopy[2].code + shift).toChar()
    val resultLength = input!!.size
    val result = CharArray(resultLength)
    state.AcessoBioListener = 0
    cursorB = (cursorA + 15) % 128
    while (state.AcessoBioListener < resultLength) {
        cursorB = (cursorA + 113) % 128
        try {
            // Helper methods are resolved by reflection once and cached in ReflectionCache.values.
            val methods = ReflectionCache.values
            // Each helper has its own fixed cache key. The arguments to ReflectionCache.loadClass
            // are computed from platform calls only on the first lookup, and later iterations
            // reuse the cached Method.
            var indexMethod = methods[-1733323225]
            if (indexMethod == null) {
                // AudioTrack.getMinVolume() returns 0.0f, so the sign term is 0 and the first
                // loadClass argument is 1767.
                val minVolume = AudioTrack.getMinVolume()
                val owner = ReflectionCache.loadClass(
                    1767 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                    51 - ImageFormat.getBitsPerPixel(0),
                    (TextUtils.lastIndexOf("", '0') + 1).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 7, -1, name)
                indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                methods[-1733323225] = indexMethod
            }
            // first indexes tableCopy and second indexes keyCopy, so both helpers must return
            // in-range indices or the array reads throw.
            val first = (indexMethod as Method).invoke(null, state) as Int
            var secondMethod = methods[351683580]
            if (secondMethod == null) {
                val mirrorBase = 2024 - AndroidCharacter.getMirror('0').code
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val owner = ReflectionCache.loadClass(
                    mirrorBase,
                    36 - zoomControlsTimeout.compareTo(0L),
                    (KeyEvent.getModifierMetaStateMask().toByte() + 58426).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 2, -1, name)
                secondMethod = owner.getMethod(name[0] as String, Any::class.java)
                methods[351683580] = secondMethod
            }
            val second = (secondMethod as Method).invoke(null, state) as Int
            // The key char is chosen by position modulo 4, so position 5 uses keyCopy[1]. The
            // largest product, 65535 * 32718 = 2,144,174,130, is still below Int.MAX_VALUE, so
            // this multiplication cannot overflow.
            val mixed = keyCopy[state.AcessoBioListener % 4].code * 32718
            val tableChar = tableCopy[first]
            var stepMethod = methods[1203819248]
            if (stepMethod == null) {
                val ownerArg = 1726 - (android.os.Process.myTid() shr 22)
                val lengthArg = 41 - Gravity.getAbsoluteGravity(0, 0)
                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                val owner = ReflectionCache.loadClass(
                    ownerArg,
                    lengthArg,
                    (27416 - packedPositionForGroup.compareTo(0L)).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeBytes(0, 0, -1, name)
                stepMethod = owner.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[1203819248] = stepMethod
            }
            (stepMethod as Method).invoke(null, state, mixed, tableChar.code)
            val mixedSecond = keyCopy[second].code * 32718
            val tableCharSecond = tableCopy[first]
            var charMethod = methods[-439014654]
            if (charMethod == null) {
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val ownerArg = 176 - currentThreadTimeMillis.compareTo(-1L)
                val lengthArg = 36 - Color.argb(0, 0, 0, 0)
                val uptimeMillis = SystemClock.uptimeMillis()
                val owner = ReflectionCache.loadClass(
                    ownerArg,
                    lengthArg,
                    (1 - uptimeMillis.compareTo(0L)).toChar()
                ) as Class<*>
                charMethod = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[-439014654] = charMethod
            }
            val charValue = (charMethod as Method).invoke(null, mixedSecond, tableCharSecond.code) as Char
            // Both tables are rewritten at index second before the output char is formed. Later
            // iterations therefore see the updated key and table, and this output char uses the
            // new keyCopy[second].
            tableCopy[second] = charValue
            keyCopy[second] = state.onSystemChangedTypeCameraTimeoutFaceInference
            val position = state.AcessoBioListener
            val inputChar = input[position]
            // The 64-bit xorMask term keeps all its bits until the final toInt().toChar(), which
            // keeps only the low 16 bits. The maskInt term is cut to 32 bits and the maskChar term
            // to 16 bits before they are XORed in.
            result[position] = ((keyCopy[second].code xor inputChar.code).toLong() xor
                (xorMask xor 0x5eeba1885aae9ad8L) xor
                (maskInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong() xor
                (maskChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
            // The position advances only after result[position] is written. An exception thrown
            // mid-character therefore leaves that slot at its default.
            state.AcessoBioListener = position + 1
            cursorB = (cursorA + 121) % 128
        } catch (e: Throwable) {
            // Method.invoke wraps a helper's exception in InvocationTargetException. Rethrowing
            // the cause lets callers see the helper's own exception type.
            throw e.cause ?: e
        }
    }
    // dst[0] is assigned only after the whole loop succeeds, so a failure leaves the caller's slot
    // untouched.
    dst[0] = String(result)
}

private fun decryptCharArray(data: String?, indices: IntArray, deobfuscate: Boolean, dst: Array<Any?>) {
    val bytes = data?.toByteArray(charset(""))
    // The object from create() holds the working position in onSystemClosedCameraTimeoutSession,
    // and every pass below drives its loop through that field.
    val cur = create()
    val count = indices[0]
    val lengthArg = indices[1]
    val stepArg = indices[2]
    val offsetArg = indices[3]
    var table = charTable
    try {
        // Each char of charTable is mapped through a reflected one-argument helper into a new
        // array, so charTable itself is never modified.
        if (table != null) {
            cursorB = (cursorA + 61) % 128
            val decoded = CharArray(table.size)
            for (i in table.indices) {
                val c = table[i]
                val methods = ReflectionCache.values
                var method = methods[183929420]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        1047 - android.os.Process.getGidForName(""),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 60,
                        (TextUtils.getOffsetBefore("", 0) + 7349).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 10, -1, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods[183929420] = method
                }
                decoded[i] = (method as Method).invoke(null, c.code) as Char
            }
            table = decoded
        }

        var working = CharArray(lengthArg)
        // The window is copied from position count onward. The table must be non-null and hold at
        // least count+lengthArg chars, or System.arraycopy throws.
        System.arraycopy(table, count, working, 0, lengthArg)

        if (bytes != null) {
            val out = CharArray(lengthArg)
            cur.onSystemClosedCameraTimeoutSession = 0
            // previous starts at char 0, so the first position is combined with 0. Each later
            // position is combined with the output char just before it.
            var previous = '\u0000'
            while (true) {
                val position = cur.onSystemClosedCameraTimeoutSession
                if (position >= lengthArg) {
                    working = out
                    break
                }
                // A flag byte of exactly 1 selects the first helper and any other value selects
                // the second. bytes needs at least lengthArg entries.
                if (bytes[position].toInt() == 1) {
                    val c = working[position]
                    val methods = ReflectionCache.values
                    var method = methods[-1886657437]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 963,
                            43 - TextUtils.indexOf("", ""),
                            (AndroidCharacter.getMirror('0').code - 48).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 11, -1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-1886657437] = method
                    }
                    out[position] = (method as Method).invoke(null, c.code, previous.code) as Char
                    cursorB = (cursorA + 123) % 128
                } else {
                    val c = working[position]
                    val methods = ReflectionCache.values
                    var method = methods[1583391445]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 2971,
                            43 - View.MeasureSpec.getMode(0),
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 12, -1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[1583391445] = method
                    }
                    out[position] = (method as Method).invoke(null, c.code, previous.code) as Char
                }
                // The char just produced becomes the input for the next position, which chains the
                // whole window together.
                previous = out[cur.onSystemClosedCameraTimeoutSession]
                val methods = ReflectionCache.values
                var advance = methods[-1833498568]
                if (advance == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val uptimeMillisAgain = SystemClock.uptimeMillis()
                    advance = (ReflectionCache.loadClass(
                        uptimeMillis.compareTo(0L) + 140,
                        uptimeMillisAgain.compareTo(0L) + 33,
                        (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods[-1833498568] = advance
                }
                // Moves the cursor in cur to the next position.
                (advance as Method).invoke(null, cur, cur)
            }
        }

        // Rotates the window left by offsetArg. For length 5 and offset 2, "abcde" becomes
        // "cdeab": tmp[2..4] moves to the front and tmp[0..1] to the back. offsetArg must not
        // exceed lengthArg, or prefixLen goes negative and the copy throws.
        if (offsetArg > 0) {
            val tmp = CharArray(lengthArg)
            System.arraycopy(working, 0, tmp, 0, lengthArg)
            val prefixLen = lengthArg - offsetArg
            System.arraycopy(tmp, 0, working, prefixLen, offsetArg)
            System.arraycopy(tmp, offsetArg, working, 0, prefixLen)
        }

        if (deobfuscate) {
            val next = cursorB + 61
            var counter = next % 128
            cursorA = counter
            val out = CharArray(lengthArg)
            cur.onSystemClosedCameraTimeoutSession = 0
            counter += 9
            cursorB = counter % 128
            while (true) {
                var position = cur.onSystemClosedCameraTimeoutSession
                if (position >= lengthArg) {
                    break
                }
                val step = cursorB + 45
                cursorA = step % 128
                if (step % 2 != 0) {
                    out[position] = working[(lengthArg shl position) % 0]
                    position = position ushr 1
                } else {
                    // Reverses the window. For length 3, out[0] takes working[2], out[1] takes
                    // working[1] and out[2] takes working[0].
                    out[position] = working[lengthArg - position - 1]
                    position++
                }
                cur.onSystemClosedCameraTimeoutSession = position
            }
            working = out
        }

        // Subtracts indices[2] from every char, with toChar wrapping below zero; for example, code
        // 3 minus 5 becomes 65534.
        if (stepArg > 0) {
            var i = 0
            while (true) {
                cur.onSystemClosedCameraTimeoutSession = i
                i = cur.onSystemClosedCameraTimeoutSession
                if (i >= lengthArg) {
                    break
                }
                working[i] = (working[i].code - indices[2]).toChar()
                i++
            }
        }

        // Only the fully processed window is published to dst[0].
        dst[0] = String(working)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

/**
 * Packs the three arguments into an array for onErrorAcessoBio. The unchecked cast holds because
 * that function returns a map built by mutableMapOf.
 */
fun AcessoBioListener(
    camera: UnicoCheckCameraImplprepareCamera1,
    map: Map<String, Any?>,
    value: String
): Map<String, Any?> {
    @Suppress("UNCHECKED_CAST")
    return onErrorAcessoBio(arrayOf<Any?>(camera, map, value), 1724977356, -1724977356, System.currentTimeMillis().toInt()) as Map<String, Any?>
}

/**
 * args must be a camera, a map and a string in that order, or the casts throw ClassCastException.
 * Three keys are produced, one from decryptCharArray and two from decodeString, and are mapped to
 * the camera's onUserClosedCameraManually() value, the string and the map.
 */
fun onErrorAcessoBio(args: Array<Any?>, selector: Int, complement: Int, timestamp: Int): Any {
    val camera = args[0] as UnicoCheckCameraImplprepareCamera1
    val map = args[1] as Map<*, *>
    val value = args[2] as String
    stateB = (stateA + 21) % 128
    val out0 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out0)
    val first = (out0[0] as String).intern() to camera.onUserClosedCameraManually()
    // getJumpTapTimeout() shr 16 is 0 for any timeout below 65536 ms, so the seed is char 16015.
    val seed1 = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 16015).toChar()
    val shift1 = ViewConfiguration.getLongPressTimeout() shr 16
    val out1 = arrayOfNulls<Any>(1)
    decodeString("", seed1, "", shift1, "", out1)
    val second = (out1[0] as String).intern() to value
    val seed2 = (MotionEvent.axisFromString("") + 31013).toChar()
    val shift2 = TextUtils.getOffsetAfter("", 0)
    val out2 = arrayOfNulls<Any>(1)
    decodeString("", seed2, "", shift2, "", out2)
    val third = (out2[0] as String).intern() to map
    // mutableMapOf keeps insertion order. If two computed keys are equal, the later value replaces
    // the earlier one but stays in the earlier slot.
    val result = mutableMapOf<String, Any?>(first, second, third)
    stateB = (stateA + 71) % 128
    return result
}

/**
 * Returns a four-entry map. The second entry is a nested map that gathers three document-camera
 * getter values and secondValue under its own keys.
 */
fun onSystemChangedTypeCameraTimeoutFaceInference(
    camera: UnicoCheckCameraImplprepareDocumentCamera1,
    map: Map<String, Any?>,
    value: String,
    secondValue: String
): Map<String, Any?> {
    stateB = (stateA + 91) % 128
    val out0 = arrayOfNulls<Any>(1)
    decodeString("", (31011 - MotionEvent.axisFromString("")).toChar(), "", KeyEvent.getDeadChar(0, 0), "", out0)
    val first = (out0[0] as String).intern() to map
    val seed1 = TextUtils.indexOf("", "", 0, 0).toChar()
    val shift1 = View.resolveSizeAndState(0, 0, 0) - 511944920
    val out1 = arrayOfNulls<Any>(1)
    decodeString("", seed1, "", shift1, "", out1)
    val nestedKey = (out1[0] as String).intern()
    val out2 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), true, out2)
    val nested0 = (out2[0] as String).intern() to camera.onSystemClosedCameraTimeoutSession()
    val seed3 = (-1 - TextUtils.indexOf("", '0')).toChar()
    val shift3 = 1994921612 - TextUtils.getTrimmedLength("")
    val out3 = arrayOfNulls<Any>(1)
    decodeString("", seed3, "", shift3, "", out3)
    val nested1 = (out3[0] as String).intern() to camera.onErrorAcessoBio()
    val out4 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out4)
    val nested2 = (out4[0] as String).intern() to camera.onUserClosedCameraManually()
    val out5 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out5)
    val nested3 = (out5[0] as String).intern() to secondValue
    // The nested map is built only after all four of its keys exist, so an exception in any key
    // routine leaves no partial map.
    val second = nestedKey to mutableMapOf<String, Any?>(nested0, nested1, nested2, nested3)
    val out6 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out6)
    val thirdKey = (out6[0] as String).intern()
    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
    // getElapsedCpuTime() is positive once the process has used any CPU, which makes compareTo 1
    // and the seed 9999.
    val seed7 = (elapsedCpuTime.compareTo(0L) + 9998).toChar()
    val shift7 = ExpandableListView.getPackedPositionGroup(0L) + 1498932278
    val out7 = arrayOfNulls<Any>(1)
    decodeString("", seed7, "", shift7, "", out7)
    // This entry maps a computed key to a second computed string, not to a caller value.
    val third = thirdKey to (out7[0] as String).intern()
    val seed8 = ((ViewConfiguration.getLongPressTimeout() shr 16) + 33896).toChar()
    val minVolume = AudioTrack.getMinVolume()
    // getMinVolume() is 0.0f, so the sign term is 0 and shift8 is 211592446.
    val shift8 = 211592446 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
    val out8 = arrayOfNulls<Any>(1)
    decodeString("", seed8, "", shift8, "", out8)
    val fourth = (out8[0] as String).intern() to value
    val result = mutableMapOf<String, Any?>(first, second, third, fourth)
    val next = stateA + 115
    stateB = next % 128
    if (next % 2 == 0) {
        43 / 0
    }
    return result
}

/**
 * Same layout as the document-camera builder, but the nested map holds a single entry from
 * camera.onUserClosedCameraManually().
 */
fun onSystemClosedCameraTimeoutSession(
    camera: UnicoCheckCameraImplprepareCamera1,
    map: Map<String, Any?>,
    value: String
): Map<String, Any?> {
    stateB = (stateA + 49) % 128
    val seed0 = (31011 - ImageFormat.getBitsPerPixel(0)).toChar()
    val shift0 = ViewConfiguration.getScrollBarFadeDuration() shr 16
    val out0 = arrayOfNulls<Any>(1)
    decodeString("", seed0, "", shift0, "", out0)
    val first = (out0[0] as String).intern() to map
    val seed1 = TextUtils.indexOf("", "", 0).toChar()
    // getLongPressTimeout() shr 16 is 0 for timeouts under 65536 ms, giving a shift of -511944920,
    // the same nested-key shift used by the other builders.
    val shift1 = (ViewConfiguration.getLongPressTimeout() shr 16) - 511944920
    val out1 = arrayOfNulls<Any>(1)
    decodeString("", seed1, "", shift1, "", out1)
    val nestedKey = (out1[0] as String).intern()
    val out2 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out2)
    val nested0 = (out2[0] as String).intern() to camera.onUserClosedCameraManually()
    val second = nestedKey to mutableMapOf<String, Any?>(nested0)
    val out3 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out3)
    val thirdKey = (out3[0] as String).intern()
    val seed4 = ((android.os.Process.myTid() shr 22) + 9999).toChar()
    val shift4 = 1498932278 - KeyEvent.keyCodeFromString("")
    val out4 = arrayOfNulls<Any>(1)
    decodeString("", seed4, "", shift4, "", out4)
    val third = thirdKey to (out4[0] as String).intern()
    val seed5 = (Color.green(0) + 33896).toChar()
    // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216. The shift is therefore
    // 194815230 + 16777216 = 211592446, and with Color.green(0) = 0 the seed is 33896, so this
    // fourth key gets the same seed and shift as the other builders' value keys.
    val shift5 = 194815230 - Color.rgb(0, 0, 0)
    val out5 = arrayOfNulls<Any>(1)
    decodeString("", seed5, "", shift5, "", out5)
    val fourth = (out5[0] as String).intern() to value
    val result = mutableMapOf<String, Any?>(first, second, third, fourth)
    val next = stateA + 83
    stateB = next % 128
    if (next % 2 != 0) {
        return result
    }
    throw NullPointerException()
}

/**
 * Builds the same four-entry structure for a document camera: the map, a one-entry nested map, a
 * computed-to-computed pair and the string value.
 */
fun onUserClosedCameraManually(
    camera: UnicoCheckCameraImplprepareDocumentCamera1,
    map: Map<String, Any?>,
    value: String
): Map<String, Any?> {
    stateB = (stateA + 89) % 128
    val scrollFriction = ViewConfiguration.getScrollFriction()
    // getScrollFriction() is positive, so the sign term is 1 and the seed is 31012.
    val seed0 = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 31011).toChar()
    val shift0 = TextUtils.indexOf("", "", 0, 0)
    val out0 = arrayOfNulls<Any>(1)
    decodeString("", seed0, "", shift0, "", out0)
    val first = (out0[0] as String).intern() to map
    val seed1 = KeyEvent.normalizeMetaState(0).toChar()
    val shift1 = -511944920 - KeyEvent.keyCodeFromString("")
    val out1 = arrayOfNulls<Any>(1)
    decodeString("", seed1, "", shift1, "", out1)
    val nestedKey = (out1[0] as String).intern()
    val out2 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out2)
    val nested0 = (out2[0] as String).intern() to camera.onUserClosedCameraManually()
    val second = nestedKey to mutableMapOf<String, Any?>(nested0)
    val out3 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out3)
    val thirdKey = (out3[0] as String).intern()
    // MeasureSpec.getSize(0) and makeMeasureSpec(0, 0) are both 0, so the seed is 9999 and the
    // shift is 1498932278.
    val seed4 = (View.MeasureSpec.getSize(0) + 9999).toChar()
    val shift4 = View.MeasureSpec.makeMeasureSpec(0, 0) + 1498932278
    val out4 = arrayOfNulls<Any>(1)
    decodeString("", seed4, "", shift4, "", out4)
    val third = thirdKey to (out4[0] as String).intern()
    val seed5 = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 33896).toChar()
    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
    val shift5 = 211592446 - packedPositionForGroup.compareTo(0L)
    val out5 = arrayOfNulls<Any>(1)
    decodeString("", seed5, "", shift5, "", out5)
    val fourth = (out5[0] as String).intern() to value
    val result = mutableMapOf<String, Any?>(first, second, third, fourth)
    // This builder advances stateA from stateB, the reverse of the update at its start.
    stateA = (stateB + 51) % 128
    return result
}

/**
 * Returns a flat five-entry map for a document camera: two getter values, the string, a third
 * getter value and the map, each under its own computed key.
 */
fun onErrorAcessoBio(
    camera: UnicoCheckCameraImplprepareDocumentCamera1,
    map: Map<String, Any?>,
    value: String
): Map<String, Any?> {
    stateB = (stateA + 111) % 128
    val out0 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), true, out0)
    val first = (out0[0] as String).intern() to camera.onSystemClosedCameraTimeoutSession()
    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
    val seed1 = packedPositionForGroup.compareTo(0L).toChar()
    val shift1 = TextUtils.lastIndexOf("", '0', 0) + 1994921613
    val out1 = arrayOfNulls<Any>(1)
    decodeString("", seed1, "", shift1, "", out1)
    val second = (out1[0] as String).intern() to camera.onErrorAcessoBio()
    val seed2 = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 16015).toChar()
    val shift2 = ViewConfiguration.getWindowTouchSlop() shr 8
    val out2 = arrayOfNulls<Any>(1)
    decodeString("", seed2, "", shift2, "", out2)
    val third = (out2[0] as String).intern() to value
    val out3 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out3)
    val fourth = (out3[0] as String).intern() to camera.onUserClosedCameraManually()
    val seed4 = (TextUtils.getTrimmedLength("") + 31012).toChar()
    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
    // currentThreadTimeMillis() is never negative, so compareTo(-1L) is 1 and shift4 is 0.
    val shift4 = 1 - currentThreadTimeMillis.compareTo(-1L)
    val out4 = arrayOfNulls<Any>(1)
    decodeString("", seed4, "", shift4, "", out4)
    val fifth = (out4[0] as String).intern() to map
    val result = mutableMapOf<String, Any?>(first, second, third, fourth, fifth)
    val next = stateA + 25
    stateB = next % 128
    if (next % 2 != 0) {
        return result
    }
    throw NullPointerException()
}

/**
 * Same four-entry structure as the camera builders, with the nested value taken from the
 * UnicoCheckCameraImpl instance.
 */
fun onUserClosedCameraManually(
    impl: UnicoCheckCameraImpl,
    map: Map<String, Any?>,
    value: String
): Map<String, Any?> {
    stateB = (stateA + 27) % 128
    val seed0 = (MotionEvent.axisFromString("") + 31013).toChar()
    val shift0 = TextUtils.getCapsMode("", 0, 0)
    val out0 = arrayOfNulls<Any>(1)
    decodeString("", seed0, "", shift0, "", out0)
    val first = (out0[0] as String).intern() to map
    // '0' has no mirror character, so getMirror returns it unchanged and the seed is char 0.
    val seed1 = (AndroidCharacter.getMirror('0').code - 48).toChar()
    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
    // With positive CPU time the compare is 1, so the shift is -511944920, matching the nested-key
    // shift of the other builders.
    val shift1 = elapsedCpuTime.compareTo(0L) - 511944921
    val out1 = arrayOfNulls<Any>(1)
    decodeString("", seed1, "", shift1, "", out1)
    val nestedKey = (out1[0] as String).intern()
    val out2 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out2)
    val nested0 = (out2[0] as String).intern() to impl.onUserClosedCameraManually()
    val second = nestedKey to mutableMapOf<String, Any?>(nested0)
    val out3 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out3)
    val thirdKey = (out3[0] as String).intern()
    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    // complexToFraction(0, ...) is 0.0f, so the sign term is 0 and the seed is 9999.
    val seed4 = ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 9999).toChar()
    val shift4 = 1498932278 - (ViewConfiguration.getPressedStateDuration() shr 16)
    val out4 = arrayOfNulls<Any>(1)
    decodeString("", seed4, "", shift4, "", out4)
    val third = thirdKey to (out4[0] as String).intern()
    val complexToFloat = TypedValue.complexToFloat(0)
    val seed5 = ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 33896).toChar()
    // Color.rgb(0, 0, 0) is -16777216, so this shift is again 211592446.
    val shift5 = 194815230 - Color.rgb(0, 0, 0)
    val out5 = arrayOfNulls<Any>(1)
    decodeString("", seed5, "", shift5, "", out5)
    val fourth = (out5[0] as String).intern() to value
    val result = mutableMapOf<String, Any?>(first, second, third, fourth)
    stateB = (stateA + 65) % 128
    return result
}

/**
 * Differs from the other impl builder in the nested map: the entries from impl.AcessoBioListener()
 * are added with plus. That produces a new map in which an added entry replaces nested0 if their
 * keys match.
 */
fun onSystemChangedTypeCameraTimeoutFaceInference(
    impl: UnicoCheckCameraImpl,
    map: Map<String, Any?>,
    value: String
): Map<String, Any?> {
    stateA = (stateB + 65) % 128
    val seed0 = (31012 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
    // getGlobalActionKeyTimeout() is positive, so compareTo gives 1 and shift0 is 0.
    val shift0 = globalActionKeyTimeout.compareTo(0L) - 1
    val out0 = arrayOfNulls<Any>(1)
    decodeString("", seed0, "", shift0, "", out0)
    val first = (out0[0] as String).intern() to map
    val seed1 = (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
    val shift1 = (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 511944920
    val out1 = arrayOfNulls<Any>(1)
    decodeString("", seed1, "", shift1, "", out1)
    val nestedKey = (out1[0] as String).intern()
    val out2 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out2)
    val nested0 = (out2[0] as String).intern() to impl.onUserClosedCameraManually()
    val second = nestedKey to (mutableMapOf<String, Any?>(nested0) + impl.AcessoBioListener())
    val out3 = arrayOfNulls<Any>(1)
    decryptCharArray("", intArrayOf(), false, out3)
    val thirdKey = (out3[0] as String).intern()
    // Color.blue(0) is 0, so the seed is 9999.
    val seed4 = (9999 - Color.blue(0)).toChar()
    val shift4 = 1498932277 - TextUtils.lastIndexOf("", '0', 0, 0)
    val out4 = arrayOfNulls<Any>(1)
    decodeString("", seed4, "", shift4, "", out4)
    val third = thirdKey to (out4[0] as String).intern()
    val seed5 = (33895 - TextUtils.indexOf("", '0', 0, 0)).toChar()
    val shift5 = TextUtils.indexOf("", '0', 0, 0) + 211592447
    val out5 = arrayOfNulls<Any>(1)
    decodeString("", seed5, "", shift5, "", out5)
    val fourth = (out5[0] as String).intern() to value
    val result = mutableMapOf<String, Any?>(first, second, third, fourth)
    // The final counter update happens after the map is fully built, so a failing key routine
    // leaves stateA as it was set at entry.
    stateA = (stateB + 105) % 128
    return result
}
