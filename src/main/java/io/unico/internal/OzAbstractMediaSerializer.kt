/*
 * Turns OzAbstractMedia values into Gson JSON trees. serialize hands each value to serializeMedia,
 * which picks a builder for videos, document photos or shot sets, and yields JsonNull for null
 * input. Each builder fills a JsonObject whose property names, and a leading marker value, are
 * produced at run time by decodeText or decodeName, while field values come from the
 * JsonSerializationContext. The decoders rebuild characters from the companion's tables by calling
 * static helpers. Those helpers are found by reflection, using names built by decodeBytes, and
 * cached in ReflectionCache.values. All state lives in the companion object, so every instance
 * shares the tables, the flags and the two pairs of counters.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.lang.reflect.Method
import java.lang.reflect.Type
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Implements Gson's JsonSerializer contract for OzAbstractMedia; it declares no instance fields,
 * so one object can serve any number of calls.
 */
class OzAbstractMediaSerializer : JsonSerializer<OzAbstractMedia> {

    /**
     * Returns whatever serializeMedia builds for src, passing the type and context through
     * unchanged.
     */
    override fun serialize(src: OzAbstractMedia?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        // counterA and counterB are stepped around the call by adding a constant to the other
        // counter and taking the remainder modulo 128. Both start at 0 or 1, so they stay within 0
        // to 127; for example counterB 0 plus 117 gives counterA 117.
        val i = counterB + 117
        counterA = i % 128
        val i1 = i % 2
        val element = serializeMedia(src, typeOfSrc, context)
        val i2 = counterA + 67
        counterB = i2 % 128
        if (i2 % 2 == 0) {
            return element
        }
        val i3 = 23 / 0
        return element
    }

    companion object {
        /**
         * Key bytes that decodeBytes reads one at a time, starting at keyIndex plus five; initKeys
         * assigns them when the companion is initialised.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0
        /**
         * stateA and stateB are advanced alternately by the decoders, each new value being the
         * other plus a constant, modulo 128, so both stay in 0 to 127.
         */
        private var stateA = 0
        private var stateB = 0
        /**
         * Counters stepped the same way by serialize and the per-type builders, independently of
         * stateA and stateB.
         */
        private var counterB = 0
        private var counterA = 0
        /**
         * Source characters for decodeText. Each one is passed through a reflected helper into a
         * fresh array before a slice is copied out.
         */
        private var charTable: CharArray? = null
        /**
         * flagFirst and flagSecond pick the input that decodeName reads. flagFirst reads the
         * encoded bytes, otherwise flagSecond reads the text characters, otherwise the integer
         * codes are read.
         */
        private var flagSecond = false
        private var flagFirst = false
        /**
         * Passed to a reflected helper in decodeName; the int that comes back is subtracted from
         * every output character.
         */
        private var shiftKey = 0
        /**
         * Source characters for decodeName, mapped through a reflected helper on every call just
         * as charTable is in decodeText.
         */
        private var nameTable: CharArray? = null

        /**
         * initKeys runs before the other assignments, so keyBytes is already set when later code
         * in the companion calls decodeBytes.
         */
        init {
            initKeys()
            stateA = 0
            stateB = 1
            counterB = 0
            counterA = 1
            charTable = charArrayOf()
            flagSecond = true
            flagFirst = true
            shiftKey = -1725735234
            nameTable = charArrayOf()
        }

        // Decodes a string from the character table; the result is stored in out[0].
        private fun decodeText(dlbuff: String?, dmeta: IntArray, dkey: Boolean, out: Array<Any?>) {
            // bytes holds one flag per output position. A flag of 1 selects one reflected
            // transform and any other value selects the second; a null dlbuff skips that whole
            // stage.
            var bytes: ByteArray? = null
            if (dlbuff != null) {
                val i = stateA + 69
                stateB = i % 128
                if (i % 2 == 0) {
                    dlbuff.toByteArray(charset(""))
                    throw NullPointerException()
                }
                bytes = dlbuff.toByteArray(charset(""))
            }
            // pos is the cursor for the flag loop: its length field is the loop index, which a
            // reflected helper advances after each character.
            val pos = CipherState()
            // dmeta must hold at least four values: the start in the table, the output length, the
            // amount subtracted from each character, and the left rotation.
            val offset = dmeta[0]
            val length = dmeta[1]
            val delta = dmeta[2]
            val rotation = dmeta[3]
            // The table is mapped into a new array, so charTable itself is left as it was and each
            // call starts again from the same source characters.
            var table = charTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    val i5 = stateA + 95
                    stateB = i5 % 128
                    val i6 = i5 % 2
                    val current = table[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(current.code)
                        val cache = ReflectionCache.values
                        // Each reflected Method is looked up only when its slot in
                        // ReflectionCache.values is empty. It is then stored under a fixed integer
                        // key and reused on later calls. The loadClass arguments mix constants
                        // with values read from the platform.
                        var method = cache[782941219]
                        if (method == null) {
                            val i7 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2166
                            val c1 = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            // The packed position is compared with zero to give -1, 0 or 1, so the
                            // third argument is 51, 50 or 49.
                            val clazz = ReflectionCache.loadClass(i7, c1,
                                50 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)) as Class<*>
                            val b: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            // With count 0, decodeBytes yields a one-character name built from the
                            // seed alone; no key byte is read.
                            decodeBytes(b.toInt(), b.toInt() or 0x11, -1, nameOut)
                            method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[782941219] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // An exception thrown by invoke is replaced by its cause when it has one,
                        // so a failure inside the helper surfaces as the helper's own exception
                        // rather than wrapped.
                        throw e.cause ?: e
                    }
                    decoded[index] = charValue
                }
                table = decoded
            }
            var chars = CharArray(length)
            // offset plus length must fit inside the table or arraycopy throws. For example, a
            // table of 10 with offset 7 allows a length of at most 3.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val result = CharArray(length)
                pos.length = 0
                var previous = '\u0000'
                // Each step gives the helper both the current character and the output character
                // just produced, so every output depends on the ones before it; previous starts as
                // the zero character.
                while (true) {
                    val index = pos.length
                    if (index >= length) {
                        break
                    }
                    if (bytes[index] == 1.toByte()) {
                        val current = chars[index]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionCache.values
                            var method = cache[958688991]
                            if (method == null) {
                                val i4 = View.MeasureSpec.makeMeasureSpec(0, 0) + 1128
                                val c2 = (TextUtils.indexOf("", '0') + 2810).toChar()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val clazz = ReflectionCache.loadClass(i4, c2,
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 46) as Class<*>
                                val b = (-keyBytes!![1]).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                // The seed for this one-character name is the negated second key
                                // byte.
                                decodeBytes(0, b.toInt(), -1, nameOut)
                                method = clazz.getMethod(nameOut[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[958688991] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = charValue
                    } else {
                        val current = chars[index]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionCache.values
                            var method = cache[446475258]
                            if (method == null) {
                                val i4 = 244 - TextUtils.indexOf("", "")
                                val c2 = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val clazz = ReflectionCache.loadClass(i4, c2,
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 51) as Class<*>
                                // This lookup passes its method name as a literal instead of
                                // building it with decodeBytes.
                                method = clazz.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[446475258] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = charValue
                    }
                    // previous is read before the cursor moves, so the next position is combined
                    // with the character just written.
                    previous = result[pos.length]
                    // The helper receives pos as both arguments and has to increase pos.length for
                    // the loop to reach its end.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = pos
                        args[0] = pos
                        val cache = ReflectionCache.values
                        var method = cache[2132729809]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(ExpandableListView.getPackedPositionChild(0L) + 583,
                                (android.os.Process.myPid() shr 22).toChar(),
                                48 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)) as Class<*>
                            val b: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(b.toInt(), b.toInt() or 0xf, -1, nameOut)
                            method = clazz.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[2132729809] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val i4 = stateB + 91
                    stateA = i4 % 128
                    val i5 = i4 % 2
                }
                chars = result
            }
            // Rotates left by rotation. With length 5 and rotation 2, "abcde" is copied, "ab" is
            // placed at index 3 and "cde" at index 0, giving "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val i4 = length - rotation
                System.arraycopy(copy, 0, chars, i4, rotation)
                System.arraycopy(copy, rotation, chars, 0, i4)
            }
            // Reverses the characters into a new array, so "cdeab" becomes "baedc".
            if (dkey) {
                val i4 = stateA + 47
                stateB = i4 % 128
                val i5 = i4 % 2
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    // Here pos.length only mirrors index; the loop itself advances index.
                    pos.length = index
                    index = pos.length
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                chars = reversed
            }
            // Subtracts the delta from every character; with delta 3, code 100 becomes 97. The
            // subtraction reads dmeta[2], which is the same value as delta.
            if (delta > 0) {
                var index = 0
                while (true) {
                    pos.length = index
                    index = pos.length
                    if (index >= length) {
                        break
                    }
                    val i5 = stateB + 67
                    stateA = i5 % 128
                    val i6 = i5 % 2
                    chars[index] = chars[index] - dmeta[2]
                    index++
                }
            }
            // The result is handed back through out[0]; nothing is returned directly.
            out[0] = String(chars)
        }

        // Decodes a string through the name table; the result is stored in out[0].
        private fun decodeName(codes: IntArray?, offset: Int, text: String?, encoded: String?, out: Array<Any?>) {
            val i1 = stateB + 117
            stateA = i1 % 128
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            // bytes and chars are non-null only when encoded or text is. The mode that reads them
            // dereferences them with !!, so the caller must supply the input that the active flag
            // selects.
            val bytes = encoded?.toByteArray(charset(""))
            val chars = text?.toCharArray()
            val cursor = CipherState()
            // nameTable is mapped into a new array through a reflected one-argument helper, so the
            // stored table stays unchanged between calls.
            var table = nameTable
            if (table != null) {
                val i2 = stateA + 117
                var i3 = i2 % 128
                stateB = i3
                val size: Int
                val decoded: CharArray
                var index: Int
                if (i2 % 2 == 0) {
                    size = table.size
                    decoded = CharArray(size)
                    index = 1
                } else {
                    size = table.size
                    decoded = CharArray(size)
                    index = 0
                }
                i3 += 49
                stateA = i3 % 128
                val i5 = i3 % 2
                while (index < size) {
                    val current = table[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(current.code)
                        val cache = ReflectionCache.values
                        var method = cache[1036329534]
                        if (method == null) {
                            val i6 = 469 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val clazz = ReflectionCache.loadClass(i6,
                                (19882 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                                31 - (android.os.Process.myTid() shr 22)) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(b.toInt(), b1.toInt(), (b1 - 1).toByte(), nameOut)
                            method = clazz.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[1036329534] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = charValue
                    index++
                }
                table = decoded
            }
            // intValue is computed once per call from shiftKey and is then subtracted from every
            // output character in whichever mode runs.
            val shift = shiftKey
            val intValue = try {
                val args = arrayOf<Any?>(shift)
                val cache = ReflectionCache.values
                var method = cache[478997819]
                if (method == null) {
                    method = (ReflectionCache.loadClass(Color.blue(0) + 33,
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 54) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType)
                    cache[478997819] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The output length equals the byte count. Position i reads the byte at length minus
            // one minus i, so input is consumed back to front: with three bytes, outputs 0, 1 and
            // 2 read bytes 2, 1 and 0. That byte plus offset indexes the table.
            if (flagFirst) {
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var remaining = cursor.length
                    if (index >= remaining) {
                        out[0] = String(result)
                        return
                    }
                    val i2 = stateB + 93
                    stateA = i2 % 128
                    val i3 = i2 % 2
                    remaining--
                    result[index] = table!![bytes[remaining - index] + offset] - intValue
                    // The helper receives cursor twice and must increase cursor.index; the loop
                    // ends only when the index reaches cursor.length.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.values
                        var method = cache[728939344]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(200 - View.MeasureSpec.getMode(0),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                44 - (KeyEvent.getMaxKeyCode() shr 16)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            cache[728939344] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Same back-to-front walk over the text characters, except that offset is subtracted
            // from each character code before it indexes the table.
            if (flagSecond) {
                cursor.length = chars!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var remaining = cursor.length
                    if (index >= remaining) {
                        out[0] = String(result)
                        return
                    }
                    remaining--
                    result[index] = table!![chars[remaining - index].code - offset] - intValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.values
                        var method = cache[728939344]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(200 - TextUtils.getOffsetBefore("", 0),
                                (48 - AndroidCharacter.getMirror('0').code).toChar(),
                                TextUtils.getCapsMode("", 0, 0) + 44) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            cache[728939344] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Fallback mode over the integer codes. It also reads back to front, subtracting
            // offset before indexing the table.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                var index = cursor.index
                var remaining = cursor.length
                if (index >= remaining) {
                    out[0] = String(result)
                    return
                }
                val i2 = stateA + 35
                stateB = i2 % 128
                if (i2 % 2 == 0) {
                    result[index] = (table!![codes[remaining / 0 * index] * offset].code * intValue).toChar()
                    index = index shr 0
                } else {
                    // For example, with codes [5, 6] and offset 2, output 0 reads codes[1] and so
                    // table[4], then output 1 reads codes[0] and so table[3]; intValue is
                    // subtracted from each.
                    remaining--
                    result[index] = table!![codes[remaining - index] - offset] - intValue
                    index++
                }
                // The index is written back into the cursor because the loop rereads cursor.index
                // at the top of each pass.
                cursor.index = index
            }
        }

        /**
         * Dispatches on the runtime subtype: videos, document photos and shot sets each go to
         * their own builder. Null becomes JsonNull. The type argument is not consulted.
         */
        private fun serializeMedia(media: OzAbstractMedia?, type: Type?, context: JsonSerializationContext?): JsonElement {
            val i = counterB + 83
            counterA = i % 128
            val i1 = i % 2
            if (i1 == 0) {
                val isVideo = media is OzAbstractMedia.OzVideo
                val i3 = 58 / 0
                if (isVideo) {
                    return serializeVideo(context, media as OzAbstractMedia.OzVideo)
                }
            } else if (media is OzAbstractMedia.OzVideo) {
                return serializeVideo(context, media)
            }
            val element: JsonElement
            if (media is OzAbstractMedia.OzDocumentPhoto) {
                element = serializeDocumentPhoto(context, media)
                val i3 = counterA + 47
                counterB = i3 % 128
                val i4 = i3 % 2
            } else if (media is OzAbstractMedia.OzShotSet) {
                element = serializeShotSet(context, media)
            } else {
                // A non-null media that matches none of the checked subtypes throws
                // NoWhenBranchMatchedException, so a new subtype needs its own branch here.
                if (media != null) {
                    throw NoWhenBranchMatchedException()
                }
                element = JsonNull.INSTANCE
            }
            return element
        }

        /**
         * Builds a JsonObject whose first entry is a decoded marker pair. It then adds the tag,
         * archive path, additional tags, hash and metadata, each serialised through the context.
         */
        private fun serializeShotSet(context: JsonSerializationContext?, set: OzAbstractMedia.OzShotSet): JsonElement {
            val json = JsonObject()
            val out = arrayOfNulls<Any>(1)
            // The marker key is decoded with reversal on and its value with reversal off; both
            // strings are interned.
            decodeText("", intArrayOf(), true, out)
            val s = (out[0] as String).intern()
            val out1 = arrayOfNulls<Any>(1)
            decodeText("", intArrayOf(), false, out1)
            json.addProperty(s, (out1[0] as String).intern())
            // The offset passed to decodeName is 127 adjusted by the platform call's result; the
            // property names here depend on that offset.
            val i = KeyEvent.getDeadChar(0, 0) + 127
            val out2 = arrayOfNulls<Any>(1)
            var element: JsonElement? = null
            decodeName(null, i, null, "", out2)
            val s1 = (out2[0] as String).intern()
            val element1: JsonElement?
            if (context != null) {
                val i1 = counterA + 69
                counterB = i1 % 128
                if (i1 % 2 != 0) {
                    element1 = context.serialize(set.tag)
                    val i2 = 99 / 0
                } else {
                    element1 = context.serialize(set.tag)
                }
            } else {
                element1 = null
            }
            json.add(s1, element1)
            val i1 = View.resolveSizeAndState(0, 0, 0) + 127
            val out3 = arrayOfNulls<Any>(1)
            decodeName(null, i1, null, "", out3)
            json.add((out3[0] as String).intern(), context?.serialize(set.archivePath))
            val i2 = 127 - (android.os.Process.myTid() shr 22)
            val out4 = arrayOfNulls<Any>(1)
            decodeName(null, i2, null, "", out4)
            json.add((out4[0] as String).intern(), context?.serialize(set.additionalTags))
            val uptimeMillis = SystemClock.uptimeMillis()
            // 126 plus the sign of uptime, which gives 127 whenever uptime is positive.
            val i3 = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 126
            val out5 = arrayOfNulls<Any>(1)
            decodeName(null, i3, null, "", out5)
            val s2 = (out5[0] as String).intern()
            val element2: JsonElement?
            if (context != null) {
                val i4 = counterA + 113
                counterB = i4 % 128
                if (i4 % 2 != 0) {
                    element2 = context.serialize(set.hash)
                    val i5 = 33 / 0
                } else {
                    element2 = context.serialize(set.hash)
                }
            } else {
                element2 = null
            }
            json.add(s2, element2)
            val out6 = arrayOfNulls<Any>(1)
            decodeText("", intArrayOf(), true, out6)
            val s3 = (out6[0] as String).intern()
            // metaData is serialised only with a context; otherwise element stays null and the
            // property is written as JsonNull.
            if (context != null) {
                val i4 = counterB + 73
                counterA = i4 % 128
                if (i4 % 2 == 0) {
                    context.serialize(set.metaData)
                    throw NullPointerException()
                }
                element = context.serialize(set.metaData)
            } else {
                val i4 = counterA + 25
                counterB = i4 % 128
                val i5 = i4 % 2
            }
            json.add(s3, element)
            return json
        }

        /**
         * Same layout as the shot-set builder. The marker pair comes first, then the tag, video
         * path, best-shot path, preferred media path, additional tags, hash and metadata, in that
         * order.
         */
        private fun serializeVideo(context: JsonSerializationContext?, video: OzAbstractMedia.OzVideo): JsonElement {
            val json = JsonObject()
            val out = arrayOfNulls<Any>(1)
            decodeText("", intArrayOf(), true, out)
            val s = (out[0] as String).intern()
            val out1 = arrayOfNulls<Any>(1)
            decodeText("", intArrayOf(), false, out1)
            json.addProperty(s, (out1[0] as String).intern())
            val i = KeyEvent.normalizeMetaState(0) + 127
            val out2 = arrayOfNulls<Any>(1)
            var element: JsonElement? = null
            decodeName(null, i, null, "", out2)
            val s1 = (out2[0] as String).intern()
            val element1: JsonElement?
            if (context != null) {
                val i1 = counterA + 19
                counterB = i1 % 128
                if (i1 % 2 != 0) {
                    context.serialize(video.tag)
                    throw NullPointerException()
                }
                element1 = context.serialize(video.tag)
            } else {
                element1 = null
            }
            json.add(s1, element1)
            val out3 = arrayOfNulls<Any>(1)
            decodeText("", intArrayOf(), true, out3)
            val s2 = (out3[0] as String).intern()
            val element2: JsonElement?
            if (context != null) {
                val i1 = counterB + 67
                counterA = i1 % 128
                val i2 = i1 % 2
                element2 = context.serialize(video.videoPath)
            } else {
                element2 = null
            }
            json.add(s2, element2)
            // The offset is 127 plus the sign of complexToFloat(0), so it shifts to 126 or 128
            // only if that value is negative or positive.
            val complexToFloat = TypedValue.complexToFloat(0)
            val i1 = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 127
            val out4 = arrayOfNulls<Any>(1)
            decodeName(null, i1, null, "", out4)
            json.add((out4[0] as String).intern(), context?.serialize(video.bestShotPath))
            val out5 = arrayOfNulls<Any>(1)
            decodeText("", intArrayOf(), true, out5)
            json.add((out5[0] as String).intern(), context?.serialize(video.preferredMediaPath))
            val i2 = 127 - TextUtils.getOffsetAfter("", 0)
            val out6 = arrayOfNulls<Any>(1)
            decodeName(null, i2, null, "", out6)
            json.add((out6[0] as String).intern(), context?.serialize(video.additionalTags))
            val i3 = View.resolveSize(0, 0) + 127
            val out7 = arrayOfNulls<Any>(1)
            decodeName(null, i3, null, "", out7)
            json.add((out7[0] as String).intern(), context?.serialize(video.hash))
            val out8 = arrayOfNulls<Any>(1)
            decodeText("", intArrayOf(), true, out8)
            val s3 = (out8[0] as String).intern()
            // The counter step differs by whether a context was given, but the metadata property
            // is added either way, as JsonNull when element stays null.
            val i4: Int
            if (context != null) {
                element = context.serialize(video.metaData)
                i4 = counterB + 65
            } else {
                i4 = counterB + 73
            }
            counterA = i4 % 128
            val i5 = i4 % 2
            json.add(s3, element)
            return json
        }

        /**
         * Unlike the other builders, the marker value here comes from decodeName. The entries that
         * follow are the tag, photo path, additional tags and metadata.
         */
        private fun serializeDocumentPhoto(context: JsonSerializationContext?, photo: OzAbstractMedia.OzDocumentPhoto): JsonElement {
            val json = JsonObject()
            val out = arrayOfNulls<Any>(1)
            decodeText("", intArrayOf(), true, out)
            val s = (out[0] as String).intern()
            val i = 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val out1 = arrayOfNulls<Any>(1)
            val element: JsonElement? = null
            decodeName(null, i, null, "", out1)
            json.addProperty(s, (out1[0] as String).intern())
            val i1 = 127 - (ViewConfiguration.getEdgeSlop() shr 16)
            val out2 = arrayOfNulls<Any>(1)
            decodeName(null, i1, null, "", out2)
            json.add((out2[0] as String).intern(), context?.serialize(photo.tag))
            // Color.rgb packs an opaque alpha byte, so rgb(0, 0, 0) is -16777216 and the offset
            // works out to 127.
            val i2 = Color.rgb(0, 0, 0) + 16777343
            val out3 = arrayOfNulls<Any>(1)
            decodeName(null, i2, null, "", out3)
            val s1 = (out3[0] as String).intern()
            val element1: JsonElement?
            if (context != null) {
                val i3 = counterA + 47
                counterB = i3 % 128
                if (i3 % 2 != 0) {
                    element1 = context.serialize(photo.photoPath)
                    val i4 = 9 / 0
                } else {
                    element1 = context.serialize(photo.photoPath)
                }
            } else {
                val i3 = counterB + 47
                counterA = i3 % 128
                val i4 = i3 % 2
                element1 = null
            }
            json.add(s1, element1)
            val uptimeMillis = SystemClock.uptimeMillis()
            val i3 = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 126
            val out4 = arrayOfNulls<Any>(1)
            decodeName(null, i3, null, "", out4)
            val s2 = (out4[0] as String).intern()
            val element2: JsonElement?
            if (context != null) {
                element2 = context.serialize(photo.additionalTags)
                val i4 = counterA + 115
                counterB = i4 % 128
                val i5 = i4 % 2
            } else {
                element2 = null
            }
            json.add(s2, element2)
            val out5 = arrayOfNulls<Any>(1)
            decodeText("", intArrayOf(), true, out5)
            // With no context, element is still null here, so the metadata property becomes
            // JsonNull.
            json.add((out5[0] as String).intern(),
                if (context != null) context.serialize(photo.metaData) else element)
            return json
        }

        // Builds a method name from the key bytes; the result is stored in out[0].
        private fun decodeBytes(count: Int, seed: Int, keyIndex: Byte, out: Array<Any?>) {
            // size is count times 3 plus 1: count 0 gives one byte and count 1 gives four. The
            // first byte is seed times 2 plus 67, truncated to eight bits when stored.
            val size = count * 3 + 1
            var value = seed * 2 + 67
            val key = keyBytes
            // index is incremented before each read, so the first key byte used is at keyIndex
            // plus five; keyIndex -1 starts at byte 4.
            var index = keyIndex + 4
            val result = ByteArray(size)
            var position = -1
            val last = size - 1
            // With no key, the starting value is lowered by last. For count 0, last is 0 and the
            // value is unchanged.
            if (key == null) {
                position = -1
                value = -last + value
            }
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes the char with the same low eight bits.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value = -key!![index] + value
            }
        }

        /**
         * Assigns the key bytes and keyOffset; the companion's init block calls it before setting
         * the other fields.
         */
        internal fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 35
        }
    }
}
