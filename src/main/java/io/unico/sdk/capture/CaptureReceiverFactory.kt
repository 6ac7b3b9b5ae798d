/*
 * Supplies CaptureReceiver instances through a singleton Function0: invoke resolves a
 * CaptureDependency from ServiceLocator and wraps it in DefaultCaptureReceiver, or throws
 * NotImplementedError when none is registered. The error text comes from decryptString, which maps
 * index values through a key character table, subtracts an offset from a reflectively resolved
 * method, and writes the reversed result into a one-slot output array. Reflective methods are
 * resolved once and kept in ReflectionCache.values under fixed integer keys, with their names
 * built by decodeChunk from encryptedBytes. The companion's init block sets all shared state
 * before INSTANCE is created, and invoke and decryptString keep advancing its modulo-128 counter
 * pairs.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class CaptureReceiverFactory : Lambda<CaptureReceiver>(0), Function0<CaptureReceiver> {
  /**
   * Returns whatever createReceiver yields; the arithmetic around it only advances the invokeCycle
   * pair modulo 128, and the two % 2 results are discarded.
   */
  override fun invoke(): CaptureReceiver {
    val first = invokeCycle + 27
    invokeCycleNext = first % 128
    first % 2
    val receiver = createReceiver()
    val second = invokeCycleNext + 89
    invokeCycle = second % 128
    second % 2
    return receiver
  }

  /**
   * A null lookup falls through to the run block; a non-null object of another type would fail the
   * cast with ClassCastException instead.
   */
  fun createReceiver(): CaptureReceiver = (ServiceLocator.get(CaptureDependency::class) as CaptureDependency?)
    ?.let { dependency ->
      DefaultCaptureReceiver(dependency)
    }
    ?: run {
      val simpleName = CaptureDependency::class.simpleName
      val message = arrayOfNulls<Any>(1)
      // decryptString hands back its text through message[0] rather than a return value; the
      // interned string is appended to the dependency class's simple name to form the error
      // message.
      decryptString((ViewConfiguration.getWindowTouchSlop() shr 8) + 127, null, null, "", message)
      throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

  companion object {
    @JvmField
    val INSTANCE: CaptureReceiverFactory
    private var encryptedBytes: ByteArray? = null
    private var keySeed: Int = 0
    private var keyChars: CharArray? = null
    private var keyOffset: Int = 0
    /**
     * When false, decryptString reads its indices from the IntArray argument; initKeys copies this
     * into ascendingMode, so both start out true.
     */
    private var keyFlag: Boolean = false
    private var ascendingMode: Boolean = false
    private var decodeCycle: Int = 0
    private var decodeCycleNext: Int = 0
    private var invokeCycle: Int = 0
    private var invokeCycleNext: Int = 0

    @JvmStatic
    internal fun initEncryption() {
      encryptedBytes = ByteArray(0)
      keySeed = 251
    }

    @JvmStatic
    internal fun initKeys() {
      keyChars = CharArray(0)
      keyOffset = 91495536
      keyFlag = true
      ascendingMode = keyFlag
    }

    /**
     * Exactly one source is read: alphabet when ascendingMode is set, otherwise reversedNumbers
     * when keyFlag is false, otherwise numbersJoined, and the chosen one must be non-null or its
     * !! throws. Output char i is chars[source[length-1-i] adjusted by shift] minus intValue, so
     * the output is reversed relative to the input.
     */
    private fun decryptString(shift: Int, numbersJoined: String?, reversedNumbers: IntArray?, alphabet: String?, result: Array<Any?>) {
      // ISO_8859_1 gives one byte per char, but Kotlin bytes are signed, so chars above 127 become
      // negative indices before shift is added.
      val t = alphabet?.toByteArray(Charsets.ISO_8859_1)
      if (t != null) {
        val step = decodeCycle + 17
        decodeCycleNext = step % 128
        step % 2
      }
      val numbersJoined = numbersJoined?.toCharArray()
      val cursor = CipherState()
      // The key table is translated char by char through a reflectively resolved mapper
      var chars = keyChars
      // With null keyChars no translation happens and chars stays null, so the later chars!!
      // throws as soon as any character is decoded.
      if (chars != null) {
        val step = decodeCycle + 121
        decodeCycleNext = step % 128
        val length = chars.size
        val decoded = CharArray(length)
        for (index in 0 until length) {
          val inner = decodeCycleNext + 117
          decodeCycle = inner % 128
          inner % 2
          val source = chars[index]
          val charValue = try {
            // The lookup only misses on the first character of the first call; later characters
            // and calls reuse the cached Method.
            var method = ReflectionCache.values.get(-1704588320)
            if (method == null) {
              val owner = ReflectionCache.loadClass(
                1347 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                TextUtils.indexOf("", '0') + 37,
                (((Process.getThreadPriority(0) + 20) shr 6) + 32642).toChar()
              ) as Class<*>
              val name = arrayOfNulls<Any>(1)
              decodeChunk(0, 0, 0, name)
              method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              ReflectionCache.values.put(-1704588320, method)
            }
            (method as Method).invoke(null, source.code) as Char
          } catch (e: Throwable) {
            // Method.invoke wraps the target's exceptions in InvocationTargetException; rethrowing
            // the cause passes the original exception to the caller.
            throw e.cause ?: e
          }
          decoded[index] = charValue
        }
        chars = decoded
      }
      val offset = keyOffset
      // The resulting intValue is subtracted from every decoded char code in all three branches.
      val intValue = try {
        var method = ReflectionCache.values.get(-1023055513)
        if (method == null) {
          val owner = ReflectionCache.loadClass(
            2294 - TextUtils.lastIndexOf("", '0'),
            42 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            (40273 - TextUtils.getOffsetAfter("", 0)).toChar()
          ) as Class<*>
          val name = arrayOfNulls<Any>(1)
          decodeChunk(0, 0, 1, name)
          method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
          ReflectionCache.values.put(-1023055513, method)
        }
        (method as Method).invoke(null, offset) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      // Byte source, read back to front; the cursor is advanced reflectively
      if (ascendingMode) {
        val step = decodeCycleNext + 57
        decodeCycle = step % 128
        cursor.length = t!!.size
        val decryptedChars = CharArray(cursor.length)
        // The starting index depends on step parity: an odd step skips position 0, leaving it as
        // the zero char.
        cursor.index = if (step % 2 != 0) 1 else 0
        while (cursor.index < cursor.length) {
          // With length 3, position 0 reads t[2] and position 2 reads t[0]; the loop never
          // increments cursor.index itself.
          decryptedChars[cursor.index] = (chars!![t[cursor.length - 1 - cursor.index] + shift].code - intValue).toChar()
          try {
            var method = ReflectionCache.values.get(1172771494)
            if (method == null) {
              val first = View.resolveSize(0, 0) + 3176
              val second = 52 - ExpandableListView.getPackedPositionGroup(0L)
              val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
              method = (ReflectionCache.loadClass(first, second, (elapsedRealtimeNanos.compareTo(0L) - 1).toChar()) as Class<*>)
                .getMethod("", Any::class.java, Any::class.java)
              ReflectionCache.values.put(1172771494, method)
            }
            (method as Method).invoke(null, cursor, cursor)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        result[0] = (String(decryptedChars))
        return
      }
      // Int source, read back to front
      if (keyFlag.not()) {
        cursor.length = reversedNumbers!!.size
        val decryptedChars = CharArray(cursor.length)
        cursor.index = 0
        while (cursor.index < cursor.length) {
          // Here shift is subtracted from the index rather than added as in the byte branch; an
          // index outside chars throws ArrayIndexOutOfBoundsException.
          decryptedChars[cursor.index] = (chars!![(reversedNumbers[(cursor.length - 1 - cursor.index)] - shift)].code - intValue).toChar()
          cursor.index++
        }
        result[0] = (String(decryptedChars))
        return
      }
      // Char source, read back to front; the cursor is advanced reflectively
      cursor.length = numbersJoined!!.size
      val decryptedChars = CharArray(cursor.length)
      cursor.index = 0
      while (cursor.index < cursor.length) {
        // Uses each char's code as the number, with the same reversed order and subtraction of
        // shift as the int branch.
        decryptedChars[cursor.index] = (chars!![(numbersJoined[(cursor.length - 1 - cursor.index)].code - shift)].code - intValue).toChar()
        try {
          var method = ReflectionCache.values.get(1172771494)
          if (method == null) {
            val first = View.MeasureSpec.getSize(0) + 3176
            val second = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 52
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            method = (ReflectionCache.loadClass(first, second, (packedPositionForChild.compareTo(0L) + 1).toChar()) as Class<*>)
              .getMethod("", Any::class.java, Any::class.java)
            ReflectionCache.values.put(1172771494, method)
          }
          (method as Method).invoke(null, cursor, cursor)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        val step = decodeCycle + 85
        decodeCycleNext = step % 128
        step % 2
      }
      result[0] = (String(decryptedChars))
    }

    /**
     * Builds a string of shift*2+1 bytes as a running sum: the first byte is key*4+111 and each
     * later byte adds encryptedBytes[idx] to the previous value, wrapping through toByte. With
     * shift 0 the size is 1, so the loop returns before reading data.
     */
    private fun decodeChunk(shift: Short, length: Short, key: Byte, result: Array<Any?>) {
      var idx = 4 - length * 3
      val size = shift * 2 + 1
      val data = encryptedBytes
      var x = key * 4 + 111
      val myArrayCopy = ByteArray(size)
      var j = 0
      // When encryptedBytes is null the start value is bumped by idx first, and any call needing
      // more than one byte then fails at data!!.
      if (data == null) {
        x += idx
        idx++
      }

      while (true) {
        val next = j + 1
        myArrayCopy[j] = x.toByte()
        if (next == size) {
          result[0] = String(myArrayCopy, Charsets.ISO_8859_1)
          return
        }
        x += data!![idx]
        idx++
        j = next
      }
    }

    /**
     * Runs once at class initialization and fills every shared field before INSTANCE exists.
     */
    init {
      initEncryption()
      decodeCycle = 0
      decodeCycleNext = 1
      invokeCycle = 0
      invokeCycleNext = 1
      initKeys()
      INSTANCE = CaptureReceiverFactory()
      // invokeCycleNext must already be 1 here: 1 + 61 = 62 is even, so nothing is thrown; left at
      // its default 0 the sum would be 61 and the NullPointerException would abort class
      // initialization.
      val check = invokeCycleNext + 61
      invokeCycle = check % 128
      if (check % 2 != 0) {
        throw NullPointerException()
      }
    }
  }
}
