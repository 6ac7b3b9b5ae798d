/*
 * Adds an expiry claim to a caller's claims map and signs the map with JwsEncoder, using a secret
 * read from a SecretStore. The claim's name, like the keyString built once in init, comes from
 * decodeString. decodeString turns a slice of symbols into chars through reflected methods cached
 * in ReflectionCache.values, and it sends the result back through a one-element array. loadTables
 * has to set symbols and seed before any decode runs. The object also keeps integer counters that
 * its methods step modulo 128 on each call.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.util.Calendar

/**
 * As a Kotlin object it is one shared instance, and its init block runs once on first access.
 */
object ClaimsTokenSigner : JwsEncoder() {

    /**
     * Read by decodeBytes; a null array moves that method's start value and position.
     */
    private var keyBytes: ByteArray? = byteArrayOf()
    /**
     * Only its low three bits are used. 0xA9 and 7 gives 1, which is the byte passed to
     * decodeBytes for the per-char method's name.
     */
    private var keyBase: Int = 0xA9
    /**
     * Set by loadTables and passed as the third Long to the mixing method for every char.
     */
    private var seed: Long = 0L
    /**
     * decodeString reads symbols[start + idx], so start plus length must stay within this array.
     */
    private var symbols: CharArray = charArrayOf()
    private var stepCounter: Int = 0
    private var nextStep: Int = 1
    private var tableIndex: Int = 0
    private var cursor: Int = 1
    /**
     * Set once in init from the decoded text and interned.
     */
    private val keyString: String

    init {
        // Runs before decodeString because decodeString reads the symbols and seed set here.
        loadTables()
        val key = (View.resolveSizeAndState(0, 0, 0) + 5343).toChar()
        val packed = ExpandableListView.getPackedPositionForGroup(0)
        val start = packed.compareTo(0L)
        val length = View.MeasureSpec.getSize(0) + 3
        val out = arrayOfNulls<Any>(1)
        // decodeString returns nothing; its String arrives in out[0], which the next line casts.
        decodeString(key, start, length, out)
        keyString = (out[0] as String).intern()
        val i3 = tableIndex + 119
        cursor = i3 % 128
        if (i3 % 2 == 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    internal fun loadTables() {
        // Internal and @JvmStatic, so it can be called again to reset symbols and seed to these
        // values.
        symbols = charArrayOf()
        seed = 2988523377077693432L
    }

    /**
     * Makes two passes over length positions. The first turns each symbol into a Long and mixes it
     * with its index, seed and key. The second narrows each Long to a char. After each char, both
     * passes invoke the method cached under -895814892 on state; the loop never advances
     * state.index itself, so it ends only if that call does.
     */
    private fun decodeString(key: Char, start: Int, length: Int, out: Array<Any?>) {
        val state = CipherState()
        val codes = LongArray(length)
        state.index = 0
        while (true) {
            val idx = state.index
            // Once the first pass reaches length, the second pass starts from index 0 on the same
            // state.
            if (idx >= length) {
                val chars = CharArray(length)
                state.index = 0
                while (true) {
                    val j = state.index
                    if (j >= length) {
                        // The finished String goes into out[0] and the method returns from inside
                        // the loop.
                        out[0] = String(chars)
                        return
                    }
                    val i2 = nextStep + 35
                    stepCounter = i2 % 128
                    // toInt().toChar() keeps only the low 16 bits of each mixed Long.
                    chars[j] = codes[j].toInt().toChar()
                    try {
                        val values = ReflectionCache.values
                        var method = values.get(-895814892)
                        if (method == null) {
                            val classId = 639 - TextUtils.lastIndexOf("", '0', 0, 0)
                            val size = TextUtils.lastIndexOf("", '0') + 46
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = ReflectionCache.loadClass(
                                classId,
                                size,
                                (packed.compareTo(0L) + 12842).toChar()
                            ) as Class<*>
                            // With keyBase 0xA9, b is 1 and b1 is 0, so decodeBytes gets length 1
                            // and writes the single byte 104.
                            val b = (keyBase and 7).toByte()
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toInt(), b1, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values.put(-895814892, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val i4 = stepCounter + 57
                    nextStep = i4 % 128
                }
            }
            val i2 = stepCounter + 13
            nextStep = i2 % 128
            // start offsets the read into symbols, so different callers can decode different
            // slices of the same table.
            val symbol = symbols[start + idx]
            val values = ReflectionCache.values
            // Each symbol is mixed with its position, the seed and the key through reflectively resolved methods.
            val code = try {
                var method = values.get(-885876667)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        ExpandableListView.getPackedPositionChild(0L) + 377,
                        36 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        (31242 - View.resolveSize(0, 0)).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b, b1.toInt(), b1, name)
                    // decodeBytes(0, 0, 0, name) has length 1 and writes the single byte 98 as the
                    // method's name.
                    method = cls.getMethod(name[0] as String, Integer.TYPE)
                    values.put(-885876667, method)
                }
                (method as Method).invoke(null, symbol.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val position = state.index.toLong()
            val seedValue = seed
            val mixed = try {
                var method = values.get(1900452394)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        View.getDefaultSize(0, 0) + 64,
                        Drawable.resolveOpacity(0, 0) + 39,
                        View.combineMeasuredStates(0, 0).toChar()
                    ) as Class<*>
                    method = cls.getMethod(
                        "",
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        Integer.TYPE
                    )
                    values.put(1900452394, method)
                }
                (method as Method).invoke(null, code, position, seedValue, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            codes[idx] = mixed
            try {
                // This shares its cache key with the second pass, so whichever pass runs first
                // stores the method for both.
                var method = values.get(-895814892)
                if (method == null) {
                    val classId = TextUtils.lastIndexOf("", '0', 0) + 641
                    val packed = ExpandableListView.getPackedPositionForGroup(0)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ReflectionCache.loadClass(
                        classId,
                        45 - packed.compareTo(0L),
                        (12841 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                    ) as Class<*>
                    val b = (keyBase and 7).toByte()
                    val b1 = (b - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b, b1.toInt(), b1, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    values.put(-895814892, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    @JvmStatic
    fun encodeClaims(claims: MutableMap<String, Any>, keyId: String, store: SecretStore): String? {
        val i = tableIndex + 9
        cursor = i % 128
        val secret = store.readSecret(keyId)
        val cpuTime = Process.getElapsedCpuTime()
        val key = (cpuTime.compareTo(0L) + 5342).toChar()
        val maxVolume = AudioTrack.getMaxVolume()
        val start = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1
        val length = 3 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeString(key, start, length, out)
        // put replaces any existing value under the same name with the time ten minutes ahead.
        claims.put((out[0] as String).intern(), currentTimeSeconds())
        // Signs the claims map, which now includes the expiry claim, with the secret read above.
        val token = JwsEncoder.encode(secret, claims)
        val i4 = cursor + 121
        tableIndex = i4 % 128
        return token
    }

    // Ten minutes from now, in epoch seconds.
    private fun currentTimeSeconds(): Long {
        val i = cursor + 21
        tableIndex = i % 128
        // Calendar uses the default time zone, but timeInMillis is epoch-based, so the zone does
        // not change the result.
        val cal = Calendar.getInstance()
        cal.add(Calendar.MINUTE, 10)
        // Integer division truncates. For example, 1,000,000 ms plus 600,000 ms gives 1,600,000
        // ms, which is 1600 seconds.
        val seconds = cal.timeInMillis / 1000
        val i2 = cursor + 77
        tableIndex = i2 % 128
        return seconds
    }

    private fun SecretStore.readSecret(key: String): String {
        // Reads the PRIMARY entry stored under the key id.
        var secret = read(StoreEntry(key, EntryKind.PRIMARY))
        if (secret == null) {
            val i1 = cursor + 47
            var i2 = i1 % 128
            tableIndex = i2
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            i2 += 89
            cursor = i2 % 128
            // A missing secret becomes an empty string instead of null, so encoding still goes
            // ahead.
            secret = ""
        }
        return secret
    }

    /**
     * Writes length = 1 - i * 2 bytes into out[0] as an ISO-8859-1 String. The first byte is b * 6
     * + 98 and each later byte subtracts the next keyBytes entry. With i = 0 only the first byte
     * is written, for example 98 for b = 0 and 104 for b = 1.
     */
    private fun decodeBytes(b: Byte, i: Int, b1: Byte, out: Array<Any?>) {
        val length = 1 - i * 2
        val bs = keyBytes
        var value = b * 6 + 98
        var pos = 4 - b1 * 2
        val res = ByteArray(length)
        val limit = length - 1
        if (bs == null) {
            // With a null table, the start value becomes pos minus value and the position moves
            // one step.
            value = -value + pos
            pos++
        }
        var count = 0
        while (true) {
            res[count] = value.toByte()
            val next = count + 1
            // The check follows the write, so a length of 1 returns before keyBytes is read.
            if (count == limit) {
                out[0] = String(res, Charsets.ISO_8859_1)
                return
            }
            value = -bs!![pos] + value
            pos++
            count = next
        }
    }

}
