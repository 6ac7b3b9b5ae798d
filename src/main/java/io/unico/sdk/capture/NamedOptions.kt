/*
 * NamedOptions pairs a name with a map of options and compares by value, so equals and hashCode
 * both use the two fields. toString builds its text around a prefix and a separator that
 * decryptString writes into one-element arrays. decryptString finds its static helper methods by
 * reflection the first time each is needed, stores them in ReflectionCache.values under fixed
 * keys, and reuses them on later calls. decodeName builds helper method names from dataBytes. The
 * counters and tables in the companion object are shared by every instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

class NamedOptions(
  private val name: String,
  private val options: Map<String, Any>
) {
  fun getName(): String = name

  fun getOptions(): Map<String, Any> = options

  /**
   * The identity check returns early, and the type check rejects null and other classes. Map
   * equality compares entries, not insertion order.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is NamedOptions) {
      return false
    }
    return name == other.name &&
            (options==other.options)
  }

  override fun hashCode(): Int {
    // Uses the same two fields as equals, so equal instances hash alike; for example, a name hash
    // of 2 and an options hash of 5 give 2*31+5 = 67.
    return name.hashCode()*31 + options.hashCode()
  }

  override fun toString(): String {
    val os = arrayOfNulls<Any?>(1)
    // The shift comes from a platform timeout; text and indices are null, so the branch that runs
    // depends on byteMode and uses the encoded argument.
    decryptString(127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), null, null, "", os)
    // intern returns the pooled copy of the decoded prefix.
    val prefix = (os[0] as String).intern()
    val elapsedCpuTime = Process.getElapsedCpuTime()
    val os1 = arrayOfNulls<Any?>(1)
    // Long.compareTo returns -1, 0 or 1 here, so the shift passed is 125, 126 or 127.
    decryptString(elapsedCpuTime.compareTo(0L) + 126, null, null, "", os1)
    // options contributes its own toString, and the trailing empty string only forces a String
    // result.
    return prefix + name + (os1[0] as String).intern() + options + ""
  }

  companion object {
      /**
       * Source bytes that decodeName subtracts step by step; a null value takes decodeName's
       * adjusted start path.
       */
      private var dataBytes: ByteArray? =
          byteArrayOf()
      private var dataOffset: Int = 0
      /**
       * Each char is mapped through a reflected static method before decryptString uses the result
       * as its lookup table; this array itself is not changed.
       */
      private var keyChars: CharArray? = charArrayOf()
      /**
       * Passed through another reflected method; decryptString subtracts the returned int from
       * every looked-up char.
       */
      private var keyShift = 91495436
      private var indexMode = true
      private var byteMode = true
      /**
       * Both counters are updated modulo 128 during decoding, so they stay in 0..127.
       */
      private var tickA = 0
      private var tickB = 1

      init {
          dataOffset = 250
      }

      // Decodes a string from the byte, index or char source and stores it in result[0].
      private fun decryptString(shift: Int, text: String?, indices: IntArray?, encoded: String?, result: Array<Any?>) {
          // Any failure inside, including one thrown by a reflected call, is handled by the catch
          // below.
          try {
              val encodedBytes: ByteArray? = encoded?.toByteArray(charset(""))
              val textChars: CharArray? = text?.let {
                  tickA = (tickB + 119) % 128
                  it.toCharArray()
              }
              val cs = textChars
              val cursor: CipherState = CipherState()
              var keys: CharArray? = keyChars
              if (keys != null) {
                  val length = keys.size
                  // A fresh array holds the mapped keys, so keys can point at it without touching
                  // keyChars.
                  val cs1 = CharArray(length)
                  for (i1 in 0 until length) {
                      val c = keys[i1]
                      val os1 = arrayOf<Any?>(
                          c.code
                      )
                      val values = ReflectionCache.values
                      var o1 = values[-1704588320]
                      val charValue: Char
                      // The class and method are resolved only when the cache slot is empty;
                      // invoke with a null receiver calls a static method.
                      if (o1 == null) {
                          val c = ReflectionCache.loadClass(
                              (1348 - SystemClock.elapsedRealtime().compareTo(0L)),
                              (37 + TextUtils.lastIndexOf("", '0')),
                              ((32642 - View.resolveSizeAndState(0, 0, 0)).toChar())
                          ) as Class<*>
                          val b: Short = 0.toShort()

                          val b1: Short = b

                          val os2 = arrayOfNulls<Any?>(1)

                          decodeName(b, b1.toInt(), b1, os2)

                          o1 = c.getMethod(os2[0] as String, Int::class.javaPrimitiveType)

                          values[-1704588320] = o1
                      }
                      charValue = (o1 as Method).invoke(null, *os1) as Char
                      cs1[i1] = charValue
                      tickA = (tickB + 17) % 128
                  }
                  keys = cs1
              }
              val keyIntValue = keyShift
              val os1 = arrayOf<Any?>(
                  keyIntValue
              )
              val values1 = ReflectionCache.values
              var o1 = values1[-1023055513]
              val intValue: Int
              if (o1 == null) {
                  val c = ReflectionCache.loadClass(
                      (2295 + (ViewConfiguration.getPressedStateDuration() shr 16)),
                      (41 - TextUtils.lastIndexOf("", '0', 0)),
                      (40273 - Color.green(0)).toChar()
                  ) as Class<*>
                  val b: Short = 0.toShort()

                  val b1: Short = (b + 1).toShort()

                  val os2 = arrayOfNulls<Any?>(1)

                  decodeName(b, b1.toInt(), (b1 - 1).toShort(), os2)

                  o1 = c.getMethod(os2[0] as String, Int::class.javaPrimitiveType)

                  values1[-1023055513] = o1
              }
              intValue = (o1 as Method).invoke(null, *os1) as Int
              // Reads encodedBytes from the end, so output is reversed: with 3 bytes, position 0
              // reads byte 2. Each byte plus shift indexes keys, and intValue is subtracted.
              // Nothing in this loop changes position itself; the loop relies on the reflected
              // method that receives the cursor to advance it.
              if (byteMode) {
                  val cs1 = CharArray(encodedBytes!!.size)
                  cursor.length = encodedBytes.size
                  cursor.position = 0
                  while (cursor.position < cursor.length) {
                      cs1[cursor.position] = (keys!![encodedBytes[cursor.length - cursor.position - 1] + shift].code - intValue).toChar()
                      val os11 = arrayOfNulls<Any?>(2)
                      os11[1] = cursor
                      os11[0] = cursor
                      val values11 = ReflectionCache.values
                      var o11 = values11[1172771494]
                      if (o11 == null) {
                          val cls = ReflectionCache.loadClass(
                              (3176 - (ViewConfiguration.getScrollDefaultDelay() shr 16)),
                              ((ViewConfiguration.getPressedStateDuration() shr 16) + 52),
                              ((KeyEvent.getMaxKeyCode() shr 16).toChar())
                          ) as Class<*>
                          o11 = cls.getMethod("", Any::class.java,
                              Any::class.java)
                          values11[1172771494] = o11
                      }
                      (o11 as Method).invoke(null, *os11)
                  }
                  result[0] = String(cs1)
                  return
              }
              // Reads indices back to front, subtracts shift to get the key index, and advances
              // position directly.
              if (!indexMode) {
                  val cs1 = CharArray(indices!!.size)
                  cursor.length = indices.size
                  cursor.position = 0
                  while (cursor.position < cursor.length) {
                      cs1[cursor.position] = (keys!![indices[cursor.length - cursor.position - 1] - shift].code - intValue).toChar()
                      cursor.position = cursor.position + 1
                      tickB = (tickA + 75) % 128
                  }
                  result[0] = String(cs1)
                  return
              }
              // Reached only when neither earlier branch returns; char codes of text minus shift
              // index the keys, again in reverse order.
              val cs1 = CharArray(cs!!.size)
              cursor.length = cs.size
              cursor.position = 0
              while (cursor.position < cursor.length) {
                  cs1[cursor.position] = (keys!![cs[cursor.length - cursor.position - 1].code - shift].code - intValue).toChar()
                  val os11 = arrayOfNulls<Any?>(2)
                  os11[1] = cursor
                  os11[0] = cursor
                  val values11 = ReflectionCache.values
                  var o11 = values11[1172771494]
                  if (o11 == null) {
                      val cls = ReflectionCache.loadClass(
                          3176 - Color.green(0),
                          52 + (ViewConfiguration.getTapTimeout() shr 16),
                          (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                      ) as Class<*>
                      o11 = cls.getMethod("", Any::class.java, Any::class.java)
                      values11[1172771494] = o11
                  }
                  (o11 as Method).invoke(null, *os11)
                  tickB = (tickA + 115) % 128
              }
              result[0] = String(cs1)
              return
          } catch (undeclared: Throwable) {
              // Method.invoke wraps errors in InvocationTargetException, so the underlying cause
              // is rethrown when one exists.
              val cause = undeclared.cause
              if (cause != null) {
                  throw cause
              }
              throw undeclared
          }
      }

      /**
       * Builds a 1 - s1*3 byte name. Each later byte is the previous one minus the next dataBytes
       * entry, read from index 4 - s*4 onward. With s1 of 0, only one byte is written, before any
       * read of dataBytes, so the loop ends on its first pass.
       */
      private fun decodeName(s: Short, i: Int, s1: Short, os: Array<Any?>) {
          val i1 = 1 - s1 * 3
          var i2 = 4 - s * 4
          var i3 = i * 4 + 111
          val bs = dataBytes
          val bs1 = ByteArray(i1)
          val i4 = i1 - 1
          var i5: Int
          if (bs == null) {
              i3 += -i4
              i2++
              i5 = 0
          } else {
              i5 = 0
          }
          while (true) {
              bs1[i5] = i3.toByte()
              if (i5 == i4) {
                  // ISO_8859_1 turns each byte into exactly one char.
                  os[0] = String(bs1, Charsets.ISO_8859_1)
                  return
              }
              i5++
              i3 += -bs!![i2]
              i2++
          }
      }
  }
}
