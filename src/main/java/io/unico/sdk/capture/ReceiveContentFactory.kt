/*
 * Returns a ReceiveContentListener by wrapping the ReceiveContentSource registered in
 * ServiceLocator in a ReceiveContentHandler; invoke is the entry point and create does the lookup.
 * The companion's init sets the cipher table, name table and parity counters before INSTANCE is
 * built. When no source is registered, create builds its error text with decrypt. decrypt maps a
 * character table through reflected methods and chains characters through one of two mixers chosen
 * by the input bytes. It then rotates, reverses and shifts the result, while decodeName supplies
 * the reflected method names.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Builds a [ReceiveContentListener] from the registered [ReceiveContentSource].
 */
internal class ReceiveContentFactory : () -> ReceiveContentListener {

  override fun invoke(): ReceiveContentListener {
    // Only init writes opaqueA, setting it to 0, so counter is 33 on every call. That is odd, so
    // the first branch returns the new listener and leaves opaqueB at 33.
    val counter = opaqueA + 33
    opaqueB = counter % 128
    if (counter % 2 != 0) {
      return create()
    }
    create()
    throw NullPointerException()
  }

  fun create(): ReceiveContentListener {
    val dependency = ServiceLocator.resolve(ReceiveContentSource::class)
    if (dependency != null) {
      val source = dependency as ReceiveContentSource
      return ReceiveContentHandler(source)
    }
    // When no source is registered, the NotImplementedError message joins the class's simple name
    // and decrypt's interned output.
    val simpleName = ReceiveContentSource::class.simpleName
    val params = intArrayOf()
    val out = arrayOfNulls<Any>(1)
    decrypt("", params, true, out)
    val message = simpleName + (out[0] as String).intern()
    throw NotImplementedError(message)
  }

  companion object {
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    private var cipherTable: CharArray? = null
    private var cipherCounterA = 0
    private var cipherCounterB = 0
    private var opaqueA = 0
    private var opaqueB = 0

    @JvmField
    val INSTANCE: ReceiveContentFactory

    /**
     * nameSeed is zeroed and then set to 119 by initNameTable; the mixer lookups mask that value.
     * The closing check uses opaqueA 0, so counter is 113, which is odd, and init finishes.
     */
    init {
      nameSeed = 0
      initNameTable()
      cipherCounterA = 0
      cipherCounterB = 1
      opaqueA = 0
      opaqueB = 1
      initCipherTable()
      INSTANCE = ReceiveContentFactory()
      val counter = opaqueA + 113
      opaqueB = counter % 128
      if (counter % 2 == 0) {
        throw NullPointerException()
      }
    }

    private fun initCipherTable() {
      // An empty cipherTable is still non-null, so decrypt enters its mapping loop, which then
      // runs no iterations.
      cipherTable = charArrayOf()
    }

    private fun initNameTable() {
      nameBytes = byteArrayOf()
      nameSeed = 119
    }

    /**
     * Decodes an encoded string; [params] holds the table start, length, shift and rotation.
     */
    private fun decrypt(input: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
      // A null input leaves bytes null, which skips the mixing stage. With init's cipherCounterB
      // of 1, counter is 110, which is even, so the encoding branch that returns normally runs.
      var raw: Any? = input
      if (input != null) {
        val counter = cipherCounterB + 109
        cipherCounterA = counter % 128
        if ((if (counter % 2 != 0) 84 else 34) != 84) {
          raw = input.toByteArray(charset("ISO-8859-1"))
        } else {
          raw = input.toByteArray(charset("ISO-8859-1"))
          throw ArithmeticException("/ by zero")
        }
      }
      val bytes = raw as ByteArray?
      val cursor = CipherState()
      // start + length must lie within the table. When bytes is present, it needs at least length
      // entries, one selector byte per output position.
      val start = params[0]
      val length = params[1]
      val shift = params[2]
      val rotation = params[3]
      var table = cipherTable
      // Each table character is replaced by what the cached one-int method returns for its code.
      // The stored cipherTable itself is left unchanged.
      if (table != null) {
        val size = table.size
        val decoded = CharArray(size)
        for (index in 0 until size) {
          val counter = cipherCounterB + 61
          cipherCounterA = counter % 128
          val value = table[index]
          val result = try {
            val args = arrayOf<Any?>(value.code)
            val cache = ReflectionCache.values
            var method = cache.get(183929420)
            if (method == null) {
              val classSeed = 1048 - TextUtils.getOffsetBefore("", 0)
              val elapsed = SystemClock.elapsedRealtimeNanos()
              val holder = ReflectionCache.loadClass(
                classSeed,
                elapsed.compareTo(0L) + 59,
                (7349 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
              ) as Class<*>
              val seed: Byte = 0
              val offset = (seed - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(seed.toInt(), offset, (offset + 1).toByte(), name)
              method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              cache.put(183929420, method)
            }
            (method as Method).invoke(null, *args) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          decoded[index] = result
        }
        table = decoded
      }
      var chars = CharArray(length)
      System.arraycopy(table, start, chars, 0, length)
      if (bytes != null) {
        val mixed = CharArray(length)
        cursor.index = 0
        var previous = '\u0000'
        while (true) {
          // No line here increments cursor.index, so the loop ends only after the advance call
          // moves it to length or beyond.
          val position = cursor.index
          if (position >= length) {
            val counter = cipherCounterA + 19
            cipherCounterB = counter % 128
            chars = mixed
            break
          }
          val counter = cipherCounterB + 69
          cipherCounterA = counter % 128
          // On an odd counter, a zero byte selects the first mixer; on an even counter, a byte of
          // 1 does. Any other byte selects the second. For example, byte 0 selects the first mixer
          // at counter 71 but the second at counter 70.
          val useFirstTable = if (counter % 2 != 0) {
            (if (bytes[position].toInt() == 0) 33 else 15) == 33
          } else {
            bytes[position].toInt() == 1
          }
          if (useFirstTable) {
            val current = chars[position]
            val result = try {
              val args = arrayOfNulls<Any>(2)
              args[1] = previous.code
              args[0] = current.code
              val cache = ReflectionCache.values
              var method = cache.get(-1886657437)
              if (method == null) {
                val holder = ReflectionCache.loadClass(
                  (ViewConfiguration.getTouchSlop() shr 8) + 963,
                  43 - (ViewConfiguration.getEdgeSlop() shr 16),
                  (Process.myTid() shr 22).toChar()
                ) as Class<*>
                // 119 and 1 is 1, while the second mixer uses 119 and 0xa, which is 2. Both
                // lookups pass start -1 and lengthSeed 0.
                val seed = (nameSeed and 1).toByte()
                val offset = (-seed).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(seed.toInt(), offset, (offset + 1).toByte(), name)
                val methodName = name[0] as String
                method = holder.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache.put(-1886657437, method)
              }
              (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            mixed[position] = result
          } else {
            val current = chars[position]
            val result = try {
              val args = arrayOfNulls<Any>(2)
              args[1] = previous.code
              args[0] = current.code
              val cache = ReflectionCache.values
              var method = cache.get(1583391445)
              if (method == null) {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val elapsed = SystemClock.elapsedRealtimeNanos()
                val holder = ReflectionCache.loadClass(
                  (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2970,
                  elapsed.compareTo(0L) + 42,
                  (Process.myTid() shr 22).toChar()
                ) as Class<*>
                val seed = (nameSeed and 0xa).toByte()
                val offset = (seed - 3).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(seed.toInt(), offset, (offset + 1).toByte(), name)
                val methodName = name[0] as String
                method = holder.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache.put(1583391445, method)
              }
              (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            mixed[position] = result
          }
          // cursor.index still equals position here, so previous is the character just written.
          previous = mixed[cursor.index]
          // Advances the cursor to the next position.
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = cursor
            args[0] = cursor
            val cache = ReflectionCache.values
            var method = cache.get(-1833498568)
            if (method == null) {
              val classSeed = 140 - Process.getGidForName("")
              val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
              method = (ReflectionCache.loadClass(
                classSeed,
                zoomTimeout.compareTo(0L) + 33,
                TextUtils.getOffsetBefore("", 0).toChar()
              ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
              cache.put(-1833498568, method)
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
      // This is a left rotation. For length 5 and rotation 2, split is 3, so ABCDE becomes CDEAB.
      // A rotation larger than length makes split negative and arraycopy throws.
      if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        val split = length - rotation
        System.arraycopy(copy, 0, chars, split, rotation)
        System.arraycopy(copy, rotation, chars, 0, split)
      }
      // For example, with length 4, slot 0 takes chars[3] and slot 3 takes chars[0].
      if (reverse) {
        val reversed = CharArray(length)
        cursor.index = 0
        while (true) {
          var position = cursor.index
          if (position >= length) {
            chars = reversed
            break
          }
          val counter = cipherCounterB + 65
          cipherCounterA = counter % 128
          reversed[position] = chars[length - position - 1]
          position++
          cursor.index = position
        }
      }
      // Each code unit drops by shift, so with shift 3 the code 0x48 becomes 0x45.
      if (shift > 0) {
        var position = 0
        while (true) {
          cursor.index = position
          position = cursor.index
          if (position >= length) {
            break
          }
          chars[position] = chars[position] - shift
          position++
        }
      }
      out[0] = String(chars)
    }

    /**
     * Decodes a reflective member name from [nameBytes].
     */
    private fun decodeName(seed: Int, start: Byte, lengthSeed: Byte, out: Array<Any?>) {
      val source = nameBytes
      // All three calls pass start -1 and lengthSeed 0, so position starts at 3 and size is 1. The
      // loop stores value, 110 - seed, and returns before reading nameBytes.
      var value = 110 - seed
      val size = 1 - lengthSeed * 3
      var position = start + 4
      val result = ByteArray(size)
      val last = size - 1
      if (source == null) {
        value += position
      }
      var index = 0
      while (true) {
        result[index] = value.toByte()
        if (index == last) {
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        // In contrast to the other decodeName, position advances before each read and entries are
        // added rather than subtracted.
        position++
        index++
        value += source!![position]
      }
    }
  }
}
