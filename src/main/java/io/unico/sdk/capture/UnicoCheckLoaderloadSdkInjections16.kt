/*
 * Builds the map returned for a finished capture step. It copies a base map from p0, adds entries
 * whose keys come from the companion's decoders and whose values come from reflective calls on p1,
 * from p2 and from a ValueProvider, then hands the map to one of the builders on
 * UnicoCheckCameraImplprepareDocumentCamera3, chosen by the runtime class of p1. Each reflective
 * lookup goes through ReflectionCache: a class is loaded from three computed arguments, a Method
 * is found by name, and the Method is stored in ReflectionCache.values under an integer key so
 * later calls reuse it. The companion holds the static tables, flags and counters that decodeChars
 * and decodeBytes read. Its init block runs initKeys and initTables before the first decode,
 * because both decoders and buildKeyName read what those two set. replaceKey renames one entry
 * before most of the builder calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.util.LinkedHashMap

import kotlin.NoWhenBranchMatchedException

/**
 * Keeps one ValueProvider, which is read only on the branch where the first reflective check on p1
 * returns true.
 */
class UnicoCheckLoaderloadSdkInjections16(private val valueProvider: ValueProvider) {

    /**
     * The result comes from three stages: collect entries into a copy of p0's base map, test p1
     * against a series of loaded classes in a fixed order, then pass the collected map with p3 and
     * p5 to the builder for the first class that matches. The order of the isInstance and INSTANCE
     * checks matters, since no later test runs once an earlier one matches. Any exception from a
     * reflective target is rethrown unwrapped, and a p1 that matches no tested class ends in
     * NoWhenBranchMatchedException.
     */
    fun buildResultMap(
        p0: UnicoCheckLoaderloadSdkInjections12,
        p1: Any,
        p2: String,
        p3: UnicoCheckCameraImplprepareCamera1,
        p4: String?,
        p5: String
    ): Map<String, Any?> {
        // Fallback for p4: the document branch passes this when p4 is null, so that builder always
        // receives a non-null string.
        val s = ""
        // toMutableMap makes a new map, so the entries added below never change the map that p0
        // returned; the cast assumes baseMap's keys are strings.
        val mapSource: MutableMap<String, Any?> = (p0.baseMap() as Map<String, Any?>).toMutableMap()
        // The method is looked up with no parameters and invoked on p1, so p1 must be an instance
        // of the loaded class; the result is cast to Boolean and decides how many entries are
        // added next.
        val flagged: Boolean = try {
            val values = ReflectionCache.values
            var o: Any? = values.get(671400228)
            if (o == null) {
                o = (ReflectionCache.loadClass(
                    Gravity.getAbsoluteGravity(0, 0) + 61,
                    (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                    407 - TextUtils.lastIndexOf("", '0')
                ) as Class<*>).getMethod("AcessoBioListener")
                values.put(671400228, o)
            }
            (o as Method).invoke(p1) as Boolean
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the called method in
            // InvocationTargetException; rethrowing the cause lets callers see the original
            // exception, while errors raised by the lookup itself have no cause and are rethrown
            // unchanged.
            throw e.cause ?: e
        }
        // When flagged, two entries are added, p2 and the provider's value, each under its own
        // decoded key; otherwise only p2 is added, under a key from decodeBytes. Since put
        // replaces, any base-map entry with the same key is overwritten.
        if (flagged) {
            val i = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 10
            val b = ((ViewConfiguration.getScrollBarSize() shr 8) + 82).toByte()
            val os = arrayOfNulls<Any>(1)
            // Both decoders return their string through the one-slot array passed last rather than
            // as a return value, so os[0] is read only after the call.
            decodeChars(i, "", b, os)
            // intern makes the decoded key the same String instance as any equal interned string,
            // so repeated calls insert identical key objects.
            mapSource.put((os[0] as String).intern(), p2)
            val i1 = 127 - TextUtils.indexOf("", "")
            val os1 = arrayOfNulls<Any>(1)
            decodeBytes(i1, null, null, "", os1)
            mapSource.put((os1[0] as String).intern(), valueProvider.provideValue())
        } else {
            val i = 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val os = arrayOfNulls<Any>(1)
            decodeBytes(i, null, null, "", os)
            mapSource.put((os[0] as String).intern(), p2)
        }
        // This key receives the Int result of a second reflective call on p1; it is added on every
        // path, whatever the flag was.
        val i = View.MeasureSpec.getSize(0) + 127
        val os = arrayOfNulls<Any>(1)
        decodeBytes(i, null, null, "", os)
        val s1 = (os[0] as String).intern()
        // Same lookup-and-cache pattern as above, with its own cache key, a different method name
        // and an Int result; a ClassCastException follows if the target returns anything not boxed
        // as Int.
        val intValue: Int = try {
            val values = ReflectionCache.values
            var o: Any? = values.get(433576420)
            if (o == null) {
                o = (ReflectionCache.loadClass(
                    61 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    Color.red(0).toChar(),
                    TextUtils.getTrimmedLength("") + 408
                ) as Class<*>).getMethod("onSystemClosedCameraTimeoutSession")
                values.put(433576420, o)
            }
            (o as Method).invoke(p1) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        mapSource.put(s1, intValue)
        val length: Float = PointF.length(0.0f, 0.0f)
        val map1: Map<String, Any?>
        // First case of the dispatch: p1 matches if it is an instance of one loaded class, or if
        // it equals the object stored in another loaded class's static INSTANCE field, which is
        // how a Kotlin object singleton is reached through Java reflection. get(null) reads a
        // static field, so the null receiver is required.
        val matchesFirst: Boolean = if ((ReflectionCache.loadClass(
                73 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                (TextUtils.indexOf("", "", 0) + 34272).toChar(),
                Color.argb(0, 0, 0, 0) + 1033
            ) as Class<*>).isInstance(p1)
        ) {
            true
        } else {
            p1 == (ReflectionCache.loadClass(
                Drawable.resolveOpacity(0, 0) + 94,
                (KeyEvent.getModifierMetaStateMask().toByte() + 264).toChar(),
                TextUtils.indexOf("", '0') + 853
            ) as Class<*>).getField("INSTANCE").get(null)
        }
        // The remaining cases are tried in order: camera result, document result, camera-impl
        // result, then the default document result.
        if (!matchesFirst) {
            val z: Boolean
            if ((ReflectionCache.loadClass(
                    (Process.myTid() shr 22) + 88,
                    ((ViewConfiguration.getJumpTapTimeout() shr 16) + 60800).toChar(),
                    1105 - TextUtils.lastIndexOf("", '0', 0, 0)
                ) as Class<*>).isInstance(p1)
            ) {
                // counterC and counterD are touched only by these modulo-128 updates and by the
                // parity test in the camera-impl branch; they never change the contents of the
                // map.
                val i1 = counterD + 27
                counterC = i1 % 128
                z = true
            } else {
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val elapsedCpuTime = Process.getElapsedCpuTime()
                // As in the first case, an object singleton is matched by equality with its
                // INSTANCE field rather than by isInstance.
                z = p1 == (ReflectionCache.loadClass(
                    88 - zoomControlsTimeout.compareTo(0L),
                    (1 - elapsedCpuTime.compareTo(0L)).toChar(),
                    946 - KeyEvent.normalizeMetaState(0)
                ) as Class<*>).getField("INSTANCE").get(null)
            }
            if (z) {
                val i1 = counterD + 1
                counterC = i1 % 128
                // replaceKey works on a copy, so mapSource keeps its original key for the branches
                // that pass it unrenamed.
                map1 = UnicoCheckCameraImplprepareDocumentCamera3.buildCameraResult(
                    p3,
                    replaceKey(mapSource),
                    p5
                )
            } else {
                // Document case: p3 is cast to the document camera type, so a p3 of another type
                // ends in ClassCastException before any builder runs.
                if ((ReflectionCache.loadClass(
                        112 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (Color.green(0) + 57513).toChar(),
                        740 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    ) as Class<*>).isInstance(p1)
                ) {
                    val camera = p3 as UnicoCheckCameraImplprepareDocumentCamera1
                    // Cache key -923214284 is shared with the camera-impl branch, which looks up
                    // the same method name; whichever branch runs first stores the Method, and the
                    // other reuses it.
                    val flag: Boolean = try {
                        val values = ReflectionCache.values
                        var o1: Any? = values.get(-923214284)
                        if (o1 == null) {
                            o1 = (ReflectionCache.loadClass(
                                60 - TextUtils.lastIndexOf("", '0'),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                408 - TextUtils.indexOf("", "")
                            ) as Class<*>).getMethod("onSystemChangedTypeCameraTimeoutFaceInference")
                            values.put(-923214284, o1)
                        }
                        (o1 as Method).invoke(p1) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // This branch returns directly instead of assigning map1. The flag selects the
                    // flagged builder, which takes no p4; the plain builder gets p4, or s when p4
                    // is null.
                    return if (flag) UnicoCheckCameraImplprepareDocumentCamera3.buildFlaggedDocumentResult(
                        camera,
                        replaceKey(mapSource),
                        p5
                    ) else UnicoCheckCameraImplprepareDocumentCamera3.buildDocumentResult(
                        camera,
                        replaceKey(mapSource),
                        p5,
                        p4 ?: s
                    )
                }
                // Camera-impl case: p3 must be an UnicoCheckCameraImpl here, and the same boolean
                // method as in the document case chooses between the flagged and plain builders.
                if ((ReflectionCache.loadClass(
                        View.resolveSize(0, 0) + 85,
                        (Color.green(0) + 29527).toChar(),
                        TextUtils.indexOf("", "", 0) + 553
                    ) as Class<*>).isInstance(p1)
                ) {
                    val impl = p3 as UnicoCheckCameraImpl
                    val flag: Boolean = try {
                        val values = ReflectionCache.values
                        // Shares cache key -923214284 with the document branch, so this lookup
                        // runs only if that branch has not stored the Method yet.
                        var o1: Any? = values.get(-923214284)
                        if (o1 == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            o1 = (ReflectionCache.loadClass(
                                62 - elapsedCpuTime.compareTo(0L),
                                View.resolveSizeAndState(0, 0, 0).toChar(),
                                407 - Process.getGidForName("")
                            ) as Class<*>).getMethod("onSystemChangedTypeCameraTimeoutFaceInference")
                            values.put(-923214284, o1)
                        }
                        (o1 as Method).invoke(p1) as Boolean
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val map2: Map<String, Any?>
                    if (flag) {
                        val i1 = counterC + 105
                        counterD = i1 % 128
                        if (i1 % 2 == 0) {
                            UnicoCheckCameraImplprepareDocumentCamera3.buildFlaggedCameraImplResult(
                                impl,
                                replaceKey(mapSource),
                                p5
                            )
                            throw NullPointerException()
                        }
                        map2 = UnicoCheckCameraImplprepareDocumentCamera3.buildFlaggedCameraImplResult(
                            impl,
                            replaceKey(mapSource),
                            p5
                        )
                    } else {
                        // The unflagged camera-impl path; like the flagged path, it passes the
                        // renamed copy of mapSource.
                        map2 = UnicoCheckCameraImplprepareDocumentCamera3.buildCameraImplResult(
                            impl,
                            replaceKey(mapSource),
                            p5
                        )
                    }
                    return map2
                }
                // Last case: if p1 is not an instance of this class either, no builder applies and
                // the method throws NoWhenBranchMatchedException, the exception Kotlin raises when
                // an exhaustive when finds no branch.
                val i1 = (ViewConfiguration.getJumpTapTimeout() shr 16) + 102
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                if (!(ReflectionCache.loadClass(
                        i1,
                        (19557 - packedPositionForChild.compareTo(0L)).toChar(),
                        Color.green(0) + 638
                    ) as Class<*>).isInstance(p1)
                ) {
                    throw NoWhenBranchMatchedException()
                }
                // Unlike the other builders in this part of the dispatch, this one gets mapSource
                // as it is, without replaceKey, so the entry under ResultKey.REPLACED keeps its
                // original key.
                map1 = UnicoCheckCameraImplprepareDocumentCamera3.buildDefaultDocumentResult(
                    p3 as UnicoCheckCameraImplprepareDocumentCamera1,
                    mapSource,
                    p5
                )
            }
        } else {
            // The first-case result comes from a generic dispatch. It takes p3, mapSource and p5
            // packed in an array in that order, plus two int selectors and the current time
            // truncated to Int, and its Any result is cast to the map type. mapSource is passed
            // without replaceKey here too.
            map1 = UnicoCheckCameraImplprepareDocumentCamera3.dispatch(
                arrayOf<Any?>(p3, mapSource, p5),
                1724977356,
                -1724977356,
                System.currentTimeMillis().toInt()
            ) as Map<String, Any?>
        }
        return map1
    }

    companion object {
        /**
         * Byte source that buildKeyName reads from position 2 * p2 + 4 onward; initKeys sets it to
         * an empty array, and decodeBytes uses its size as an argument when building one method
         * name.
         */
        @JvmStatic
        private var keyBytes: ByteArray? = null
        @JvmStatic
        private var keySeed: Int = 0

        @Deprecated("")
        @JvmField
        var startText: String

        /**
         * Second text set in init, and the first one produced by decodeChars rather than
         * decodeBytes.
         */
        @Deprecated("")
        @JvmField
        var userClosedText: String

        /**
         * Third text set in init, again from decodeBytes.
         */
        @Deprecated("")
        @JvmField
        var systemClosedText: String

        /**
         * Set from decodeChars with a byte shift that depends on the sign of the elapsed CPU time,
         * compared with zero.
         */
        @Deprecated("")
        @JvmField
        var acessoBioText: String

        /**
         * Last of the five texts assigned in init, from decodeBytes.
         */
        @Deprecated("")
        @JvmField
        var errorText: String
        /**
         * Translated on each decodeChars call through a reflective char-to-char method; the result
         * is the row width used for every table index there, computed as row * width + column.
         */
        @JvmStatic
        private var sourceChar: Char = '\u0000'
        /**
         * Lookup table for decodeBytes; each call translates it element by element into a new
         * array, so the static copy is only read. initTables sets it to an empty array.
         */
        @JvmStatic
        private var charTable: CharArray? = null


        /**
         * Turned into the offset that decodeBytes subtracts from every output char, or in one path
         * adds to it.
         */
        @JvmStatic
        private var seedValue: Int = 0
        /**
         * Read by decodeBytes only when useAltTable is false: false selects the int-array source
         * p2, and true selects the char source p1.
         */
        @JvmStatic
        private var useDefaultTable: Boolean = false
        /**
         * Table for decodeChars, translated into a new array on each call so the static copy is
         * never modified.
         */
        @JvmStatic
        private var sourceChars: CharArray? = null
        /**
         * counterA and counterB hold values below 128 whose parity picks between branches inside
         * the decoders; each update adds a constant to one counter and stores the result modulo
         * 128 in the other.
         */
        @JvmStatic
        private var counterA: Int = 0
        @JvmStatic
        private var counterB: Int = 0
        @JvmStatic
        private var counterC: Int = 0
        @JvmStatic
        private var counterD: Int = 0
        /**
         * Checked first in decodeBytes; when true, the source is the ISO-8859-1 bytes of p3 and
         * the other two sources are ignored. initTables sets it to true, and no other code in this
         * class writes it.
         */
        @JvmStatic
        private var useAltTable: Boolean = false

        /**
         * Runs once, when the companion is first used. initKeys and initTables must come first,
         * because buildKeyName and both decoders read keyBytes, the tables, sourceChar and
         * seedValue.
         */
        init {
            initKeys()
            // The counters start at A = 0, B = 1, C = 0 and D = 1, which gives the decoders' first
            // parity tests a fixed starting state.
            this.counterA = 0
            this.counterB = 1
            this.counterC = 0
            this.counterD = 1
            initTables()
            // Each text is decoded into a fresh one-slot array and interned; the five decode calls
            // alternate between decodeBytes and decodeChars.
            val obfuscatedStrings: Array<Any?> = arrayOfNulls<Any>(1)
            decodeBytes(
                127 - View.MeasureSpec.makeMeasureSpec(0, 0),
                null,
                null,
                "",
                obfuscatedStrings
            )
            startText = (obfuscatedStrings[0] as String).intern()
            val i1 = TextUtils.indexOf("", '0', 0, 0) + 6
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val params: Array<Any?> = arrayOfNulls<Any>(1)
            decodeChars(
                i1,
                "",
                (21 - packedPositionForGroup.compareTo(0L)).toByte(),
                params
            )
            userClosedText = (params[0] as String).intern()
            val params1: Array<Any?> = arrayOfNulls<Any>(1)
            decodeBytes(
                126 - TextUtils.indexOf("", '0', 0, 0),
                null,
                null,
                "",
                params1
            )
            systemClosedText = (params1[0] as String).intern()
            val i3 = 10 - KeyEvent.keyCodeFromString("")
            val elapsedCpuTime = Process.getElapsedCpuTime()
            val params2: Array<Any?> = arrayOfNulls<Any>(1)
            decodeChars(
                i3,
                "",
                (elapsedCpuTime.compareTo(0L) + 81).toByte(),
                params2
            )
            acessoBioText = (params2[0] as String).intern()
            val params3: Array<Any?> = arrayOfNulls<Any>(1)
            decodeBytes(
                View.MeasureSpec.getMode(0) + 127,
                null,
                null,
                "",
                params3
            )
            this.errorText = (params3[0] as String).intern()
            // Final counter update; it leaves counterD at (counterC + 113) % 128, which is 113
            // because counterC is still 0 at this point.
            val i5 = this.counterC + 113
            this.counterD = i5 % 128
        }

        // Digraph decoding over the character table, followed by an XOR mask.
        @JvmStatic
        private fun decodeChars(
            p0: Int,
            p1: String?,
            p2: Byte,
            p3: Array<Any?>
        ) {
            // str stays null when p1 is null, and every later read of str uses !!, so p1 must be
            // non-null whenever p0 is odd or greater than 1.
            val str: CharArray?
            if (p1 != null) {
                val i1 = counterB + 91
                counterA = i1 % 128
                if (i1 % 2 != 0) {
                    p1.toCharArray()
                    throw NullPointerException()
                }
                str = p1.toCharArray()
            } else {
                str = null
            }
            // One CipherState carries the position, the two chars of the current pair and their
            // rows and columns between this loop and the reflective helpers, which receive it
            // several times in one argument list.
            val geo: CipherState = CipherState()
            val sourceTable: CharArray? = sourceChars
            var table: CharArray? = sourceTable
            // The table is rebuilt by passing each char code through the same cached method used
            // for sourceChar below.
            if (sourceTable != null) {
                val length: Int = sourceTable.size
                val decodedTable = CharArray(length)
                var index = 0
                while (index < length) {
                    val i2 = counterB + 63
                    counterA = i2 % 128
                    if (i2 % 2 == 0) {
                        val currentChar: Char = try {
                            val os1 = arrayOf<Any?>(sourceTable[index].code)
                            val values = ReflectionCache.values
                            var o1: Any? = values.get(461659303)
                            if (o1 == null) {
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val cls = ReflectionCache.loadClass(
                                    elapsedCpuTime.compareTo(0L) + 2010,
                                    42 - KeyEvent.getModifierMetaStateMask().toByte(),
                                    TextUtils.indexOf("", "", 0).toChar()
                                ) as Class<*>
                                val b1: Byte = 0
                                val os2 = arrayOfNulls<Any>(1)
                                // buildKeyName runs only on the first lookup; after that the
                                // cached Method is used and no name is built.
                                buildKeyName(b1.toShort(), (b1.toInt() or 0xf).toByte(), b1, os2)
                                o1 = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                                values.put(461659303, o1)
                            }
                            (o1 as Method).invoke(null, *os1) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedTable[index] = currentChar
                        index++
                        continue
                    }
                    val currentChar: Char = try {
                        val os1 = arrayOf<Any?>(sourceTable[index].code)
                        val values = ReflectionCache.values
                        var o1: Any? = values.get(461659303)
                        if (o1 == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2011,
                                Drawable.resolveOpacity(0, 0) + 43,
                                View.MeasureSpec.getSize(0).toChar()
                            ) as Class<*>
                            val b1: Byte = 0
                            val os2 = arrayOfNulls<Any>(1)
                            buildKeyName(b1.toShort(), (b1.toInt() or 0xf).toByte(), b1, os2)
                            o1 = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                            values.put(461659303, o1)
                        }
                        (o1 as Method).invoke(null, *os1) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[index] = currentChar
                    index += 0
                }
                table = decodedTable
            }
            // charValue acts as the number of columns: a char at row r and column c sits at table
            // index r * charValue + c.
            val c: Char = sourceChar
            val charValue: Char = try {
                val os1 = arrayOf<Any?>(c.code)
                val values = ReflectionCache.values
                var o1: Any? = values.get(461659303)
                if (o1 == null) {
                    val cls = ReflectionCache.loadClass(
                        2011 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        42 - TextUtils.indexOf("", '0', 0),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                    ) as Class<*>
                    val b1: Byte = 0
                    val os2 = arrayOfNulls<Any>(1)
                    buildKeyName(b1.toShort(), (b1.toInt() or 0xf).toByte(), b1, os2)
                    o1 = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                    values.put(461659303, o1)
                }
                (o1 as Method).invoke(null, *os1) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The output has exactly p0 chars. For odd p0, the last char is decoded alone by
            // subtracting p2, and the pair loop covers only the even prefix; for example, p0 = 5
            // handles the pairs at 0 and 2, then index 4 on its own.
            val charBytes = CharArray(p0)
            val length: Int
            if (p0 % 2 == 0) {
                length = p0
            } else {
                length = p0 - 1
                charBytes[length] = (str!![length].code - p2).toChar()
            }
            // The pair loop starts at position 0 and steps by 2 until it reaches the even length;
            // the counter update only moves counterA.
            if (length > 1) {
                val i2 = counterB + 111
                counterA = i2 % 128
                geo.position = 0
                while (true) {
                    val pos: Int = geo.position
                    if (pos >= length) {
                        break
                    }
                    val first: Char = str!![pos]
                    geo.firstChar = first
                    val second: Char = str[pos + 1]
                    geo.secondChar = second
                    // A pair of two equal chars is not looked up in the table; both chars are just
                    // shifted down by p2.
                    if (first == second) {
                        charBytes[pos] = (first.code - p2).toChar()
                        charBytes[pos + 1] = (second.code - p2).toChar()
                    } else {
                        // The helper receives geo and the width and returns the column of the
                        // first char; the row and column fields read next are the values geo holds
                        // after this call.
                        val column: Int = try {
                            val os1 = arrayOfNulls<Any>(13)
                            os1[12] = geo
                            os1[11] = charValue.code
                            os1[10] = geo
                            os1[9] = geo
                            os1[8] = charValue.code
                            os1[7] = geo
                            os1[6] = geo
                            os1[5] = charValue.code
                            os1[4] = geo
                            os1[3] = geo
                            os1[2] = charValue.code
                            os1[1] = geo
                            os1[0] = geo
                            val values = ReflectionCache.values
                            var o1: Any? = values.get(-597457912)
                            if (o1 == null) {
                                val cls = ReflectionCache.loadClass(
                                    ViewConfiguration.getJumpTapTimeout() shr 16,
                                    TextUtils.indexOf("", '0') + 32,
                                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                                ) as Class<*>
                                val types = arrayOfNulls<Class<*>>(13)
                                types[0] = Any::class.java
                                types[1] = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                types[2] = intType
                                types[3] = Any::class.java
                                types[4] = Any::class.java
                                types[5] = intType
                                types[6] = Any::class.java
                                types[7] = Any::class.java
                                types[8] = intType
                                types[9] = Any::class.java
                                types[10] = Any::class.java
                                types[11] = intType
                                types[12] = Any::class.java
                                o1 = cls.getMethod("", *types)
                                values.put(-597457912, o1)
                            }
                            (o1 as Method).invoke(null, *os1) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn: Int = geo.secondColumn
                        // Different columns on the same row: both columns move one step left with
                        // wrap-around, since adding width - 1 modulo width is a left shift. With a
                        // width of 5, columns 0 and 3 become 4 and 2.
                        if (column != secondColumn) {
                            val firstRow: Int = geo.firstRow
                            val secondRow: Int = geo.secondRow
                            if (firstRow == secondRow) {
                                val shiftedFirst = (geo.firstColumn + charValue.code - 1) % charValue.code
                                geo.firstColumn = shiftedFirst
                                val shiftedSecond = (secondColumn + charValue.code - 1) % charValue.code
                                geo.secondColumn = shiftedSecond
                                val target: Int = geo.position
                                charBytes[target] = table!![firstRow * charValue.code + shiftedFirst]
                                charBytes[target + 1] = table[secondRow * charValue.code + shiftedSecond]
                            } else {
                                val secondIndex = secondRow * charValue.code + geo.firstColumn
                                val target: Int = geo.position
                                charBytes[target] = table!![firstRow * charValue.code + secondColumn]
                                charBytes[target + 1] = table[secondIndex]
                            }
                        } else {
                            // Same column: a second helper gives the first char's table index,
                            // while the second char's index is computed here from geo's row and
                            // column.
                            val i5 = counterA + 7
                            counterB = i5 % 128
                            val firstIndex: Int = try {
                                val os1 = arrayOfNulls<Any>(11)
                                os1[10] = geo
                                os1[9] = charValue.code
                                os1[8] = geo
                                os1[7] = charValue.code
                                os1[6] = charValue.code
                                os1[5] = geo
                                os1[4] = geo
                                os1[3] = charValue.code
                                os1[2] = charValue.code
                                os1[1] = geo
                                os1[0] = geo
                                val values = ReflectionCache.values
                                var o1: Any? = values.get(-1904893869)
                                if (o1 == null) {
                                    val cls = ReflectionCache.loadClass(
                                        TextUtils.indexOf("", '0', 0) + 176,
                                        Color.red(0) + 36,
                                        Color.argb(0, 0, 0, 0).toChar()
                                    ) as Class<*>
                                    val types = arrayOfNulls<Class<*>>(11)
                                    types[0] = Any::class.java
                                    types[1] = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    types[2] = intType
                                    types[3] = intType
                                    types[4] = Any::class.java
                                    types[5] = Any::class.java
                                    types[6] = intType
                                    types[7] = intType
                                    types[8] = Any::class.java
                                    types[9] = intType
                                    types[10] = Any::class.java
                                    o1 = cls.getMethod("", *types)
                                    values.put(-1904893869, o1)
                                }
                                (o1 as Method).invoke(null, *os1) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = geo.secondRow * charValue.code + geo.secondColumn
                            val target: Int = geo.position
                            charBytes[target] = table!![firstIndex]
                            charBytes[target + 1] = table[secondIndex]
                        }
                    }
                    // Advances to the next pair; the odd tail char, if there is one, was already
                    // written before the loop.
                    geo.position += 2
                }
            }
            // The mask is applied to all p0 chars, including the single tail char, and is the last
            // step before the string is built.
            for (i2 in 0 until p0) {
                charBytes[i2] = (charBytes[i2].code xor 0x359a).toChar()
            }
            p3[0] = String(charBytes)
        }

        // Table lookup decoding; the source is the byte form of p3, the int array p2 or the chars of p1.
        @JvmStatic
        private fun decodeBytes(
            p0: Int,
            p1: String?,
            p2: IntArray?,
            p3: String?,
            p4: Array<Any?>
        ) {
            // ISO-8859-1 maps each char up to U+00FF to one byte, so bArr has one byte per char of
            // p3. Bytes are signed, so chars from U+0080 upward give negative values.
            val bArr: ByteArray?
            val i1 = counterB + 73
            counterA = i1 % 128
            if (i1 % 2 != 0) {
                val i2 = 9 / 0
                bArr = p3?.toByteArray(Charsets.ISO_8859_1)
            } else {
                bArr = p3?.toByteArray(Charsets.ISO_8859_1)
            }
            // As in decodeChars, str is null for a null p1 and is later read with !!, so the p1
            // path needs a non-null p1.
            val str: CharArray?
            if (p1 != null) {
                val i2 = counterB + 29
                counterA = i2 % 128
                if (i2 % 2 != 0) {
                    p1.toCharArray()
                    throw NullPointerException()
                }
                str = p1.toCharArray()
            } else {
                str = null
            }
            // state holds index and length. In the byte path and the char path the loop never
            // advances state.index itself, so it ends only through changes made by the helper that
            // is called with state.
            val state: UnicoSecuritySDKsecurityGetDeviceCase2 = UnicoSecuritySDKsecurityGetDeviceCase2()
            // A translation like the one in decodeChars, but through a different cached method
            // whose name buildKeyName builds from keyBytes' size: p1 is that size and p2 is four
            // less. With the empty keyBytes set by initKeys, the size is 0.
            val sourceTable: CharArray? = charTable
            var table: CharArray? = sourceTable
            if (sourceTable != null) {
                val length: Int = sourceTable.size
                val decodedTable = CharArray(length)
                var index = 0
                while (index < length) {
                    val i3 = counterB + 59
                    counterA = i3 % 128
                    if (i3 % 2 != 0) {
                        val currentChar: Char = try {
                            val os1 = arrayOf<Any?>(sourceTable[index].code)
                            val values = ReflectionCache.values
                            var o2: Any? = values.get(-1704588320)
                            if (o2 == null) {
                                val cls = ReflectionCache.loadClass(
                                    1347 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    36 - View.MeasureSpec.getMode(0),
                                    (32642 - View.resolveSizeAndState(0, 0, 0)).toChar()
                                ) as Class<*>
                                val b: Byte = keyBytes!!.size.toByte()
                                val os2 = arrayOfNulls<Any>(1)
                                buildKeyName(0.toShort(), b, (b - 4).toByte(), os2)
                                o2 = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                                values.put(-1704588320, o2)
                            }
                            (o2 as Method).invoke(null, *os1) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedTable[index] = currentChar
                        index = index ushr 0
                    } else {
                        val currentChar: Char = try {
                            val os1 = arrayOf<Any?>(sourceTable[index].code)
                            val values = ReflectionCache.values
                            var o2: Any? = values.get(-1704588320)
                            if (o2 == null) {
                                val i4 = (ViewConfiguration.getTapTimeout() shr 16) + 1347
                                val i5 = 36 - Color.alpha(0)
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val cls = ReflectionCache.loadClass(
                                    i4,
                                    i5,
                                    (32642 - packedPositionForGroup.compareTo(0L)).toChar()
                                ) as Class<*>
                                val b: Byte = keyBytes!!.size.toByte()
                                val os2 = arrayOfNulls<Any>(1)
                                buildKeyName(0.toShort(), b, (b - 4).toByte(), os2)
                                o2 = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                                values.put(-1704588320, o2)
                            }
                            (o2 as Method).invoke(null, *os1) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedTable[index] = currentChar
                        index++
                    }
                }
                table = decodedTable
            }
            // The offset is a single value per call, got by passing seedValue to a cached static
            // method, and it is applied to every char of the output.
            val seed: Int = seedValue
            val offset: Int = try {
                val os1 = arrayOf<Any?>(seed)
                val values = ReflectionCache.values
                var o2: Any? = values.get(-1023055513)
                if (o2 == null) {
                    val i2 = 2295 - (ViewConfiguration.getScrollBarSize() shr 8)
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val cls = ReflectionCache.loadClass(
                        i2,
                        43 - globalActionKeyTimeout.compareTo(0L),
                        (40273 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val os2 = arrayOfNulls<Any>(1)
                    buildKeyName(b.toShort(), b1, b1, os2)
                    o2 = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                    values.put(-1023055513, o2)
                }
                (o2 as Method).invoke(null, *os1) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // This byte path is taken whenever useAltTable is set, so the two paths in the else
            // branch run only when that flag is false.
            if (this.useAltTable) {
                val i2 = counterB + 23
                counterA = i2 % 128
                val bytes: CharArray
                val start: Int
                // The parity decides whether the loop starts at index 0 or 1; starting at 1 leaves
                // bytes[0] as the zero char.
                if (i2 % 2 == 0) {
                    state.length = bArr!!.size
                    bytes = CharArray(bArr.size)
                    start = 0
                } else {
                    state.length = bArr!!.size
                    bytes = CharArray(bArr.size)
                    start = 1
                }
                state.index = start
                while (true) {
                    val pos: Int = state.index
                    val size: Int = state.length
                    if (pos >= size) {
                        p4[0] = String(bytes)
                        return
                    }
                    val i4 = counterB + 7
                    counterA = i4 % 128
                    if (i4 % 2 != 0) {
                        bytes[pos] = (table!![bArr[(size ushr 0) ushr pos] % p0].code - offset).toChar()
                        try {
                            val os1 = arrayOf<Any?>(state, state)
                            val values = ReflectionCache.values
                            var o2: Any? = values.get(1172771494)
                            if (o2 == null) {
                                o2 = (ReflectionCache.loadClass(
                                    TextUtils.lastIndexOf("", '0', 0) + 3177,
                                    52 - ExpandableListView.getPackedPositionGroup(0L),
                                    (-1 - TextUtils.indexOf("", '0')).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                values.put(1172771494, o2)
                            }
                            (o2 as Method).invoke(null, *os1)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Reads bArr from the end, so the output is reversed: with 3 bytes,
                        // position 0 takes bArr[2] and position 2 takes bArr[0]. Each byte plus p0
                        // indexes the table, and the offset is subtracted.
                        val last = size - 1
                        bytes[pos] = (table!![bArr[last - pos] + p0].code - offset).toChar()
                        try {
                            val os1 = arrayOf<Any?>(state, state)
                            val values = ReflectionCache.values
                            var o2: Any? = values.get(1172771494)
                            if (o2 == null) {
                                o2 = (ReflectionCache.loadClass(
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 3176,
                                    View.resolveSizeAndState(0, 0, 0) + 52,
                                    Color.alpha(0).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                values.put(1172771494, o2)
                            }
                            (o2 as Method).invoke(null, *os1)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            } else {
                // With useDefaultTable false, the int array p2 is the source; otherwise the chars
                // of p1 are.
                if (!this.useDefaultTable) {
                    state.length = p2!!.size
                    val bytes = CharArray(p2.size)
                    var i2 = 0
                    while (true) {
                        // The loop counter makes a round trip through state, so state.index always
                        // equals the position being filled.
                        state.index = i2
                        i2 = state.index
                        var size: Int = state.length
                        if (i2 >= size) {
                            val result = String(bytes)
                            val i3 = counterA + 5
                            counterB = i3 % 128
                            p4[0] = result
                            return
                        }
                        val i4 = counterB + 103
                        counterA = i4 % 128
                        if (i4 % 2 != 0) {
                            bytes[i2] = (table!![p2[(size shr 1) ushr i2] shr p0].code + offset).toChar()
                            i2 *= 1
                            continue
                        }
                        // size is re-read from state.length on each pass, so decrementing it here
                        // gives size - 1 - i2 and reads p2 in reverse. Each value minus p0 indexes
                        // the table, and the offset is subtracted.
                        size--
                        bytes[i2] = (table!![p2[size - i2] - p0].code - offset).toChar()
                        i2++
                    }
                }
                // The char path also fills the output in the reverse order of str, using each char
                // code minus p0 as the table index.
                state.length = str!!.size
                val bytes = CharArray(str.size)
                state.index = 0
                while (true) {
                    val pos: Int = state.index
                    val size: Int = state.length
                    if (pos >= size) {
                        p4[0] = String(bytes)
                        return
                    }
                    val last = size - 1
                    bytes[pos] = (table!![str[last - pos].code - p0].code - offset).toChar()
                    try {
                        val os1 = arrayOf<Any?>(state, state)
                        val values = ReflectionCache.values
                        var o2: Any? = values.get(1172771494)
                        if (o2 == null) {
                            val i2 = 3176 - Color.red(0)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            o2 = (ReflectionCache.loadClass(
                                i2,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 52,
                                Color.red(0).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(1172771494, o2)
                        }
                        (o2 as Method).invoke(null, *os1)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        /**
         * Returns a copy of p0 in which the value stored under ResultKey.REPLACED's key name is
         * moved to a decoded key, added last in iteration order; p0 itself is not changed.
         */
        @JvmStatic
        private fun replaceKey(p0: Map<String, Any?>): Map<String, Any?> {
            // LinkedHashMap keeps the insertion order of p0, so only the renamed entry changes
            // position.
            val linkedHashMapKey: LinkedHashMap<String, Any?> = LinkedHashMap()
            linkedHashMapKey.putAll(p0)
            val resultKey: ResultKey = ResultKey.REPLACED

            // Because the entry is removed first, it is re-added at the end even when the decoded
            // key equals the old name, rather than left in place.
            linkedHashMapKey.remove(resultKey.keyName())
            val i = (ViewConfiguration.getWindowTouchSlop() shr 8) + 5
            val b = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 21).toByte()
            val os = arrayOfNulls<Any>(1)
            decodeChars(i, "", b, os)
            val str: String = (os[0] as String).intern()
            // Read from p0, not from the copy, because the copy no longer has the entry. A missing
            // key and a null value both give null here, and both are stored as an empty string.
            var value: Any? = p0.get(resultKey.keyName())
            if (value == null) {
                val i1 = counterC + 51
                this.counterD = i1 % 128
                value = ""
            }
            // put replaces any existing entry under the decoded key, so a base-map value already
            // stored there is lost.
            linkedHashMapKey.put(str, value)
            val i1 = counterC + 65
            this.counterD = i1 % 128
            return linkedHashMapKey
        }


        /**
         * Sets the byte source for buildKeyName and a seed; it must run before any decoder call,
         * which the companion init ensures by calling it first.
         */
        @JvmStatic
        private fun initKeys() {
            this.keyBytes = ByteArray(0)
            this.keySeed = 158
        }

        /**
         * Sets both decoder tables, the width char, the seed and both flags; with useAltTable set
         * to true, decodeBytes always takes the byte path over p3.
         */
        @JvmStatic
        private fun initTables() {
            this.sourceChars = CharArray(0)
            this.sourceChar = '\u8abd'
            this.charTable = CharArray(0)
            this.seedValue = 91495754
            this.useDefaultTable = true
            this.useAltTable = true
        }

        /**
         * Builds a name of 2 * p0 + 1 chars. The first byte is 115 - p1, and each following byte
         * is the previous one minus keyBytes[source], where source starts at 2 * p2 + 4 and rises
         * by one. With p0 = 1 and p2 = 0, the three bytes are v, then v - keyBytes[4], then that
         * value minus keyBytes[5]. With p0 = 0, the loop stores one byte and returns before any
         * read of keyBytes.
         */
        @JvmStatic
        private fun buildKeyName(
            p0: Short,
            p1: Byte,
            p2: Byte,
            p3: Array<Any?>
        ) {
            // Kept as an Int and cut to its low 8 bits by toByte at each store, so values outside
            // -128..127 wrap around.
            var value: Int = 115 - p1
            val keyLen: Int = p0 * 2 + 1
            val bArr: ByteArray? = keyBytes
            var source: Int = p2 * 2 + 4
            val nameSrc: ByteArray = ByteArray(keyLen)
            val last: Int = keyLen - 1
            var i2: Int = 0
            if (bArr == null) {
                value = -value + source
                source++
            }
            while (true) {
                nameSrc[i2] = value.toByte()
                if (i2 == last) {
                    // ISO-8859-1 turns each byte into the char with the same unsigned value, so
                    // the name has exactly keyLen chars.
                    p3[0] = String(nameSrc, Charsets.ISO_8859_1)
                    return
                }
                val next: Byte = bArr!![source]
                i2++
                value = -next + value
                source++
            }
        }
    }
}
