/*
 * Forwards enabled-state changes to an EnabledStateHolder. Its companion exposes resolveCharacter,
 * which gets a char from two ints by calling a static method found by reflection. decodeString
 * builds that method's name from decodeTable, and the Method is cached in ReflectionCache.values
 * so that later calls skip the lookup.
 */
package io.unico.sdk.capture

import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class EnabledStateUpdater (
   private val stateHolder: EnabledStateHolder
) {

   /**
    * Passes the flag straight to the holder; also only scopes the call, and the holder it returns
    * is discarded.
    */
   fun setEnabled(enabled: Boolean) {

       stateHolder.also {
           it.setEnabled(enabled)
       }
   }

    companion object {
        private val decodeTable: ByteArray = byteArrayOf()
        private val decodeSeed = 43

        /**
         * Builds 1 - lengthKey * 2 bytes: the first byte is valueKey * 3 + 108, and each later one
         * adds the next table byte, starting at index 4 - offsetKey * 3. A lengthKey above 0 gives
         * a negative size, and ByteArray throws.
         */
        private fun decodeString(lengthKey: Short, valueKey: Int, offsetKey: Int, os: Array<Any?>) {
            val bArr = decodeTable
            val length = 1 - lengthKey * 2
            var index = 4 - offsetKey * 3
            var value = valueKey * 3 + 108
            val out = ByteArray(length)
            // position starts at -1 because it is incremented before each write.
            var position = -1
            val last = length - 1
            if (bArr == null) {
                index++
                value = last + value
            }
            while (true) {
                position++
                out[position] = value.toByte()
                // When length is 1, as resolveCharacter requests, this returns after the first
                // byte and decodeTable is never read.
                if (position == last) {
                    os[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                val b = bArr[index]
                index++
                value += b
            }
        }

        @JvmStatic
        fun resolveCharacter(first: Int, second: Int): Char {
            return try {
                val os = arrayOfNulls<Any>(2)
                os[1] = second
                os[0] = first
                val values = ReflectionCache.values
                var method = values.get(1583391445)
                if (method == null) {
                    // The computed loadClass arguments must name a class that has a public static
                    // method taking two ints.
                    val owner = ReflectionCache.loadClass(
                        KeyEvent.getModifierMetaStateMask().toByte() + 2971,
                        View.MeasureSpec.getMode(0) + 43,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                    ) as Class<*>
                    val lengthKey: Byte = 0
                    val valueKey: Byte = lengthKey
                    val name = arrayOfNulls<Any>(1)
                    decodeString(lengthKey.toShort(), valueKey.toInt(), valueKey.toInt(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    values.put(1583391445, method)
                }
                (method as Method).invoke(null, *os) as Char
            } catch (th: Throwable) {
                // Unwraps the InvocationTargetException from invoke, so the caller sees the
                // underlying exception.
                throw th.cause ?: th
            }
        }
    }

}
