/*
 * Runs an external shell command, splits each output line into a key and a value, and reports
 * detection when a line has a flag key or an expected value for its key. The command, the
 * separator, the keys and the values are built at run time by the companion's decoders.
 * decodeReversed reads codes back to front through a reflectively transformed alphabet,
 * decodePaired rewrites character pairs through a grid alphabet and then XORs every character, and
 * decodeMethodName builds the method names the decoders look up by reflection. The companion's
 * init must fill the name table and cipher tables before it decodes flagKeys and expectedValues.
 * The four counters are shared mutable state, each advanced modulo 128.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Holds no instance state; every table, key set and counter lives in the companion, so all
 * instances share them.
 */
class CommandOutputCheck : DetectionCheck {
    // Runs a command, reads "key<separator>value" lines and reports whether any watched key matches.
    override fun isDetected(): Boolean {
        val runtime = Runtime.getRuntime()
        // The offset selects the region of the reverse alphabet that the command's codes index
        // into; it is the same base, 127, that several init decodes use.
        val commandOffset = 127 - TextUtils.getTrimmedLength("")
        var detected = true
        val commandOut = arrayOfNulls<Any>(1)
        // The decoded command comes back through the one-slot out array, as in every decoder call
        // here.
        decodeReversed(null, null, commandOffset, "", commandOut)
        // Only standard output is read; standard error is never consumed. If exec fails, its
        // exception leaves isDetected.
        val inputStream = runtime.exec((commandOut[0] as String).intern()).inputStream
        val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
        // use closes the reader, and with it the process stream, even if parsing throws.
        reader.use {
            // readLines blocks until the command closes its output, so a command that never ends
            // stalls the check.
            val lines = reader.readLines()
            val matches = ArrayList<Pair<String, String>>()
            for (line in lines) {
                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                // getPackedPositionForGroup(0) is 0, so the sign term is 0 and the separator is
                // decoded with length 1.
                val separatorLength =
                    (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1
                val separatorShift = (TextUtils.indexOf("", "", 0) + 39).toByte()
                val separatorOut = arrayOfNulls<Any>(1)
                decodePaired(separatorLength, separatorShift, "", separatorOut)
                // Kotlin's split with a String delimiter matches it literally, not as a regex.
                val parts = line.split((separatorOut[0] as String).intern())
                var pair: Pair<String, String>? = null
                // A line without the separator yields one part and is skipped. With more than one
                // separator, only the first two parts are used: "a=b=c" with "=" gives key "a" and
                // value "b".
                if (parts.size > 1) {
                    val key = parts[0]
                    val value = parts[1]
                    // A line is kept only when its key is in either set. The key is compared
                    // untrimmed, so surrounding spaces prevent a match.
                    if (flagKeys.contains(key) || expectedValues.keys.contains(key)) {
                        pair = key to value
                    }
                }
                if (pair != null) {
                    val step = checkCounterB + 83
                    checkCounterA = step % 128
                    matches.add(pair)
                }
            }
            val step = checkCounterA + 97
            checkCounterB = step % 128
            var found = false
            // A flag key matches on presence alone. Any other kept key matches only if its trimmed
            // value equals the stored value, so a value of " 1 " matches a stored "1".
            if (matches.isNotEmpty()) {
                for ((key, value) in matches) {
                    if (flagKeys.contains(key)) {
                        found = true
                        // The first match ends the scan; later pairs are not examined.
                        break
                    }
                    val matchStep = checkCounterB + 37
                    checkCounterA = matchStep % 128
                    if (expectedValues[key] == value.trim()) {
                        found = true
                        break
                    }
                }
            }
            // detected starts true and is cleared only when parsing finished with no match. Empty
            // output therefore gives false.
            if (!found) {
                detected = false
            }
        }
        // The final counter step decides which exit is taken; the returned value comes from the
        // parse above.
        val step = checkCounterA + 41
        checkCounterB = step % 128
        if (step % 2 != 0) {
            return detected
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table that decodeMethodName walks as running deltas; its element 2 plus one seeds
         * every reflective method name.
         */
        private var methodNameBytes: ByteArray? = null
        private var nameTableSeed: Int = 0
        /**
         * Passed through the reflective char mapper to get the grid width for decodePaired.
         */
        private var pairKey: Char = '\u0000'
        /**
         * Passed through a reflective Int-to-Int method to get the value that decodeReversed
         * subtracts from each looked-up character.
         */
        private var reverseKey: Int = 0
        /**
         * Together with reverseFromBytes, selects which input decodeReversed reads. Bytes are
         * tested first, then chars, and codes only when both flags are false.
         */
        private var reverseFromChars: Boolean = false
        private var reverseFromBytes: Boolean = false
        /**
         * Raw alphabet. Each decodeReversed call maps it character by character into a new array
         * and leaves the stored one unchanged.
         */
        private var reverseAlphabet: CharArray? = null
        private var pairAlphabet: CharArray? = null
        /**
         * The decode counters are advanced only by the decoders, and the check counters only by
         * init and isDetected; every update is a sum taken modulo 128.
         */
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 0
        private var checkCounterA: Int = 0
        private var checkCounterB: Int = 0

        // Keys whose presence alone counts as a match.
        private val flagKeys: Set<String>

        // Keys whose trimmed value must equal the stored one to count as a match.
        private val expectedValues: HashMap<String, String>

        /**
         * The order is required: both tables must be set before any decode below, because the
         * decoders read them and decodeMethodName dereferences methodNameBytes with !!.
         */
        init {
            initNameTable()
            decodeCounterA = 0
            decodeCounterB = 1
            checkCounterA = 0
            checkCounterB = 1
            initCipherTables()

            // Color.rgb(0, 0, 0) is 0xFF000000, or -16777216 as an Int, so the length is -16777195
            // + 16777216 = 21.
            val firstFlagLength = -16777195 - Color.rgb(0, 0, 0)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // elapsedRealtime is positive on a running device, so the sign term is 1 and the shift
            // is 34.
            val firstFlagShift =
                (35 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toByte()
            val firstFlagOut = arrayOfNulls<Any>(1)
            decodePaired(firstFlagLength, firstFlagShift, "", firstFlagOut)
            val firstFlagKey = (firstFlagOut[0] as String).intern()
            val secondFlagOffset = 126 - TextUtils.lastIndexOf("", '0')
            val secondFlagOut = arrayOfNulls<Any>(1)
            decodeReversed(null, null, secondFlagOffset, "", secondFlagOut)
            val secondFlagKey = (secondFlagOut[0] as String).intern()
            // A set, so if both flag decodes gave the same text it would hold one entry.
            flagKeys = setOf(firstFlagKey, secondFlagKey)

            val pointLength = PointF.length(0.0f, 0.0f)
            // PointF.length(0, 0) is 0, so the offset is 127.
            val firstKeyOffset = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 127
            val firstKeyOut = arrayOfNulls<Any>(1)
            decodeReversed(null, null, firstKeyOffset, "", firstKeyOut)
            val firstKey = (firstKeyOut[0] as String).intern()
            // Same Color.rgb arithmetic as above: -16777213 + 16777216 = 3 characters.
            val firstValueLength = -16777213 - Color.rgb(0, 0, 0)
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // The platform scroll friction is positive, so the shift is 1 + 108 = 109.
            val firstValueShift =
                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 108).toByte()
            val firstValueOut = arrayOfNulls<Any>(1)
            decodePaired(firstValueLength, firstValueShift, "", firstValueOut)
            val firstEntry = firstKey to (firstValueOut[0] as String).intern()

            val secondKeyLength = TextUtils.indexOf("", '0') + 12
            // The fading edge length is a small pixel count, so shr 16 gives 0 and the shift is
            // 87.
            val secondKeyShift = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 87).toByte()
            val secondKeyOut = arrayOfNulls<Any>(1)
            decodePaired(secondKeyLength, secondKeyShift, "", secondKeyOut)
            val secondKey = (secondKeyOut[0] as String).intern()
            // makeMeasureSpec(0, 0) is 0, so the length is 3.
            val secondValueLength = 3 - View.MeasureSpec.makeMeasureSpec(0, 0)
            // The jump tap timeout is a small millisecond count, so the shift is 14.
            val secondValueShift = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 14).toByte()
            val secondValueOut = arrayOfNulls<Any>(1)
            decodePaired(secondValueLength, secondValueShift, "", secondValueOut)
            val secondEntry = secondKey to (secondValueOut[0] as String).intern()

            val thirdKeyOffset = 126 - android.os.Process.getGidForName("")
            val thirdKeyOut = arrayOfNulls<Any>(1)
            decodeReversed(null, null, thirdKeyOffset, "", thirdKeyOut)
            val thirdKey = (thirdKeyOut[0] as String).intern()
            // The pressed state duration is small, so shr 16 is 0 and the offset is 127.
            val thirdValueOffset = (ViewConfiguration.getPressedStateDuration() shr 16) + 127
            val thirdValueOut = arrayOfNulls<Any>(1)
            decodeReversed(null, null, thirdValueOffset, "", thirdValueOut)
            val thirdEntry = thirdKey to (thirdValueOut[0] as String).intern()

            // combineMeasuredStates(0, 0) is 0, so the length is 23.
            val fourthKeyLength = View.combineMeasuredStates(0, 0) + 23
            val fourthKeyShift = (59 - TextUtils.indexOf("", '0', 0, 0)).toByte()
            val fourthKeyOut = arrayOfNulls<Any>(1)
            decodePaired(fourthKeyLength, fourthKeyShift, "", fourthKeyOut)
            val fourthKey = (fourthKeyOut[0] as String).intern()
            // Color.blue(0) is 0, so the length is 10.
            val fourthValueLength = 10 - Color.blue(0)
            val fourthValueShift = (36 - TextUtils.indexOf("", "", 0, 0)).toByte()
            val fourthValueOut = arrayOfNulls<Any>(1)
            decodePaired(fourthValueLength, fourthValueShift, "", fourthValueOut)
            val fourthEntry = fourthKey to (fourthValueOut[0] as String).intern()

            // The window touch slop is under 256, so shr 8 is 0 and the length is 15.
            val fifthKeyLength = (ViewConfiguration.getWindowTouchSlop() shr 8) + 15
            val fifthKeyShift = (53 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte()
            val fifthKeyOut = arrayOfNulls<Any>(1)
            decodePaired(fifthKeyLength, fifthKeyShift, "", fifthKeyOut)
            val fifthKey = (fifthKeyOut[0] as String).intern()
            val fifthValueLength = 10 - MotionEvent.axisFromString("")
            val fifthValueShift = (TextUtils.indexOf("", '0', 0) + 49).toByte()
            val fifthValueOut = arrayOfNulls<Any>(1)
            decodePaired(fifthValueLength, fifthValueShift, "", fifthValueOut)
            val fifthEntry = fifthKey to (fifthValueOut[0] as String).intern()

            // resolveSizeAndState(0, 0, 0) is 0, so the offset is 127.
            val sixthKeyOffset = 127 - View.resolveSizeAndState(0, 0, 0)
            val sixthKeyOut = arrayOfNulls<Any>(1)
            decodeReversed(null, null, sixthKeyOffset, "", sixthKeyOut)
            val sixthKey = (sixthKeyOut[0] as String).intern()
            // The maximum key code is far below 65536, so the offset is 127.
            val sixthValueOffset = (KeyEvent.getMaxKeyCode() shr 16) + 127
            val sixthValueOut = arrayOfNulls<Any>(1)
            decodeReversed(null, null, sixthValueOffset, "", sixthValueOut)
            val sixthEntry = sixthKey to (sixthValueOut[0] as String).intern()

            // hashMapOf keeps the last value when two entries decode to the same key.
            expectedValues = hashMapOf(firstEntry, secondEntry, thirdEntry, fourthEntry, fifthEntry, sixthEntry)
            val step = checkCounterB + 21
            checkCounterA = step % 128
        }

        // Decodes a string by looking its codes up, back to front, in the reverse alphabet.
        private fun decodeReversed(
            charText: String?,
            codes: IntArray?,
            offset: Int,
            byteText: String?,
            out: Array<Any?>
        ) {
            // Decodes exactly one of three inputs. For each output position i, it reads
            // input[length - 1 - i], adds offset (bytes) or subtracts it (chars, codes), uses that
            // as an alphabet index and subtracts the transformed key. For example, codes of size 3
            // fill result[0] from codes[2] and result[2] from codes[0].
            var bytes: ByteArray? = null
            if (byteText != null) {
                val step = decodeCounterA + 65
                decodeCounterB = step % 128
                // Bytes are produced whenever byteText is non-null, even if a later branch reads
                // chars or codes instead.
                bytes = byteText.toByteArray(charset(""))
            }
            var chars: CharArray? = null
            if (charText != null) {
                val step = decodeCounterB + 13
                decodeCounterA = step % 128
                if (step % 2 != 0) {
                    charText.toCharArray()
                    throw NullPointerException()
                }
                chars = charText.toCharArray()
            }
            // Holds index and length. In the byte and char paths the loop never increments the
            // index itself; the reflective call that receives the cursor must advance it, or the
            // loop would not end.
            val cursor = CipherState()
            var alphabet = reverseAlphabet
            // Every call rebuilds the mapped alphabet by passing each character code through the
            // same reflective Int-to-Char method. This costs one reflective call per alphabet
            // entry on each decode.
            if (alphabet != null) {
                val size = alphabet.size
                val decodedAlphabet = CharArray(size)
                for (i in 0 until size) {
                    val code = alphabet[i]
                    val decoded = try {
                        val args = arrayOf<Any?>(code.code)
                        val cache = ReflectionCache.values
                        // The Method is looked up once and kept in ReflectionCache.values under a
                        // fixed key, so later calls skip class loading and name building.
                        var method = cache[1036329534]
                        if (method == null) {
                            val length = PointF.length(0.0f, 0.0f)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val loaded = ReflectionCache.loadClass(
                                469 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                                (19882 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                31 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            // The method name comes from decodeMethodName, seeded with
                            // methodNameBytes[2] + 1; the third argument ORs in 0x23 before
                            // widening.
                            val seed = (methodNameBytes!![2] + 1).toByte()
                            val indexSeed = seed
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(
                                seed.toShort(),
                                indexSeed.toInt(),
                                (indexSeed.toInt() or 0x23).toByte().toShort(),
                                nameOut
                            )
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[1036329534] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's exceptions in
                        // InvocationTargetException; rethrowing the cause passes the original
                        // error to the caller.
                        throw e.cause ?: e
                    }
                    decodedAlphabet[i] = decoded
                }
                val step = decodeCounterB + 125
                decodeCounterA = step % 128
                alphabet = decodedAlphabet
            }
            // The subtraction key is recomputed from reverseKey on every call rather than stored.
            val key = try {
                val args = arrayOf<Any?>(reverseKey)
                val cache = ReflectionCache.values
                var method = cache[478997819]
                if (method == null) {
                    val classId = 33 - TextUtils.getOffsetAfter("", 0)
                    val classKey = View.getDefaultSize(0, 0).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    method = (ReflectionCache.loadClass(
                        classId,
                        classKey,
                        55 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[478997819] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (reverseFromBytes) {
                // Requires byteText to be non-null when reverseFromBytes is set; otherwise the !!
                // throws.
                cursor.length = bytes!!.size
                val result = CharArray(bytes.size)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (alphabet!![bytes[length - index] + offset].code - key).toChar()
                    try {
                        // The char and byte paths share cache key 728939344, so whichever path
                        // loads the stepping method first supplies it for both.
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.values
                        var method = cache[728939344]
                        if (method == null) {
                            val classId = 199 - TextUtils.lastIndexOf("", '0', 0)
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ReflectionCache.loadClass(
                                classId,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                44 - Color.blue(0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[728939344] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (reverseFromChars) {
                val step = decodeCounterA + 13
                decodeCounterB = step % 128
                val result: CharArray
                // The counter's parity picks the starting index; when it is 1, result[0] stays as
                // the zero character.
                if (step % 2 == 0) {
                    cursor.length = chars!!.size
                    result = CharArray(chars.size)
                    cursor.index = 1
                } else {
                    cursor.length = chars!!.size
                    result = CharArray(chars.size)
                    cursor.index = 0
                }
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (alphabet!![chars!![length - index].code - offset].code - key).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.values
                        var method = cache[728939344]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (android.os.Process.myPid() shr 22) + 200,
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                44 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[728939344] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Reached only when both flags are false, and then codes must be non-null.
            cursor.length = codes!!.size
            val result = CharArray(codes.size)
            cursor.index = 0
            val step = decodeCounterA + 41
            decodeCounterB = step % 128
            while (true) {
                var index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    break
                }
                length--
                result[index] = (alphabet!![codes[length - index] - offset].code - key).toChar()
                // Here the index advances locally, so this loop ends after exactly codes.size
                // steps with no reflective call.
                index++
                cursor.index = index
            }
            out[0] = String(result)
        }

        // Decodes a string two characters at a time through the pair alphabet, then masks every character.
        private fun decodePaired(length: Int, shift: Byte, text: String?, out: Array<Any?>) {
            // Decodes length characters of text. Pairs go through a square grid of the mapped pair
            // alphabet whose width comes from pairKey, then every character is XORed with 0x359a.
            val step = decodeCounterA + 55
            var next = step % 128
            decodeCounterB = next
            var chars: CharArray? = null
            if (text != null) {
                next += 19
                decodeCounterA = next % 128
                chars = text.toCharArray()
            }
            // Shared scratch between this loop and the reflective helpers. They read the pair from
            // first and second and write rows and columns back into it.
            val state = CipherState()
            var alphabet = pairAlphabet
            if (alphabet != null) {
                val size = alphabet.size
                val decodedAlphabet = CharArray(size)
                for (i in 0 until size) {
                    val code = alphabet[i]
                    val decoded = try {
                        val args = arrayOf<Any?>(code.code)
                        val cache = ReflectionCache.values
                        // Alphabet mapping and width derivation share cache key 1435528416, so
                        // both use one Int-to-Char method.
                        var method = cache[1435528416]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(
                                933 - View.MeasureSpec.getSize(0),
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 58112).toChar(),
                                52 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            ) as Class<*>
                            val nameBytes = methodNameBytes!!
                            val seed = (nameBytes[2] + 1).toByte()
                            val nameLength = nameBytes.size.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(seed.toShort(), seed.toInt(), nameLength.toShort(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[1435528416] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedAlphabet[i] = decoded
                }
                alphabet = decodedAlphabet
            }
            // The grid width is the char code that the mapper returns for pairKey; cells are
            // addressed as row * width + column.
            val width = try {
                val args = arrayOf<Any?>(pairKey.code)
                val cache = ReflectionCache.values
                var method = cache[1435528416]
                if (method == null) {
                    val loaded = ReflectionCache.loadClass(
                        933 - (ViewConfiguration.getTouchSlop() shr 8),
                        (TextUtils.indexOf("", '0', 0, 0) + 58113).toChar(),
                        TextUtils.getTrimmedLength("") + 52
                    ) as Class<*>
                    val nameBytes = methodNameBytes!!
                    val seed = (nameBytes[2] + 1).toByte()
                    val nameLength = nameBytes.size.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(seed.toShort(), seed.toInt(), nameLength.toShort(), nameOut)
                    method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[1435528416] = method
                }
                ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The output is sized by the length argument, not by the text, so text shorter than
            // length fails when indexed.
            val result = CharArray(length)
            val end: Int
            if (length % 2 == 0) {
                end = length
            } else {
                val oddStep = decodeCounterB + 37
                decodeCounterA = oddStep % 128
                if (oddStep % 2 != 0) {
                    end = length + 22
                    result[end] = (chars!![end].code shl shift.toInt()).toChar()
                } else {
                    // For an odd length, the last character is only shifted down by shift and is
                    // excluded from pairing; length 21 gives end 20, with pairs covering indices 0
                    // to 19.
                    end = length - 1
                    result[end] = (chars!![end].code - shift).toChar()
                }
            }
            // With end below 2 there are no pairs, so only the trailing character and the final
            // XOR apply.
            if (end > 1) {
                state.position = 0
                while (true) {
                    var position = state.position
                    if (position >= end) {
                        break
                    }
                    val pairStep = decodeCounterB + 91
                    decodeCounterA = pairStep % 128
                    val first = chars!![position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // Two identical characters skip the grid; each is lowered by shift.
                    if (first == second) {
                        result[position] = (first.code - shift).toChar()
                        // This increments only the local copy; the loop advances through
                        // state.position further down.
                        position++
                        result[position] = (second.code - shift).toChar()
                    } else {
                        val cache = ReflectionCache.values
                        // The helper receives the state and width repeatedly and locates both
                        // characters in the grid, leaving their rows and columns in the state. Its
                        // return value is compared with firstColumn to detect a shared column.
                        val match = try {
                            val args = arrayOf<Any?>(
                                state, state, width, state, state, width,
                                state, state, width, state, state, width, state
                            )
                            var method = cache[-1396285159]
                            if (method == null) {
                                val classId = 2640 - Drawable.resolveOpacity(0, 0)
                                val length1 = PointF.length(0.0f, 0.0f)
                                val loaded = ReflectionCache.loadClass(
                                    classId,
                                    (7989 - (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1)).toChar(),
                                    44 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                ) as Class<*>
                                val seed = (methodNameBytes!![2] + 1).toByte()
                                val indexSeed = seed
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(seed.toShort(), indexSeed.toInt(), indexSeed.toShort(), nameOut)
                                val name = nameOut[0] as String
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = loaded.getMethod(name, *types)
                                cache[-1396285159] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val firstColumn = state.firstColumn
                        // Same column: a second helper computes the first output's alphabet index,
                        // and the second output is read at secondRow, firstColumn.
                        if (match == firstColumn) {
                            val swapped = try {
                                val args = arrayOf<Any?>(
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                )
                                var method = cache[621282100]
                                if (method == null) {
                                    val loaded = ReflectionCache.loadClass(
                                        TextUtils.getTrimmedLength("") + 166,
                                        ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                        34 - Color.red(0)
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = loaded.getMethod("", *types)
                                    cache[621282100] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width + state.firstColumn
                            val pairPosition = state.position
                            result[pairPosition] = alphabet!![swapped]
                            result[pairPosition + 1] = alphabet[secondIndex]
                            val sameColumnStep = decodeCounterB + 7
                            decodeCounterA = sameColumnStep % 128
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow != secondRow) {
                                // Different rows and columns: the outputs are read at the cells
                                // given by the rows and columns the helper left in the state.
                                val secondIndex = secondRow * width + state.secondColumn
                                val pairPosition = state.position
                                result[pairPosition] = alphabet!![firstRow * width + firstColumn]
                                result[pairPosition + 1] = alphabet[secondIndex]
                            } else {
                                // Same row: both columns move one step left with wraparound, and
                                // the outputs cross over. With width 5, columns 0 and 3 become 4
                                // and 2; the first output reads column 2 and the second reads
                                // column 4.
                                state.secondColumn = (state.secondColumn + width - 1) % width
                                val secondColumn = state.secondColumn
                                state.firstColumn = (firstColumn + width - 1) % width
                                val shiftedFirstColumn = state.firstColumn
                                val pairPosition = state.position
                                result[pairPosition] = alphabet!![firstRow * width + secondColumn]
                                result[pairPosition + 1] = alphabet[secondRow * width + shiftedFirstColumn]
                            }
                        }
                    }
                    // Each iteration consumes one pair, so the loop reads positions 0, 2, 4 and so
                    // on until it reaches end.
                    state.position += 2
                }
            }
            // The XOR covers every output position, the unpaired trailing one included; XOR with
            // the same value is its own inverse.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Builds a reflective method name from running sums over the name table.
        private fun decodeMethodName(lengthSeed: Short, indexSeed: Int, valueSeed: Short, out: Array<Any?>) {
            // Emits 3 * lengthSeed + 1 bytes. The first byte is 102 - valueSeed, and each later
            // byte adds the next table entry to the running value, starting at table index 4 - 4 *
            // indexSeed. For example, lengthSeed 1 gives 4 bytes built from three table deltas.
            var index = 4 - indexSeed * 4
            val table = methodNameBytes
            var value = 102 - valueSeed
            val size = lengthSeed * 3 + 1
            val result = ByteArray(size)
            var position: Int
            // Without a table, the start index moves up by one and the value is raised by the
            // output size before the loop.
            if (table == null) {
                index++
                position = 0
                value = size + value
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to exactly one character with the same unsigned
                    // code, so the name has exactly size characters.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![index]
                index++
                position = next
                value = delta + value
            }
        }

        /**
         * Sets both decoders' modes, keys and alphabets. Both reverse flags are true, so
         * decodeReversed takes its byte path.
         */
        internal fun initCipherTables() {
            reverseFromChars = true
            reverseFromBytes = true
            reverseKey = -1725735252
            reverseAlphabet = charArrayOf()
            pairKey = '\u56be'
            pairAlphabet = charArrayOf()
        }

        /**
         * Must run before any decode that builds a method name, since decodeMethodName and the
         * reflective lookups read methodNameBytes.
         */
        internal fun initNameTable() {
            methodNameBytes = byteArrayOf()
            nameTableSeed = 81
        }
    }
}
