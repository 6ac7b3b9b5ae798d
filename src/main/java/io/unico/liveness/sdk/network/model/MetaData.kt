/*
 * Holds a single optional string, serialized as "property", in a Gson data model. Its equals,
 * hashCode and toString also step a set of small counters stored in the companion object and
 * shared by every instance. toString builds its prefix by calling decodeString. decodeString
 * shifts each character, passes it through methods found by reflection and cached in
 * ReflectionCache, then can rotate and reverse the result. decodeName builds the method names that
 * those reflective lookups need.
 */
package io.unico.liveness.sdk.network.model

import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method

data class MetaData(
    @SerializedName("property")
    val property: String?
) {

    companion object {
        /**
         * These counters are shared across all instances, and each update keeps them in the range
         * 0 to 127 with a % 128.
         */
        private var stateIndex: Int = 0
        private var verticalPosition: Int = 0
        private var nextStateIndex: Int = 1
        /**
         * Passed as the second argument to the reflective per-character conversion in
         * decodeString.
         */
        private var cancelCode: Int = -789469520
        /**
         * Read by decodeName. initTables sets it to a non-null empty array, so decodeName's null
         * branch is not taken.
         */
        private var encodedTable: ByteArray? = null
        private var tableSeed: Int = 0
        private var yIndex: Int = 1

        /**
         * initTables runs first, then the counters are set back to the same values their
         * declarations give them.
         */
        init {
            initTables()
            stateIndex = 0
            verticalPosition = 0
            nextStateIndex = 1
            cancelCode = -789469520
            yIndex = 1
        }

        @kotlin.jvm.JvmStatic
        private fun decodeString(reverse: Boolean, seed: Int, subject: String?, scale: Int, limit: Int, dest: Array<Any?>) {
            val counter = nextStateIndex + 103
            stateIndex = counter % 128
            val chars = subject?.toCharArray()
            // Both reflective calls share this state: the loop index and the current character,
            // plus the rotation offset used later.
            val scope = CipherState()
            var result = CharArray(limit)
            scope.index = 0
            while (scope.index < limit) {
                val position = scope.index
                scope.current = chars!![position]
                // The character is first shifted by scale. The reflective conversion below then
                // reads this shifted value from result.
                result[position] = (scale + scope.current.code).toChar()
                val code = result[position]
                val key = cancelCode
                val methods = ReflectionCache.values
                // Each character is transformed by a reflectively resolved method, cached by id
                val converted = try {
                    // On a cache miss, the class is loaded from ReflectionCache, the method name
                    // is built by decodeName, the method is looked up and cached under this id.
                    // Later calls skip the lookup.
                    var method = methods.get(1226702474)
                    if (method == null) {
                        val classId = (KeyEvent.getMaxKeyCode() shr 16) + 1252
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ReflectionCache.loadClass(
                            classId,
                            (1 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar(),
                            (if (maxVolume > 0.0F) 1 else if (maxVolume == 0.0F) 0 else -1) + 35
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        methods.put(1226702474, method)
                    }
                    (method as Method).invoke(null, code.code, key) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target, so the cause is
                    // rethrown to expose the original exception.
                    throw e.cause ?: e
                }
                result[position] = converted
                // Advances the decode state
                try {
                    var method = methods.get(76565688)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 1211,
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 41
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(76565688, method)
                    }
                    (method as Method).invoke(null, scope, scope)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            if (seed > 0) {
                scope.offset = seed
                val copy = CharArray(limit)
                System.arraycopy(result, 0, copy, 0, limit)
                // The two copies rotate the array left by offset. For example, with limit 5 and
                // offset 2, "abcde" becomes "cdeab".
                System.arraycopy(copy, 0, result, limit - scope.offset, scope.offset)
                System.arraycopy(copy, scope.offset, result, 0, limit - scope.offset)
            }
            // Reversal runs after any rotation. Each step also goes through the same cached
            // state-advancing method that moves scope.index forward.
            if (reverse) {
                val copy = CharArray(limit)
                scope.index = 0
                val reverseCounter = stateIndex + 3
                nextStateIndex = reverseCounter % 128
                while (scope.index < limit) {
                    val position = scope.index
                    val stepCounter = stateIndex + 45
                    nextStateIndex = stepCounter % 128
                    copy[position] = result[limit - position - 1]
                    try {
                        val methods = ReflectionCache.values
                        var method = methods.get(76565688)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1211,
                                (-1 - Process.getGidForName("")).toChar(),
                                41 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 1, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods.put(76565688, method)
                        }
                        (method as Method).invoke(null, scope, scope)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = copy
            }
            // Callers pass a one-element array and read the decoded string back from slot 0.
            dest[0] = String(result)
        }

        @kotlin.jvm.JvmStatic
        private fun decodeName(indexSeed: Byte, valueSeed: Byte, lengthSeed: Byte, dest: Array<Any?>) {
            // When lengthSeed is 0 the length is 1. The loop then writes one byte and returns
            // before it reads the table.
            val length = 1 - lengthSeed * 2
            val table = encodedTable
            var index = 3 - indexSeed * 2
            // The first byte comes from valueSeed alone. Each later byte subtracts the next table
            // entry from the previous value.
            var value = 118 - valueSeed * 52
            val bytes = ByteArray(length)
            if (table == null) {
                value = index - length
            }
            var position = 0
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                index++
                if (next == length) {
                    // Each byte becomes the char with the same low eight bits
                    dest[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Only reached when length is above 1. It reads the table from index 4 onward,
                // because index has already been incremented.
                value -= table!![index]
                position = next
            }
        }

        @kotlin.jvm.JvmStatic
        private fun initTables() {
            // Empty table. With the calls in this class, decodeName always gets lengthSeed 0, so
            // it never indexes this table.
            encodedTable = byteArrayOf()
            tableSeed = 116
        }
    }

    /**
     * The result depends only on reference identity, the type check and property equality. The
     * counter writes on each path do not change it.
     */
    override fun equals(other: Any?): Boolean {
        val counter = (verticalPosition + 17) % 128
        yIndex = counter
        if (this === other) {
            verticalPosition = (counter + 77) % 128
            return true
        }
        if (other !is MetaData) {
            verticalPosition = (counter + 37) % 128
            return false
        }
        // Kotlin == on nullable strings treats two nulls as equal, which matches hashCode
        // returning 0 for null.
        if (property == other.property) {
            return true
        }
        verticalPosition = (yIndex + 35) % 128
        return false
    }

    /**
     * Returns the hash of property, or 0 when it is null. Equal objects therefore get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var counter = (yIndex + 55) % 128
        verticalPosition = counter
        val value = property
        var i = 0
        if (value != null) {
            i = value.hashCode()
        } else {
            counter += 117
            yIndex = counter % 128
            verticalPosition = (yIndex + 107) % 128
        }
        return i
    }

    override fun toString(): String {
        // seed, scale and limit come from platform calls rather than literals. They become
        // decodeString's rotation amount, character shift and output length.
        val seed = AndroidCharacter.getMirror('0').code - 46
        val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
        val scale = 263 - (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1)
        val limit = 18 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val decoded = arrayOfNulls<Any>(1)
        // The arguments are reverse = false, with the empty string as the subject. Only the shift
        // and the rotation by seed apply.
        decodeString(false, seed, "", scale, limit, decoded)
        // The decoded prefix is interned and then joined with property. A null property appears as
        // "null".
        val str = (decoded[0] as String).intern() + property + ""
        verticalPosition = (yIndex + 85) % 128
        return str
    }
}
