/*
 * Reads and writes one boolean flag in a KeyValueStore, under a key name that Impl builds at run
 * time rather than as a literal. Both isEnabled and setEnabled pass a numeric key to decode, which
 * runs two passes over the input through methods looked up by reflection. It caches those methods
 * in ReflectionCache.values under fixed int slots, so each lookup happens once. A CipherState
 * object carries the key and the current position between the reflective calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView

import java.lang.reflect.Method

/** A boolean flag kept in a store. */
interface FlagSetting {
    /** Returns the stored flag, or false when nothing is stored. */
    fun isEnabled(): Boolean

    /** Stores the flag. */
    fun setEnabled(enabled: Boolean)

    class Impl(private val store: KeyValueStore) :
        FlagSetting {

        companion object {
            // Byte table read by decodeName.
            private var nameTable: ByteArray? = byteArrayOf()

            private const val CIPHER_KEY = -1424961710602889810L

            /**
             * Runs once when the companion is initialized; getMirror('0') returns '0' because that
             * character has no mirror, so the key is 2797 - 48 = 2749.
             */
            private val storageKey: String = run {
                val out = arrayOfNulls<Any>(1)
                decode("", 2797 - AndroidCharacter.getMirror('0').code, out)
                (out[0] as String).intern()
            }

            /**
             * Decodes [encoded] with [key] through reflectively loaded steps
             * and puts the result in out[0].
             */
            private fun decode(
                encoded: String,
                key: Int,
                out: Array<Any?>,
            ) {
                val chars = encoded.toCharArray()
                val state = CipherState()
                state.key = key
                val length = chars.size
                val decoded = LongArray(length)

                state.position = 0
                // The loop ends only if the reflective step call advances state.position, because
                // nothing else here changes it.
                while (state.position < chars.size) {
                    val index = state.position
                    val c = chars[index]
                    val value = try {
                        val values = ReflectionCache.values
                        // On the first use the method is looked up and stored in slot -811286927,
                        // so later characters reuse the cached Method.
                        var transform = values[-811286927]
                        if (transform == null) {
                            transform = (ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0) + 3115,
                                109 - AndroidCharacter.getMirror('0').code,
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 33777).toChar(),
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            values[-811286927] = transform
                        }
                        (transform as Method).invoke(null, c.code, state, state) as Long
                    } catch (e: Throwable) {
                        // Rethrows the exception the invoked method threw, rather than the
                        // reflection wrapper around it.
                        throw e.cause ?: e
                    }
                    // Each transformed value is masked with a constant derived from CIPHER_KEY
                    // before it is stored.
                    decoded[index] = value xor (CIPHER_KEY xor 0x77e3debc8dcd6632L)
                    try {
                        val values = ReflectionCache.values
                        var step = values[2103397338]
                        if (step == null) {
                            // getPackedPositionForGroup(0) returns 0, so both sign expressions
                            // give 0 and the class arguments become 2246 and 49.
                            val packedFirst = ExpandableListView.getPackedPositionForGroup(0)
                            val packedSecond = ExpandableListView.getPackedPositionForGroup(0)
                            val stepClass = ReflectionCache.loadClass(
                                (if (packedFirst < 0L) -1 else if (packedFirst == 0L) 0 else 1) + 2246,
                                (if (packedSecond < 0L) -1 else if (packedSecond == 0L) 0 else 1) + 49,
                                Color.red(0).toChar(),
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // The name arguments are all zero here, so decodeName builds a
                            // one-character method name.
                            decodeName(zero, zero, zero.toInt(), name)
                            step = stepClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[2103397338] = step
                        }
                        (step as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                val result = CharArray(length)
                // Resets the position for the second pass, because the first pass leaves it at the
                // end of the input.
                state.position = 0
                while (state.position < chars.size) {
                    val index = state.position
                    // toInt().toChar() keeps only the low 16 bits of each decoded long.
                    result[index] = decoded[index].toInt().toChar()
                    try {
                        val values = ReflectionCache.values
                        // This pass uses the same cache slot as the first pass, so the first pass
                        // has normally filled it already.
                        var step = values[2103397338]
                        if (step == null) {
                            val stepClass = ReflectionCache.loadClass(
                                2246 - TextUtils.indexOf("", "", 0),
                                TextUtils.indexOf("", '0', 0, 0) + 50,
                                View.getDefaultSize(0, 0).toChar(),
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero, zero.toInt(), name)
                            step = stepClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            values[2103397338] = step
                        }
                        (step as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                out[0] = String(result)
            }

            /** Builds a method name from [nameTable] and puts it in out[0]. */
            private fun decodeName(
                valueSeed: Byte,
                lengthSeed: Byte,
                indexSeed: Int,
                out: Array<Any?>,
            ) {
                // With all seeds zero, index is 4, length is 1, value is 121 and last is 0.
                var index = 4 - indexSeed * 3
                val length = 1 - lengthSeed * 3
                var value = valueSeed * 2 + 121
                val table = nameTable
                val bytes = ByteArray(length)
                var position = -1
                val last = length - 1
                if (table == null) {
                    value += last
                    position = -1
                    index++
                }
                // When length is 1 the loop stores one byte and returns before it reads the table,
                // so an empty nameTable is never indexed.
                while (true) {
                    position++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        // Each byte is read as unsigned and becomes a char from 0 to 255, with no
                        // charset decoding.
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    value += table!![index]
                    index++
                }
            }
        }

        override fun isEnabled(): Boolean {
            val out = arrayOfNulls<Any>(1)
            // myTid() shifted right by 22 is 0 for any thread id below 2^22, which gives key 2749.
            decode("", (Process.myTid() shr 22) + 2749, out)
            // A missing or null value reads as false, and a stored value that is not a Boolean
            // makes the cast throw.
            val value = store.get((out[0] as String).intern()) as Boolean?
            return value ?: false
        }

        override fun setEnabled(enabled: Boolean) {
            val out = arrayOfNulls<Any>(1)
            // resolveOpacity(0, 0) returns 0 because the two opacities are equal, so the key here
            // is also 2749.
            decode("", 2749 - Drawable.resolveOpacity(0, 0), out)
            store.put(
                (out[0] as String).intern(), enabled,
            )
        }
    }
}
