/*
 * Gson model of an analysis folder: its resolution fields, creation and update times, metadata and
 * media list, read from JSON under the @SerializedName keys. equals compares all twelve fields and
 * hashCode mixes them in the same order. toString pairs each field with a label built at call
 * time: decodeText runs a cursor backwards over the companion's byte or short table, and
 * decodeChars maps character pairs through a grid held in charTable. Both look their helper
 * methods up reflectively, by names from buildLookupName, and keep them in ReflectionCache.values.
 * The companion's tables and keys are set once in its init block and shared by every instance.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName

import io.unico.liveness.sdk.network.model.Media
import io.unico.liveness.sdk.network.model.MetaData

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Has only a no-argument constructor, so Gson builds it through that and every field keeps its
 * initialiser (null, or 0.0 for timeCreated) when its key is missing from the JSON.
 */
class Folder {
    /**
     * Every field is private and set only by its initialiser and deserialisation; outside code
     * sees just media, equals, hashCode and toString.
     */
    @SerializedName("resolution_endpoint")
    private var resolutionEndpoint: String? = null

    @SerializedName("resolution_status")
    private var resolutionStatus: String? = null

    @SerializedName("resolution_time")
    private var resolutionTime: String? = null

    @SerializedName("time_updated")
    private var timeUpdated: Double? = null

    @SerializedName("resolution_comment")
    private var resolutionComment: String? = null

    @SerializedName("resolution_suggest")
    private var resolutionSuggest: String? = null

    /**
     * Unlike the nullable timeUpdated, a missing time_created reads as 0.0 and never as null.
     */
    @SerializedName("time_created")
    private var timeCreated: Double = 0.toDouble()

    /**
     * A nullable Boolean, so a missing is_archive stays null rather than false.
     */
    @SerializedName("is_archive")
    private var isArchive: Boolean? = null

    @SerializedName("meta_data")
    private var metaData: MetaData? = null

    @SerializedName("folder_id")
    private var folderId: String? = null

    /**
     * Throws NullPointerException when the JSON had no media key or a null one, since mediaList
     * then keeps its null initialiser; read it only on folders that carried media.
     */
    val media: List<Media>
        get() {
            return this.mediaList!!
        }

    @SerializedName("media")
    private var mediaList: List<Media>? = null

    @SerializedName("resolution_state_hash")
    private var resolutionStateHash: String? = null

    /**
     * Same instance first, then type; after that fields are compared one by one and the first
     * mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Folder) return false

        // Double.compare, not ==, so NaN equals NaN and 0.0 differs from -0.0: comparing 0.0 with
        // -0.0 gives a non-zero result and false, in step with hashCode, which hashes the boxed
        // Double's bits.
        if (java.lang.Double.compare(this.timeCreated, other.timeCreated) != 0) return false
        // Boxed Double.equals follows the same NaN and signed-zero rules as compare; the if/else
        // makes null equal only to null.
        if (if (this.timeUpdated != null) !this.timeUpdated!!.equals(other.timeUpdated) else other.timeUpdated != null)
            return false
        // Each nullable field follows one pattern: when this side is null the other must be null
        // too; otherwise Kotlin's != calls equals, so MetaData's own equals decides here.
        if (if (this.metaData != null) this.metaData != other.metaData else other.metaData != null) return false
        if (if (this.folderId != null) this.folderId != other.folderId else other.folderId != null) return false
        if (if (this.resolutionTime != null) this.resolutionTime != other.resolutionTime else other.resolutionTime != null)
            return false
        if (if (this.resolutionStatus != null) this.resolutionStatus != other.resolutionStatus else other.resolutionStatus != null)
            return false
        if (if (this.resolutionEndpoint != null) this.resolutionEndpoint != other.resolutionEndpoint else other.resolutionEndpoint != null)
            return false
        if (if (this.resolutionStateHash != null) this.resolutionStateHash != other.resolutionStateHash else other.resolutionStateHash != null)
            return false
        if (if (this.resolutionComment != null) this.resolutionComment != other.resolutionComment else other.resolutionComment != null)
            return false
        if (if (this.resolutionSuggest != null) this.resolutionSuggest != other.resolutionSuggest else other.resolutionSuggest != null)
            return false
        if (if (this.isArchive != null) this.isArchive != other.isArchive else other.isArchive != null) return false
        // List equality is element by element in order, so the same media in another order makes
        // two folders unequal.
        return if (this.mediaList != null) this.mediaList == other.mediaList else other.mediaList == null
    }

    /**
     * Each step is result = 31 * result + fieldHash, with 0 for a null field, so a field's weight
     * depends on its place; e.g. a running result of 2 and a next hash of 5 give 67.
     */
    override fun hashCode(): Int {
        var result = java.lang.Double.valueOf(this.timeCreated).hashCode()
        result = 31 * result + if (this.timeUpdated != null) this.timeUpdated!!.hashCode() else 0
        result = 31 * result + if (this.metaData != null) this.metaData!!.hashCode() else 0
        result = 31 * result + if (this.folderId != null) this.folderId!!.hashCode() else 0
        result = 31 * result + if (this.resolutionTime != null) this.resolutionTime!!.hashCode() else 0
        result = 31 * result + if (this.resolutionStatus != null) this.resolutionStatus!!.hashCode() else 0
        result = 31 * result + if (this.resolutionEndpoint != null) this.resolutionEndpoint!!.hashCode() else 0
        result = 31 * result + if (this.resolutionStateHash != null) this.resolutionStateHash!!.hashCode() else 0
        result = 31 * result + if (this.resolutionComment != null) this.resolutionComment!!.hashCode() else 0
        result = 31 * result + if (this.resolutionSuggest != null) this.resolutionSuggest!!.hashCode() else 0
        result = 31 * result + if (this.isArchive != null) this.isArchive!!.hashCode() else 0
        result = 31 * result + this.mediaList!!.hashCode()
        return result
    }

    /**
     * Builds twelve labels, one per field, each by a decoder call that writes its text into a
     * one-slot array used as an out-parameter, then joins labels and values.
     */
    override fun toString(): String {
        val timeCreatedOut = arrayOfNulls<Any>(1)
        // Each argument mixes a literal with the result of a platform call; decodeText takes them
        // as start, key, index, count and delta, in that order.
        decodeText(-353486358 - Gravity.getAbsoluteGravity(0, 0), (-1 - ImageFormat.getBitsPerPixel(0)).toByte(),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 1538279278,
            -46 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), (56 - Color.blue(0)).toShort(), timeCreatedOut)
        // Both decoders set out[0] on every path that does not throw, so the cast holds; an
        // exception from a decoder leaves toString. intern makes equal labels share one String
        // instance.
        val timeCreatedLabel = (timeCreatedOut[0] as String).intern()

        val timeUpdatedOut = arrayOfNulls<Any>(1)
        // The shorter calls go through decodeChars, which takes a count, a key and the text whose
        // characters it transforms; it also returns nothing and fills the array.
        decodeChars(62 - AndroidCharacter.getMirror('0').toInt(), (63 - (android.os.Process.myTid() shr 22)).toByte(),
            "", timeUpdatedOut)
        val timeUpdatedLabel = (timeUpdatedOut[0] as String).intern()

        val metaDataOut = arrayOfNulls<Any>(1)
        decodeChars(-16777205 - Color.rgb(0, 0, 0), (78 - (ViewConfiguration.getTouchSlop() shr 8)).toByte(), "",
            metaDataOut)
        val metaDataLabel = (metaDataOut[0] as String).intern()

        val folderIdOut = arrayOfNulls<Any>(1)
        decodeChars((KeyEvent.getMaxKeyCode() shr 16) + 11,
            ((ViewConfiguration.getPressedStateDuration() shr 16) + 27).toByte(), "", folderIdOut)
        val folderIdLabel = (folderIdOut[0] as String).intern()

        // This clock read, like the similar reads below, is taken once and reduced by a sign test
        // to -1, 0 or 1 before it joins an argument.
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val resolutionTimeOut = arrayOfNulls<Any>(1)
        decodeText(-353486384 - TextUtils.getTrimmedLength(""), Color.blue(0).toByte(),
            -1538279252 - ExpandableListView.getPackedPositionChild(0L),
            -56 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
            (View.resolveSize(0, 0) + 17).toShort(), resolutionTimeOut)
        val resolutionTimeLabel = (resolutionTimeOut[0] as String).intern()

        val resolutionStatusOut = arrayOfNulls<Any>(1)
        decodeChars(19 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            (74 - ExpandableListView.getPackedPositionChild(0L)).toByte(), "", resolutionStatusOut)
        val resolutionStatusLabel = (resolutionStatusOut[0] as String).intern()

        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val resolutionEndpointOut = arrayOfNulls<Any>(1)
        decodeText((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 353486385,
            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toByte(),
            View.resolveSizeAndState(0, 0, 0) - 1538279235,
            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) - 53,
            ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 89).toShort(),
            resolutionEndpointOut)
        val resolutionEndpointLabel = (resolutionEndpointOut[0] as String).intern()

        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val resolutionStateHashOut = arrayOfNulls<Any>(1)
        decodeText((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 353486385,
            TextUtils.getCapsMode("", 0, 0).toByte(), -1538279215 - (KeyEvent.getMaxKeyCode() shr 16),
            TextUtils.getOffsetBefore("", 0) - 52, (TextUtils.getCapsMode("", 0, 0) - 52).toShort(),
            resolutionStateHashOut)
        val resolutionStateHashLabel = (resolutionStateHashOut[0] as String).intern()

        val resolutionCommentOut = arrayOfNulls<Any>(1)
        decodeText((ViewConfiguration.getKeyRepeatTimeout() shr 16) - 353486384,
            (android.os.Process.myPid() shr 22).toByte(),
            -1538279194 - (ViewConfiguration.getLongPressTimeout() shr 16),
            (ViewConfiguration.getScrollDefaultDelay() shr 16) - 54, (-38 - View.combineMeasuredStates(0, 0)).toShort(),
            resolutionCommentOut)
        val resolutionCommentLabel = (resolutionCommentOut[0] as String).intern()

        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val resolutionSuggestOut = arrayOfNulls<Any>(1)
        decodeText(TextUtils.lastIndexOf("", '0', 0) - 353486383, (-1 - TextUtils.indexOf("", '0', 0, 0)).toByte(),
            -1538279175 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1),
            ImageFormat.getBitsPerPixel(0) - 53, ((android.os.Process.myPid() shr 22) - 120).toShort(),
            resolutionSuggestOut)
        val resolutionSuggestLabel = (resolutionSuggestOut[0] as String).intern()

        val minVolume = AudioTrack.getMinVolume()
        val isArchiveOut = arrayOfNulls<Any>(1)
        decodeText(-353486384 - KeyEvent.normalizeMetaState(0), TextUtils.getTrimmedLength("").toByte(),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 1538279156,
            android.os.Process.getGidForName("") - 61,
            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) - 124).toShort(), isArchiveOut)
        val isArchiveLabel = (isArchiveOut[0] as String).intern()

        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val mediaOut = arrayOfNulls<Any>(1)
        decodeChars((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 8,
            (TextUtils.lastIndexOf("", '0', 0) + 3).toByte(), "", mediaOut)
        val mediaLabel = (mediaOut[0] as String).intern()

        // Labels and values alternate in the order equals uses; null fields print as "null"
        // through concatenation, and metaData and mediaList print through their own toString.
        return timeCreatedLabel + this.timeCreated +
                timeUpdatedLabel + this.timeUpdated +
                metaDataLabel + this.metaData +
                folderIdLabel + this.folderId +
                resolutionTimeLabel + this.resolutionTime +
                resolutionStatusLabel + this.resolutionStatus +
                resolutionEndpointLabel + this.resolutionEndpoint +
                resolutionStateHashLabel + this.resolutionStateHash +
                resolutionCommentLabel + this.resolutionComment +
                resolutionSuggestLabel + this.resolutionSuggest +
                isArchiveLabel + this.isArchive +
                mediaLabel + this.mediaList + ""
    }

    /**
     * Shared by all Folder instances: the decoders read the tables and keys kept here, and they
     * also rewrite stateA and stateB as they run.
     */
    companion object {
        private var offsetKey = 0
        private var stateA = 0
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0

        /**
         * XORed into table entries and keys before truncation, so only the bits that survive the
         * cast matter: 8 for bytes, 16 for shorts, 32 for int offsets.
         */
        private val MASK = -0x532ef950e184ec22L
        /**
         * decodeText reads byteTable while it is non-null and shortTable otherwise, both through
         * the cursor kept in its CipherState.
         */
        private var byteTable: ByteArray? = null
        private var shortTable: ShortArray? = null

        private var baseKey: Int = 0

        private var bias: Int = 0

        /**
         * decodeChars indexes this table as a grid, at row * width + column, with the width taken
         * from xorChar after it passes through a looked-up method.
         */
        private var charTable: CharArray? = null

        private var xorChar: Char = ' '

        private var stateB = 0

        /**
         * Runs once, as part of the class's static initialisation, so every field is set before
         * the first toString; initKeys goes first so keyBytes is in place for buildLookupName.
         */
        init {
            initKeys()
            stateA = 0
            stateB = 1
            offsetKey = 1170953392
            baseKey = 511382420
            bias = 191550850
            byteTable = byteArrayOf()
            xorChar = '\u56bd'
            charTable = charArrayOf()
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 215
        }
    }

    // Decodes an obfuscated string into out[0]; helper methods are resolved reflectively through ReflectionCache.
    private fun decodeText(start: Int, key: Byte, index: Int, count: Int, delta: Short, out: Array<Any?>) {
        // Carries the cursor, the current and previous characters and the loop counter between
        // this method and the looked-up builder method.
        val state = CipherState()
        val sb = StringBuilder()
        val baseKeyValue = baseKey
        var charCount: Int
        try {
            // Arguments are filled from the last index down; the looked-up method receives (count,
            // baseKey) and returns the character count, and a result of -1 sends the code to
            // derive the count from the tables instead.
            val args = arrayOfNulls<Any>(2)
            args[1] = baseKeyValue
            args[0] = count
            val cache = ReflectionCache.values
            // A Method is resolved once: on a cache miss the class comes from
            // ReflectionCache.loadClass and the name from buildLookupName, and the result is
            // stored under the same key, which the index lookup below also uses, so whichever call
            // resolves first serves both.
            var cached = cache[1254337234]
            if (cached == null) {
                val target = ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 2915, (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(), TextUtils.lastIndexOf("", '0', 0) + 39) as Class<*>
                val offsetSeed: Byte = 0
                val lengthSeed = offsetSeed
                val nameOut = arrayOfNulls<Any>(1)
                buildLookupName(offsetSeed, lengthSeed.toInt(), (lengthSeed + 3).toByte(), nameOut)
                val methodName = nameOut[0] as String
                val paramTypes = arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                cached = target.getMethod(methodName, *paramTypes)
                cache[1254337234] = cached
            }
            // invoke gets a null receiver, so the method it calls must be static.
            charCount = (cached as Method).invoke(null, *args) as Int
        } catch (e1: Throwable) {
            // Method.invoke wraps whatever the target throws in an InvocationTargetException;
            // rethrowing the cause hands the original exception to the caller, as in every catch
            // below.
            throw e1.cause ?: e1
        }
        // notFound and fromTable are both 1 exactly when the count came back as -1.
        val notFound = if (charCount == -1) 1 else 0
        val fromTable = if (notFound != 1) 0 else 1
        // Table path: each byteTable entry goes through a second looked-up method, Int to Byte,
        // into a fresh array of the same length.
        if (fromTable != 0) {
            var table = byteTable
            if (table != null) {
                val length = table.size
                val mapped = ByteArray(length)
                for (i in 0 until length) {
                    stateA = (stateB + 47) % 128
                    val value = table[i]
                    val byteValue: Byte
                    try {
                        val args = arrayOf<Any>(Integer.valueOf(value.toInt()))
                        val cache = ReflectionCache.values
                        var cached = cache[393966906]
                        if (cached == null) {
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val target = ReflectionCache.loadClass((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 1576, TextUtils.indexOf("", "", 0, 0).toChar(), 67 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>
                            val offsetSeed: Byte = 0
                            val lengthSeed = offsetSeed
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(offsetSeed, lengthSeed.toInt(), (lengthSeed + 2).toByte(), nameOut)
                            // That method takes one int and is cached under its own key, apart
                            // from the two-int method.
                            cached = target.getMethod(nameOut[0] as String, Integer.TYPE)
                            cache[393966906] = cached
                        }
                        byteValue = (cached as Method).invoke(null, *args) as Byte
                    } catch (e1: Throwable) {
                        throw e1.cause ?: e1
                    }
                    mapped[i] = byteValue
                }
                table = mapped
            }
            if (table != null) {
                val source = byteTable
                val offsetValue = offsetKey
                val tableIndex: Int
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = offsetValue
                    args[0] = index
                    val cache = ReflectionCache.values
                    var cached = cache[1254337234]
                    if (cached == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val target = ReflectionCache.loadClass((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 2914, (TextUtils.indexOf("", '0') + 1).toChar(), (ViewConfiguration.getLongPressTimeout() shr 16) + 38) as Class<*>
                        val offsetSeed: Byte = 0
                        val lengthSeed = offsetSeed
                        val nameOut = arrayOfNulls<Any>(1)
                        buildLookupName(offsetSeed, lengthSeed.toInt(), (lengthSeed + 3).toByte(), nameOut)
                        val methodName = nameOut[0] as String
                        val paramTypes = arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                        cached = target.getMethod(methodName, *paramTypes)
                        cache[1254337234] = cached
                    }
                    // The table index comes from the two-int method again, this time given (index,
                    // offsetKey).
                    tableIndex = (cached as Method).invoke(null, *args) as Int
                } catch (e1: Throwable) {
                    throw e1.cause ?: e1
                }
                // The count is the table byte at tableIndex, masked and raised by the masked
                // baseKey, then cut to a signed byte, so it lies in -128..127; a result of 0 or
                // less produces no characters.
                charCount = ((source!![tableIndex].toLong() xor MASK).toInt().toByte() + (baseKey.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                // Without byteTable the count is read from shortTable at index plus the masked
                // offsetKey, then cut to a signed short, -32768..32767.
                charCount = ((shortTable!![index + (offsetKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() + (baseKey.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }
        // Only a positive count produces characters; otherwise sb stays empty.
        if (charCount > 0) {
            // The cursor starts at the far end of the run and moves down: index 10, charCount 5
            // and a masked offset of 0 give 13, then 14 when the count came from a table.
            val cursorStart = index + charCount - 2 + (offsetKey.toLong() xor MASK).toInt()
            val cursorShift = if (fromTable != 0) {
                1
            } else {
                stateB = (stateA + 13) % 128
                0
            }
            state.cursor = cursorStart + cursorShift
            val biasValue = bias
            val builder: Any?
            try {
                // The builder method gets (state, start, bias, sb) and leaves the first character
                // in state.current; the StringBuilder it returns takes that character.
                val args = arrayOfNulls<Any>(4)
                args[3] = sb
                args[2] = biasValue
                args[1] = start
                args[0] = state
                val cache = ReflectionCache.values
                var cached = cache[2050661403]
                if (cached == null) {
                    val target = ReflectionCache.loadClass((ViewConfiguration.getScrollBarSize() shr 8) + 1076, (28929 - ExpandableListView.getPackedPositionType(0L)).toChar(), ExpandableListView.getPackedPositionGroup(0L) + 52) as Class<*>
                    val offsetSeed: Byte = 0
                    val lengthSeed = offsetSeed
                    val nameOut = arrayOfNulls<Any>(1)
                    buildLookupName(offsetSeed, lengthSeed.toInt(), lengthSeed, nameOut)
                    val methodName = nameOut[0] as String
                    val paramTypes = arrayOf<Class<*>>(Any::class.java, Integer.TYPE, Integer.TYPE, Any::class.java)
                    cached = target.getMethod(methodName, *paramTypes)
                    cache[2050661403] = cached
                }
                builder = (cached as Method).invoke(null, *args)
            } catch (e1: Throwable) {
                throw e1.cause ?: e1
            }
            (builder as StringBuilder).append(state.current)
            // Each later character is relative to the one before it, so previous must hold the
            // first one before the loop starts.
            state.previous = state.current
            var table = byteTable
            if (table != null) {
                val length = table.size
                val masked = ByteArray(length)
                for (i in 0 until length) {
                    masked[i] = (table[i].toLong() xor MASK).toInt().toByte()
                }
                table = masked
            }
            // hasTable decides which table the loop reads: byteTable when it is set, shortTable
            // otherwise.
            val hasTable = if (table != null) {
                stateA = (stateB + 7) % 128
                1
            } else {
                0
            }
            // counter starts at 1 because the builder call already produced character 0; the loop
            // adds charCount - 1 more.
            state.counter = 1
            while (state.counter < charCount) {
                if (hasTable != 0) {
                    // Reads, then moves the cursor down; the new character is previous plus
                    // ((masked entry + delta) cut to a byte, XOR key), e.g. previous 'A' (65) and
                    // a term of 3 give 'D' (68).
                    val value = (byteTable!![state.cursor--].toLong() xor MASK).toInt().toByte()
                    state.current = (state.previous.toInt() + ((value + delta).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val value = (shortTable!![state.cursor--].toLong() xor MASK).toInt().toShort()
                    // Same step for shortTable, with the sum cut to a short; toChar wraps the code
                    // to 16 bits.
                    state.current = (state.previous.toInt() + ((value + delta).toShort().toInt() xor key.toInt())).toChar()
                }
                sb.append(state.current)
                state.previous = state.current
                state.counter++
            }
        }
        // out[0] takes only what sb holds.
        out[0] = sb.toString()
    }

    // Decodes an obfuscated string pairwise through the character table into out[0].
    private fun decodeChars(count: Int, key: Byte, text: String?, out: Array<Any?>) {
        stateA = (stateB + 51) % 128
        // text may be null only when count is 0; any positive count reads input!! and throws
        // otherwise, and a negative count fails at the CharArray allocation below.
        val input = text?.toCharArray()
        // Holds the pair position, its two characters and the rows and columns that the looked-up
        // methods fill in for each pair.
        val axes = CipherState()
        var queryFirst = charTable
        // Each charTable entry passes through a looked-up Int-to-Char method into mappedTable,
        // which stands in for the table during this call only; charTable itself is left as it was.
        if (queryFirst != null) {
            val length = queryFirst.size
            val mappedTable = CharArray(length)
            for (i in 0 until length) {
                val c = queryFirst[i]
                val mapped: Char
                try {
                    val args = arrayOf<Any>(Integer.valueOf(c.toInt()))
                    val cache = ReflectionCache.values
                    var cached = cache[1435528416]
                    if (cached == null) {
                        val target = ReflectionCache.loadClass(View.MeasureSpec.getSize(0) + 933, (58112 - View.resolveSize(0, 0)).toChar(), -16777164 - Color.rgb(0, 0, 0)) as Class<*>
                        val offsetSeed: Byte = 0
                        val lengthSeed = offsetSeed
                        val nameOut = arrayOfNulls<Any>(1)
                        buildLookupName(offsetSeed, lengthSeed.toInt(), (lengthSeed.toInt() or 8).toByte(), nameOut)
                        cached = target.getMethod(nameOut[0] as String, Integer.TYPE)
                        cache[1435528416] = cached
                    }
                    mapped = (cached as Method).invoke(null, *args) as Char
                } catch (e1: Throwable) {
                    throw e1.cause ?: e1
                }
                mappedTable[i] = mapped
            }
            queryFirst = mappedTable
        }
        // The same method maps xorChar to the grid width used in every row * width + column below;
        // a width of 0 would make the % of the same-row branch throw ArithmeticException.
        val xorValue = xorChar
        val queryFirst2: Char
        try {
            val args = arrayOf<Any>(Integer.valueOf(xorValue.toInt()))
            val cache = ReflectionCache.values
            var cached = cache[1435528416]
            if (cached == null) {
                val pointLength = PointF.length(0.0f, 0.0f)
                val first = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 933
                val second = (58112 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                val uptimeMillis = SystemClock.uptimeMillis()
                val target = ReflectionCache.loadClass(first, second, 53 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)) as Class<*>
                val offsetSeed: Byte = 0
                val lengthSeed = offsetSeed
                val nameOut = arrayOfNulls<Any>(1)
                buildLookupName(offsetSeed, lengthSeed.toInt(), (lengthSeed.toInt() or 8).toByte(), nameOut)
                cached = target.getMethod(nameOut[0] as String, Integer.TYPE)
                cache[1435528416] = cached
            }
            queryFirst2 = (cached as Method).invoke(null, *args) as Char
        } catch (e1: Throwable) {
            throw e1.cause ?: e1
        }
        // An odd count leaves the last character unpaired, and it comes straight from the input
        // less key: count 5 gives evenCount 4 and result[4] = input[4] - key.
        val result = CharArray(count)
        val evenCount: Int
        if (count % 2 != 0) {
            evenCount = count - 1
            result[evenCount] = (input!![evenCount].toInt() - key).toChar()
        } else {
            evenCount = count
        }
        // Pairs are read at pos and pos + 1, stepping by 2, so the text must hold at least count
        // characters or the read fails with an index error.
        if (evenCount > 1) {
            axes.pos = 0
            while (axes.pos < evenCount) {
                val pos = axes.pos
                val first = input!![pos]
                axes.first = first
                val second = input[pos + 1]
                axes.second = second
                // Two different characters are mapped through the grid; two equal ones are each
                // just shifted down by key.
                if (first != second) {
                    val column: Int
                    try {
                        // The thirteen arguments interleave axes and the width; the method returns
                        // a column, and the code then reads axes.row1, row2, col1 and col2.
                        val args = arrayOfNulls<Any>(13)
                        args[12] = axes
                        args[11] = Integer.valueOf(queryFirst2.toInt())
                        args[10] = axes
                        args[9] = axes
                        args[8] = Integer.valueOf(queryFirst2.toInt())
                        args[7] = axes
                        args[6] = axes
                        args[5] = Integer.valueOf(queryFirst2.toInt())
                        args[4] = axes
                        args[3] = axes
                        args[2] = Integer.valueOf(queryFirst2.toInt())
                        args[1] = axes
                        args[0] = axes
                        val cache = ReflectionCache.values
                        var cached = cache[-1396285159]
                        if (cached == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val target = ReflectionCache.loadClass((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2640,
                                (7990 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar(),
                                45 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)) as Class<*>
                            val offsetSeed: Byte = 0
                            val lengthSeed = keyBytes!!.size.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(offsetSeed, offsetSeed.toInt(), lengthSeed, nameOut)
                            val methodName = nameOut[0] as String
                            val intType = Integer.TYPE
                            val paramTypes = arrayOf<Class<*>>(Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType, Any::class.java)
                            cached = target.getMethod(methodName, *paramTypes)
                            cache[-1396285159] = cached
                        }
                        column = (cached as Method).invoke(null, *args) as Int
                    } catch (e1: Throwable) {
                        throw e1.cause ?: e1
                    }
                    val colA = axes.col1
                    // When the returned column differs from col1 the row test decides: a shared
                    // row shifts both columns, different rows index the grid as they are.
                    if (column != colA) {
                        val rowA = axes.row1
                        val rowB = axes.row2
                        if (rowA == rowB) {
                            // Same row: each column moves one step left with wrap-around, (c +
                            // width - 1) % width, so with width 5 column 0 becomes 4 and column 3
                            // becomes 2; the first output then uses the shifted col2, the second
                            // the shifted col1.
                            axes.col2 = (axes.col2 + queryFirst2.toInt() - 1) % queryFirst2.toInt()
                            val newColB = axes.col2
                            axes.col1 = (colA + queryFirst2.toInt() - 1) % queryFirst2.toInt()
                            val newColA = axes.col1
                            val pos1 = axes.pos
                            result[pos1] = queryFirst!![rowA * queryFirst2.toInt() + newColB]
                            result[pos1 + 1] = queryFirst[rowB * queryFirst2.toInt() + newColA]
                        } else {
                            // Different rows: the first output comes from (row1, col1) and the
                            // second from (row2, col2), each at row * width + column.
                            val secondIndex = rowB * queryFirst2.toInt() + axes.col2
                            val pos2 = axes.pos
                            result[pos2] = queryFirst!![rowA * queryFirst2.toInt() + colA]
                            result[pos2 + 1] = queryFirst[secondIndex]
                            stateA = (stateB + 59) % 128
                        }
                    } else {
                        // Returned column equals col1: a second looked-up method gives the first
                        // output's index directly, and the second output comes from (row2, col1).
                        stateB = (stateA + 21) % 128
                        val tableIndex: Int
                        try {
                            val args = arrayOfNulls<Any>(11)
                            args[10] = axes
                            args[9] = Integer.valueOf(queryFirst2.toInt())
                            args[8] = axes
                            args[7] = Integer.valueOf(queryFirst2.toInt())
                            args[6] = Integer.valueOf(queryFirst2.toInt())
                            args[5] = axes
                            args[4] = axes
                            args[3] = Integer.valueOf(queryFirst2.toInt())
                            args[2] = Integer.valueOf(queryFirst2.toInt())
                            args[1] = axes
                            args[0] = axes
                            val cache = ReflectionCache.values
                            var cached = cache[621282100]
                            if (cached == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val target = ReflectionCache.loadClass(167 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1), (-16777216 - Color.rgb(0, 0, 0)).toChar(), 34 - Color.green(0)) as Class<*>
                                val intType = Integer.TYPE
                                val paramTypes = arrayOf<Class<*>>(Any::class.java, Any::class.java, intType, intType, Any::class.java, Any::class.java, intType, intType, Any::class.java, intType, Any::class.java)
                                cached = target.getMethod("", *paramTypes)
                                cache[621282100] = cached
                            }
                            tableIndex = (cached as Method).invoke(null, *args) as Int
                        } catch (e1: Throwable) {
                            throw e1.cause ?: e1
                        }
                        val secondIndex = axes.row2 * queryFirst2.toInt() + axes.col1
                        val pos3 = axes.pos
                        result[pos3] = queryFirst!![tableIndex]
                        result[pos3 + 1] = queryFirst[secondIndex]
                    }
                } else {
                    // Equal pair: both characters are only shifted down by key, e.g. 'c' (99) with
                    // key 2 gives 'a' (97).
                    stateB = (stateA + 121) % 128
                    result[pos] = (first.toInt() - key).toChar()
                    result[pos + 1] = (second.toInt() - key).toChar()
                }
                // On to the next pair.
                axes.pos = 2 + axes.pos
            }
        }
        // Every slot, those from key shifts included, is XORed with 0x359a before the string is
        // built.
        for (i in 0 until count) {
            result[i] = (result[i].toInt() xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    // Builds the name of a reflectively looked-up method from the key bytes.
    private fun buildLookupName(offset: Byte, half: Int, start: Byte, out: Array<Any?>) {
        // lookupIdx walks forward through keyBytes from offset * 3 + 4, so offset 0 reads key
        // bytes 4, 5 and so on in turn.
        var lookupIdx = offset * 3 + 4
        val key = keyBytes
        // The name has half * 2 + 1 bytes, always an odd count; every call in this class passes
        // half = 0, so each name built here is one byte long.
        val size = half * 2 + 1
        // The first byte is 106 - start; each later byte is the one before it minus the next key
        // byte.
        var value = 106 - start
        val bytes = ByteArray(size)
        var pos: Int
        // Without keyBytes the first value is turned into size - value and the walk starts one key
        // byte later.
        if (key == null) {
            value = size + -value
            lookupIdx++
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            val next = pos + 1
            bytes[pos] = value.toByte()
            // The loop stops right after the last byte is written, so a one-byte name never reads
            // keyBytes.
            if (next == size) {
                // String(bytes, 0) is the hibyte constructor: each byte becomes the char with that
                // low byte and a zero high byte, so codes run 0..255 and negative bytes land in
                // 128..255.
                out[0] = java.lang.String(bytes, 0) as String
                return
            }
            // The subtraction is done in Int, so value may go below 0 or past 255; toByte keeps
            // only its low 8 bits when the next byte is written.
            value += -key!![lookupIdx]
            lookupIdx++
            pos = next
        }
    }
}
