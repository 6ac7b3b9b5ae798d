/*
 * Holds one capture result as nullable public fields and flattens it for export. toMap turns the
 * texts, ratios, flag, sections, entry list and settings into a key-to-value map, converting
 * sections and list entries with their own toMap or checkBackPressedMap. Map keys and toString
 * labels are rebuilt on every call by decodeWithTable or decodeMap. Both route characters through
 * static helpers found by reflection, cached in ReflectionCache.values and named by decodeBytes.
 * The companion counters guardA/guardB and slotA/slotB advance mod 128 along most paths, and their
 * parity selects some branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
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
import java.lang.reflect.Method

class CaptureResultRecord(
  @JvmField var firstText: String? = null,
  @JvmField var secondText: String? = null,
  @JvmField var thirdText: String? = null,
  @JvmField var fourthText: String? = null,
  @JvmField var ratioX: Double? = null,
  @JvmField var ratioY: Double? = null,
  @JvmField var itemA: FirstSection? = null,
  @JvmField var itemB: SecondSection? = null,
  @JvmField var itemC: ThirdSection? = null,
  @JvmField var itemD: FourthSection? = null,
  @JvmField var flag: Boolean? = null,
  @JvmField var itemE: FifthSection? = null,
  @JvmField var itemF: SixthSection? = null,
  @JvmField var itemG: SeventhSection? = null,
  @JvmField var items: List<ListEntry>? = null,
  @JvmField var settings: CaptureSettings? = null,
) {

    /**
     * Turns the nullable flag into a plain Boolean for toMap: only flag == true yields true, and a
     * null flag is not treated as set.
     */
    private fun isFlagSet(): Boolean {
        guardA = (guardB + 19) % 128
        if (flag != true) {
            val i = guardA + 85
            guardB = i % 128
            if (i % 2 != 0) return false
            throw NullPointerException()
        }
        guardA = (guardB + 41) % 128
        return true
    }

    /**
     * A null list becomes an empty list rather than null, and each entry is converted by its own
     * toMap; the result is a read-only copy, so later changes to the list do not show in it.
     */
    private fun toMapList(p0: List<ListEntry>?): List<Map<String,Any?>> {
        val list = mutableListOf<Map<String,Any?>>()
        if (p0 != null) {
            guardA = (guardB + 75) % 128
            p0.forEach { itemF ->
                list.add(itemF.toMap())
            }
            guardB = (guardA + 71) % 128
        }
        return list.toList()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            guardA = (guardB + 73) % 128
            return true
        }

        if (other !is CaptureResultRecord) {
            guardA = (guardB + 61) % 128
            return false
        }

        // Fields are compared in declaration order and the first difference returns false;
        // sections, items and settings use their own equals, and null equals only null.
        if (this.firstText != other.firstText) return false
        if (this.secondText != other.secondText) return false
        if (this.thirdText != other.thirdText) return false
        if (this.fourthText != other.fourthText) return false
        // Compared as objects, so NaN equals NaN and 0.0 differs from -0.0
        if ((this.ratioX as Any?) != (other.ratioX as Any?)) return false
        if ((this.ratioY as Any?) != (other.ratioY as Any?)) return false
        if (this.itemA != other.itemA) {
            guardB = (guardA + 67) % 128
            return false
        }
        if (this.itemB != other.itemB) return false
        if (this.itemC != other.itemC) {
            guardA = (guardB + 83) % 128
            return false
        }
        if (this.itemD != other.itemD) {
            guardB = (guardA + 99) % 128
            return false
        }
        if (this.flag != other.flag) {
            val i = guardA + 41
            guardB = i % 128
            if (i % 2 != 0) return false
            throw NullPointerException()
        }
        if (this.itemE != other.itemE) {
            guardA = (guardB + 69) % 128
            return false
        }
        if (this.itemF != other.itemF) return false
        if (this.itemG != other.itemG) {
            guardB = (guardA + 93) % 128
            return false
        }
        if (this.items != other.items) return false
        if (this.settings != other.settings) return false
        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in as 31 * result + hash, in the order equals compares them; e.g. a
        // running result of 2 and a field hash of 7 give 69.
        var result = firstText.hashCode()
        val secondHash: Int
        if (secondText == null) {
            val i = guardA + 69
            guardB = i % 128
            secondHash = if (i % 2 == 0) 1 else 0
        } else {
            secondHash = secondText.hashCode()
        }
        result = 31 * result + secondHash
        val thirdHash: Int
        if (thirdText == null) {
            guardB = (guardA + 111) % 128
            thirdHash = 0
        } else {
            thirdHash = thirdText.hashCode()
        }
        result = 31 * result + thirdHash
        val fourthHash: Int
        if (fourthText == null) {
            guardA = (guardB + 73) % 128
            fourthHash = 0
        } else {
            fourthHash = fourthText.hashCode()
        }
        result = 31 * result + fourthHash
        // Fields hashed through Kotlin's nullable hashCode extension contribute 0 when null, with
        // no separate branch.
        result = 31 * result + ratioX.hashCode()
        val ratioYHash: Int
        if (ratioY == null) {
            guardA = (guardB + 85) % 128
            ratioYHash = 0
        } else {
            ratioYHash = ratioY.hashCode()
        }
        result = 31 * result + ratioYHash
        val itemAHash: Int
        if (itemA == null) {
            guardA = (guardB + 59) % 128
            itemAHash = 0
        } else {
            itemAHash = itemA.hashCode()
        }
        result = 31 * result + itemAHash
        result = 31 * result + itemB.hashCode()
        result = 31 * result + itemC.hashCode()
        result = 31 * result + itemD.hashCode()
        result = 31 * result + flag.hashCode()
        result = 31 * result + itemE.hashCode()
        result = 31 * result + itemF.hashCode()
        val itemGHash: Int
        if (itemG == null) {
            val i = guardA + 29
            guardB = i % 128
            itemGHash = if (i % 2 == 0) 1 else 0
        } else {
            itemGHash = itemG.hashCode()
        }
        result = 31 * result + itemGHash
        result = 31 * result + items.hashCode()
        result = 31 * result + settings.hashCode()
        return result
    }
    

    /**
     * Builds sixteen entries in a fixed order, each key decoded and interned on every call.
     * pairs.toMap keeps insertion order, and a later pair replaces an earlier one with the same
     * key.
     */
    fun toMap(): Map<String, Any?> {
        val pairs = mutableListOf<Pair<String, Any?>>()
        val out0 = arrayOfNulls<Any>(1)
        decodeMap(835304748 - TextUtils.lastIndexOf("", '0', 0), Color.green(0).toChar(), "", "", "", out0)
        pairs.add((out0[0] as String).intern() to firstText)
        val out1 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out1)
        pairs.add((out1[0] as String).intern() to secondText)
        val out2 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out2)
        pairs.add((out2[0] as String).intern() to thirdText)
        val out3 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out3)
        pairs.add((out3[0] as String).intern() to fourthText)
        val out4 = arrayOfNulls<Any>(1)
        decodeMap(Color.blue(0), (54058 - ExpandableListView.getPackedPositionGroup(0L)).toChar(), "", "", "", out4)
        pairs.add((out4[0] as String).intern() to ratioX)
        val out5 = arrayOfNulls<Any>(1)
        decodeWithTable("", false, intArrayOf(), out5)
        pairs.add((out5[0] as String).intern() to ratioY)
        val out6 = arrayOfNulls<Any>(1)
        decodeMap(android.os.Process.myPid() shr 22, View.combineMeasuredStates(0, 0).toChar(), "", "", "", out6)
        // itemA and itemG are converted with checkBackPressedMap, the other sections with toMap; a
        // null section leaves a null value under its key.
        pairs.add((out6[0] as String).intern() to itemA?.checkBackPressedMap())
        val out7 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out7)
        pairs.add((out7[0] as String).intern() to itemB?.toMap())
        val out8 = arrayOfNulls<Any>(1)
        decodeWithTable("", false, intArrayOf(), out8)
        pairs.add((out8[0] as String).intern() to itemC?.toMap())
        val out9 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out9)
        val ninthKey = (out9[0] as String).intern()
        val sectionD = itemD
        val ninthValue: Map<String, Any?>?
        if (sectionD != null) {
            val i = guardA + 121
            guardB = i % 128
            ninthValue = sectionD.toMap()
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        } else {
            ninthValue = null
        }
        pairs.add(ninthKey to ninthValue)
        val out10 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out10)
        // The flag value comes from isFlagSet, so a null flag appears as false rather than null.
        pairs.add((out10[0] as String).intern() to isFlagSet())
        val out11 = arrayOfNulls<Any>(1)
        decodeWithTable("", false, intArrayOf(), out11)
        pairs.add((out11[0] as String).intern() to itemE?.toMap())
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val out12 = arrayOfNulls<Any>(1)
        decodeMap(
            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1090196517,
            (android.os.Process.myTid() shr 22).toChar(), "", "", "", out12
        )
        pairs.add((out12[0] as String).intern() to itemF?.toMap())
        val out13 = arrayOfNulls<Any>(1)
        decodeMap((ViewConfiguration.getTapTimeout() shr 16) - 1819446799, Color.green(0).toChar(), "", "", "", out13)
        val thirteenthKey = (out13[0] as String).intern()
        val sectionG = itemG
        val thirteenthValue: Map<String, Any?>?
        if (sectionG != null) {
            guardB = (guardA + 3) % 128
            thirteenthValue = sectionG.checkBackPressedMap()
        } else {
            thirteenthValue = null
        }
        pairs.add(thirteenthKey to thirteenthValue)
        val out14 = arrayOfNulls<Any>(1)
        decodeMap(
            -858992163 - (KeyEvent.getMaxKeyCode() shr 16),
            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(), "", "", "", out14
        )
        // Goes through toMapList, so a null items list appears as an empty list.
        pairs.add((out14[0] as String).intern() to toMapList(items))
        val length = PointF.length(0.0f, 0.0f)
        val maxVolume = AudioTrack.getMaxVolume()
        val out15 = arrayOfNulls<Any>(1)
        decodeMap(
            if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1,
            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(), "", "", "", out15
        )
        pairs.add((out15[0] as String).intern() to settings?.toMap())
        return pairs.toMap()
    }

    override fun toString(): String {
        val out0 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out0)
        val label0 = (out0[0] as String).intern()
        val out1 = arrayOfNulls<Any>(1)
        decodeMap(View.resolveSize(0, 0) - 684063796, Color.red(0).toChar(), "", "", "", out1)
        val label1 = (out1[0] as String).intern()
        val out2 = arrayOfNulls<Any>(1)
        decodeMap(
            -1457904991 - TextUtils.indexOf("", '0'),
            (31321 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(), "", "", "", out2
        )
        val label2 = (out2[0] as String).intern()
        val out3 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out3)
        val label3 = (out3[0] as String).intern()
        val out4 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out4)
        val label4 = (out4[0] as String).intern()
        val ratioXText = ratioX.toString()
        val out5 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out5)
        val label5 = (out5[0] as String).intern()
        val ratioYText = ratioY.toString()
        val out6 = arrayOfNulls<Any>(1)
        decodeWithTable("", false, intArrayOf(), out6)
        val label6 = (out6[0] as String).intern()
        val itemAText = itemA.toString()
        val out7 = arrayOfNulls<Any>(1)
        decodeWithTable("", false, intArrayOf(), out7)
        val label7 = (out7[0] as String).intern()
        val itemBText = itemB.toString()
        val out8 = arrayOfNulls<Any>(1)
        decodeWithTable("", true, intArrayOf(), out8)
        val label8 = (out8[0] as String).intern()
        val itemCText = itemC.toString()
        val out9 = arrayOfNulls<Any>(1)
        decodeWithTable("", false, intArrayOf(), out9)
        val label9 = (out9[0] as String).intern()
        val itemDText = itemD.toString()
        val out10 = arrayOfNulls<Any>(1)
        decodeWithTable("", false, intArrayOf(), out10)
        val label10 = (out10[0] as String).intern()
        val flagText = flag.toString()
        val out11 = arrayOfNulls<Any>(1)
        decodeWithTable("", false, intArrayOf(), out11)
        val label11 = (out11[0] as String).intern()
        val itemEText = itemE.toString()
        val out12 = arrayOfNulls<Any>(1)
        decodeMap(
            ViewConfiguration.getTapTimeout() shr 16,
            (View.MeasureSpec.makeMeasureSpec(0, 0) + 32502).toChar(), "", "", "", out12
        )
        val label12 = (out12[0] as String).intern()
        val itemFText = itemF.toString()
        val out13 = arrayOfNulls<Any>(1)
        decodeMap(TextUtils.getOffsetBefore("", 0), (ImageFormat.getBitsPerPixel(0) + 1).toChar(), "", "", "", out13)
        val label13 = (out13[0] as String).intern()
        val itemGText = itemG.toString()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val out14 = arrayOfNulls<Any>(1)
        decodeMap(
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 1916731848,
            ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar(), "", "", "", out14
        )
        val label14 = (out14[0] as String).intern()
        val itemsText = items.toString()
        val out15 = arrayOfNulls<Any>(1)
        decodeWithTable("", false, intArrayOf(), out15)
        // Interleaves sixteen decoded labels with the fields; null fields print as "null" through
        // the nullable toString or string concatenation.
        val result = label0 + firstText + label1 + secondText + label2 + thirdText + label3 + fourthText + label4 + ratioXText + label5 + ratioYText + label6 + itemAText + label7 + itemBText + label8 + itemCText + label9 + itemDText + label10 + flagText + label11 + itemEText + label12 + itemFText + label13 + itemGText + label14 + itemsText + (out15[0] as String).intern() + settings + ""
        guardB = (guardA + 53) % 128
        return result
    }


    companion object {
        // Counters advanced on most paths; their parity picks some branches
        private var guardB: Int = 1
        /**
         * Set here and not read by any shown member.
         */
        private var decodeKeyVersion: Int = 130
        private var guardA: Int = 0
        /**
         * Counters stepped mod 128 by decodeWithTable and decodeMap, separate from the guard pair
         * the instance methods step.
         */
        private var slotB: Int = 1
        /**
         * Byte deltas that decodeBytes walks to spell reflected helper names.
         */
        private var decodeKey: ByteArray? = byteArrayOf()
        private var slotA: Int = 0
        /**
         * Source table that decodeWithTable remaps through a reflected helper and then slices by
         * params.
         */
        private var encodedChars: CharArray? = charArrayOf()
        /**
         * These three are masked with the same 64-bit constant and XORed into each output char of
         * decodeMap.
         */
        private var xorChar: Char = 43526.toChar()
        private var xorLong: Long = 6839738066101246680L
        private var xorInt: Int = 1521392344


        // Builds a string from decodeKey, used as a reflective method name
        private fun decodeBytes(
            keyOffset: Byte,
            start: Int,
            length: Short,
            out: Array<Any?>,
        ) {
            // Spells 1 - length*2 bytes: the first is 120 - start, and each next subtracts
            // decodeKey entries read after index 3 - keyOffset*2. Every call site passes length 0,
            // so one byte is written and the table is not read; the bytes map to chars of the same
            // unsigned value.
            var value = 120 - start
            val size = 1 - length * 2
            var keyIndex = 3 - keyOffset * 2
            val key = decodeKey
            val result = ByteArray(size)
            var index: Int
            if (key == null) {
                value = -keyIndex + size
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                keyIndex++
                result[index] = value.toByte()
                if (next == size) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                val b = key!![keyIndex]
                index = next
                value = -b + value
            }
        }

        private fun decodeWithTable(
            input: String?,
            reverse: Boolean,
            params: IntArray,
            out: Array<Any?>,
        ) {
            // params must hold at least four ints (start, count, shift, rotation). The output has
            // count chars taken from the remapped table starting at start.
            slotB = (slotA + 49) % 128
            val flags: ByteArray? = if (input != null) (input as java.lang.String).getBytes("") else null
            val cursor = CipherState()
            val start = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = encodedChars
            // encodedChars is remapped into a fresh array on every call, so the table itself never
            // changes.
            if (table != null) {
                slotB = (slotA + 27) % 128
                val length = table.size
                val decoded = CharArray(length)
                for (i in 0 until length) {
                    slotA = (slotB + 17) % 128
                    val c = table[i]
                    val charValue: Char
                    try {
                        val values = ReflectionCache.values
                        var method = values[183929420]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                1048 - TextUtils.getOffsetBefore("", 0),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 60,
                                (7348 - MotionEvent.axisFromString("")).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0xa, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            values.put(183929420, method)
                        }
                        charValue = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = charValue
                }
                table = decoded
            }
            var chars = CharArray(count)
            // start + count must lie within the table, or arraycopy throws.
            System.arraycopy(table, start, chars, 0, count)
            if (flags != null) {
                val decoded = CharArray(count)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val i = cursor.index
                    if (i >= count) {
                        chars = decoded
                        break
                    }
                    slotB = (slotA + 109) % 128
                    if (flags[i].toInt() == 1) {
                        val c = chars[i]
                        val charValue: Char
                        try {
                            val values = ReflectionCache.values
                            var method = values[-1886657437]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 964,
                                    43 - Color.alpha(0),
                                    View.MeasureSpec.getSize(0).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(0, 0xb, 0, name)
                                method = type.getMethod(
                                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                values.put(-1886657437, method)
                            }
                            charValue = (method as Method).invoke(null, c.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = charValue
                    } else {
                        val c = chars[i]
                        val charValue: Char
                        try {
                            val values = ReflectionCache.values
                            var method = values[1583391445]
                            if (method == null) {
                                val first = 2970 - ExpandableListView.getPackedPositionGroup(0L)
                                val second = Gravity.getAbsoluteGravity(0, 0) + 43
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val type = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(0, 0xc, 0, name)
                                method = type.getMethod(
                                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                values.put(1583391445, method)
                            }
                            charValue = (method as Method).invoke(null, c.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = charValue
                    }
                    // Nothing else in this loop increments cursor.index; the helper below, given
                    // cursor twice, is what advances it.
                    previous = decoded[cursor.index]
                    try {
                        val values = ReflectionCache.values
                        var method = values[-1833498568]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            method = (ReflectionCache.loadClass(
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 140,
                                34 - TextUtils.indexOf("", "", 0),
                                (android.os.Process.myPid() shr 22).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            values.put(-1833498568, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation: "abcde" with rotation 2 becomes "cdeab". A rotation above
            // count makes split negative and arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal follows the rotation, so "cdeab" becomes "baedc"; unlike the flag loop,
            // this loop advances its own cursor.
            if (reverse) {
                val reversed = CharArray(count)
                cursor.index = 0
                slotB = (slotA + 23) % 128
                while (true) {
                    var i = cursor.index
                    if (i >= count) {
                        chars = reversed
                        break
                    }
                    reversed[i] = chars[count - i - 1]
                    i++
                    cursor.index = i
                }
            }
            // Subtracts shift from every char code, after rotation and reversal; e.g. 'd' (100)
            // with shift 3 becomes 'a' (97).
            if (shift > 0) {
                var i = 0
                while (true) {
                    cursor.index = i
                    i = cursor.index
                    if (i >= count) {
                        break
                    }
                    chars[i] = (chars[i].code - params[2]).toChar()
                    i++
                }
            }
            out[0] = String(chars)
        }

        private fun decodeMap(
            offset: Int,
            seed: Char,
            keyText: String?,
            input: String?,
            stateText: String?,
            out: Array<Any?>,
        ) {
            // Runs the same keystream as CaptureRepositoryFactory.decode, with stateText as the
            // rolling key and keyText as the working table. stateText, keyText and input are all
            // dereferenced with !!, so none may be null.
            val stateChars: CharArray?
            if (stateText != null) {
                stateChars = stateText.toCharArray()
                slotA = (slotB + 43) % 128
            } else {
                stateChars = null
            }
            val inputChars: CharArray? = input?.toCharArray()
            val keyChars: CharArray?
            if (keyText != null) {
                val i = slotB + 45
                slotA = i % 128
                keyChars = keyText.toCharArray()
                if (i % 2 != 0) {
                    // This path always fails with a division by zero
                    throw ArithmeticException("/ by zero")
                }
            } else {
                keyChars = null
            }
            val state = CipherState()
            val length = stateChars!!.size
            val mixed = CharArray(length)
            val keyLength = keyChars!!.size
            val working = CharArray(keyLength)
            System.arraycopy(stateChars, 0, mixed, 0, length)
            System.arraycopy(keyChars, 0, working, 0, keyLength)
            // The seed changes key char 0 and the offset changes table char 2 before the loop, so
            // stateText needs at least four chars (index % 4) and keyText at least three.
            mixed[0] = (mixed[0].code xor seed.code).toChar()
            working[2] = (working[2].code + offset.toChar().code).toChar()
            val inputLength = inputChars!!.size
            val result = CharArray(inputLength)
            state.index = 0
            while (true) {
                if (state.index >= inputLength) {
                    out[0] = String(result)
                    return
                }
                val first: Int
                val second: Int
                try {
                    val values = ReflectionCache.values
                    // Uses the same ReflectionCache keys as CaptureRepositoryFactory.decode, so
                    // whichever decoder runs first resolves each helper and the other reuses it.
                    var method = values[-1733323225]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1767 - ExpandableListView.getPackedPositionGroup(0L),
                            52 - TextUtils.indexOf("", "", 0),
                            KeyEvent.getDeadChar(0, 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 7, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        values.put(-1733323225, method)
                    }
                    first = (method as Method).invoke(null, state) as Int
                    var secondMethod = values[351683580]
                    if (secondMethod == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            1977 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                            36 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                            ((android.os.Process.myPid() shr 22) + 58425).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 2, 0, name)
                        secondMethod = type.getMethod(name[0] as String, Any::class.java)
                        values.put(351683580, secondMethod)
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Rethrowing the cause hands the caller the helper's own exception instead of
                    // the reflection wrapper.
                    throw e.cause ?: e
                }
                val mixedValue = mixed[state.index % 4].code * 32718
                val workingChar = working[first]
                // This helper returns nothing; it updates state, and state.value written into
                // mixed below comes from it.
                try {
                    val values = ReflectionCache.values
                    var method = values[1203819248]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1725,
                            41 - View.getDefaultSize(0, 0),
                            (ImageFormat.getBitsPerPixel(0) + 27417).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        values.put(1203819248, method)
                    }
                    (method as Method).invoke(null, state, mixedValue, workingChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixedSecond = mixed[second].code * 32718
                val workingSecond = working[first]
                val charValue: Char
                try {
                    val values = ReflectionCache.values
                    var method = values[-439014654]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.getTrimmedLength("") + 175,
                            35 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (-1 - TextUtils.indexOf("", '0')).toChar()
                        ) as Class<*>
                        method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        values.put(-439014654, method)
                    }
                    charValue = (method as Method).invoke(null, mixedSecond, workingSecond.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writes back at position second, so later chars see the changed table and key.
                working[second] = charValue
                mixed[second] = state.value
                val position = state.index
                val inputChar = inputChars[position]
                // The final toInt().toChar() keeps the low 16 bits, so the output has input's
                // length and each constant contributes only its low half-word.
                result[position] = (mixed[second].code.toLong()
                    xor inputChar.code.toLong()
                    xor (xorLong xor 0x5eeba1885aae9ad8L)
                    xor (xorInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
                    xor (xorChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
                // This loop advances its own index; it ends when every input char has a result.
                state.index = position + 1
            }
        }
    }
}
