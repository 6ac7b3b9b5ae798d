/*
 * Supplies a CaptureService when called as a zero-argument function: createRegistration resolves a
 * Context and a CaptureDependency from ServiceLocator and passes them, with two strings built by
 * decodeString, to the CaptureService constructor. decodeString maps each char of charTable
 * through a method found by reflection, transforms the chars pairwise with further reflected
 * methods, then may rotate, reverse and shift them. Each reflected Method is looked up on first
 * use and kept in the shared ReflectionCache.values map under a fixed integer key, so later calls
 * skip the class load. The init block must run before any decoding, because it fills keyMask,
 * byteTable and charTable, which the decoders read. The stateA to stateD counters are advanced on
 * each call, and their parity selects branches.
 */
package io.unico.sdk.capture

import android.content.Context
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object dispatchNestedRegistration : Function0<CaptureService> {

  /**
   * Set to 139 by initByteTable; masked with 6 or 5 it gives the seed for decodeBytes, e.g. 139
   * and 6 is 2, so the seed is 2 and the offset is -1.
   */
  private var keyMask: Int = 0
  private var byteTable: ByteArray? = null
  private var charTable: CharArray? = null
  /**
   * Each update keeps these counters in 0..127 through % 128 and reads a different counter, so the
   * values pass from one to another.
   */
  private var stateB: Int = 0
  private var stateC: Int = 0
  private var stateD: Int = 0
  private var stateA: Int = 0

  private fun initByteTable() {
    byteTable = byteArrayOf()
    keyMask = 139
  }

  /**
   * Refers to the same map as ReflectionCache.values; lookups read through ReflectionCache.values
   * and store through this property, so there is one cache.
   */
  private val values: MutableMap<Any, Any>
    get() = ReflectionCache.values

  private fun initCharTable() {
    charTable = charArrayOf()
  }

  /**
   * Order matters: initByteTable sets keyMask to 139 after it was zeroed here, and stateD ends as
   * 15 because stateC is still 0.
   */
  init {
    keyMask = 0
    initByteTable()
    stateB = 0
    stateA = 1
    stateC = 0
    stateD = 1
    initCharTable()
    stateD = (stateC + 15) % 128
    if ((stateC + 15) % 2 != 0) {
    }
  }

  // Builds a string from the byte table into out[0], one char per byte.
  private fun decodeBytes(seed: Byte, offset: Int, count: Int, out: Array<Any?>) {
    // Each output char is a running sum: value starts at seed + 108, and each later step adds the
    // next table byte. The length is 1 - 2 * count, so the callers' count of 0 (seedOffset + 1
    // with seedOffset -1) yields one char.
    var value = seed + 108
    val length = 1 - count * 2
    var position = offset + 4
    val table = byteTable
    var index = 0
    val result = ByteArray(length)
    if (table == null) {
      index = 0
      value = position + length
    }
    while (true) {
      // Only the low 8 bits are kept, and ISO_8859_1 maps each byte to the char with the same code
      // 0..255.
      result[index] = value.toByte()
      index++
      if (index == length) {
        out[0] = String(result, Charsets.ISO_8859_1)
        return
      }

      position++
      value += table!![position]
    }
  }

  // Decodes a string from the char table and the given parameters into out[0].
  private fun decodeString(str: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
    // An odd (stateB + 125) runs the whole decoding; an even one falls through to the
    // NullPointerException at the end.
    stateA = (stateB + 125) % 128
    if ((stateB + 125) % 2 != 0) {
      val bytes = if (str != null) (str as java.lang.String).getBytes("") else null
      val indexCounter = CipherState()
      // params holds, in order, the start in the char table, the result length, the amount
      // subtracted from each char and the rotation amount.
      val offset = params[0]
      val length = params[1]
      val shift = params[2]
      val rotation = params[3]
      var table = charTable
      if (table != null) {
        stateB = (stateA + 45) % 128
        if ((stateA + 45) % 2 != 0) {
        }
        // Each table char goes through a reflected static one-int method, and the returned Char
        // fills a mapped copy; the charTable field itself is not replaced.
        val mapped = CharArray(table!!.size)
        val size = table!!.size
        for (index in 0 until size) {
          val ch = table!![index]
          val args = arrayOfNulls<Any>(1)
          args[0] = Integer.valueOf(ch.toInt())
          try {
            // Checks the cache first; on a miss it loads the class through
            // ReflectionCache.loadClass, builds the method name with decodeBytes and stores the
            // Method under the same key.
            var method: Method? = ReflectionCache.values[183929420] as Method?
            if (method == null) {
              val complexToFloat = TypedValue.complexToFloat(0)
              val maxVolume = AudioTrack.getMaxVolume()
              // The sign tests turn each platform float into -1, 0 or 1 before the constant is
              // added.
              val cls = ReflectionCache.loadClass((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1048, (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 59, (TextUtils.indexOf("", "") + 7349).toChar()) as Class<*>
              val seed = (keyMask and 6).toByte()
              val seedOffset = (seed - 3).toByte()
              val nameOut = arrayOfNulls<Any>(1)
              decodeBytes(seed, seedOffset.toInt(), (seedOffset + 1).toByte().toInt(), nameOut)
              method = cls.getMethod(nameOut[0] as String, Integer.TYPE)
              values[183929420] = method
            }
            mapped[index] = (method as Method?)!!.invoke(null, *args) as Char
          } catch (th: Throwable) {
            // Method.invoke wraps any exception from the target in InvocationTargetException;
            // rethrowing the cause surfaces the original exception, or th itself when it has no
            // cause.
            throw th.cause ?: th
          }

        }
        table = mapped
      }
      var chars = CharArray(length)
      // Takes length chars starting at offset; if offset + length exceeds the table, this throws
      // ArrayIndexOutOfBoundsException.
      System.arraycopy(table, offset, chars, 0, length)
      if (bytes != null) {
        val transformed = CharArray(length)
        indexCounter.index = 0
        var previous: Char = 0.toChar()
        // Whether the byte of str at this position equals 1 picks one of two reflected two-int
        // methods. Both receive the current char and the previous output char, starting from char
        // 0, so each result depends on the one before it.
        while (indexCounter.index < length) {
          if (bytes!![indexCounter.index].toInt() != 1) {
            val current = chars[indexCounter.index]
            val args = arrayOfNulls<Any>(2)
            args[1] = Integer.valueOf(previous.toInt())
            args[0] = Integer.valueOf(current.toInt())
            try {
              var method: Method? = ReflectionCache.values[1583391445] as Method?
              if (method == null) {
                val cls = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0, 0) + 2971, TextUtils.lastIndexOf("", '0', 0) + 44, View.combineMeasuredStates(0, 0).toChar()) as Class<*>
                val seed = 0.toByte()
                val seedOffset = (seed - 1).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes(seed, seedOffset.toInt(), (seedOffset + 1).toByte().toInt(), nameOut)
                method = cls.getMethod(nameOut[0] as String, Integer.TYPE, Integer.TYPE)
                values[1583391445] = method
              }
              transformed[indexCounter.index] = (method as Method?)!!.invoke(null, *args) as Char
            } catch (th: Throwable) {
              throw th.cause ?: th
            }

            stateB = (stateA + 9) % 128
            if ((stateA + 9) % 2 != 0) {
            }
          } else {
            val current = chars[indexCounter.index]
            val args = arrayOfNulls<Any>(2)
            args[1] = Integer.valueOf(previous.toInt())
            args[0] = Integer.valueOf(current.toInt())
            try {
              var method: Method? = ReflectionCache.values[-1886657437] as Method?
              if (method == null) {
                val cls = ReflectionCache.loadClass(963 - (ViewConfiguration.getScrollBarSize() shr 8), 43 - (Process.getThreadPriority(0) + 20 shr 6), (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()) as Class<*>
                val seed = (keyMask and 5).toByte()
                val seedOffset = (-seed).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes(seed, seedOffset.toInt(), (seedOffset + 1).toByte().toInt(), nameOut)
                method = cls.getMethod(nameOut[0] as String, Integer.TYPE, Integer.TYPE)
                values[-1886657437] = method
              }
              transformed[indexCounter.index] = (method as Method?)!!.invoke(null, *args) as Char
            } catch (th: Throwable) {
              throw th.cause ?: th
            }

          }
          previous = transformed[indexCounter.index]
          // Only this reflected two-Object call receives the counter, so the loop moves on only if
          // it changes indexCounter.index; nothing else here increments it.
          val counterArgs = arrayOf<Any>(indexCounter, indexCounter)
          try {
            var method: Method? = ReflectionCache.values[-1833498568] as Method?
            if (method == null) {
              method = (ReflectionCache.loadClass(141 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), 33 - TextUtils.lastIndexOf("", '0'), (Process.getThreadPriority(0) + 20 shr 6).toChar()) as Class<*>).getMethod("", Any::class.java, Any::class.java)
              values[-1833498568] = method
            }
            method!!.invoke(null, *counterArgs)
          } catch (th: Throwable) {
            throw th.cause ?: th
          }

        }
        chars = transformed
      }
      // When (stateB + 65) is odd, chars are rotated left by rotation: with length 5 and rotation
      // 2, abcde becomes cdeab.
      if (rotation > 0) {
        stateA = (stateB + 65) % 128
        if ((stateB + 65) % 2 == 0) {
          val rotated = CharArray(length)
          System.arraycopy(chars, 1, rotated, 0, length)
          System.arraycopy(rotated, 1, chars, length - rotation, rotation)
          System.arraycopy(rotated, rotation, chars, 1, length / rotation)
        } else {
          val rotated = CharArray(length)
          System.arraycopy(chars, 0, rotated, 0, length)
          System.arraycopy(rotated, 0, chars, length - rotation, rotation)
          System.arraycopy(rotated, rotation, chars, 0, length - rotation)
        }
      }
      // Fills a reversed copy from the last char backward, e.g. abc becomes cba.
      if (reverse) {
        val reversed = CharArray(length)
        indexCounter.index = 0
        while (indexCounter.index < length) {
          stateA = (stateB + 11) % 128
          reversed[indexCounter.index] = chars[length - indexCounter.index - 1]
          indexCounter.index = indexCounter.index + 1
        }
        chars = reversed
      }
      if (shift > 0) {
        indexCounter.index = 0
        // stateB does not change inside this loop, so the same branch is taken at every position;
        // in the odd branch a shift of 3 turns 'd' into 'a'.
        while (indexCounter.index < length) {
          stateA = (stateB + 11) % 128
          if ((stateB + 11) % 2 == 0) {
            chars[indexCounter.index] = chars[indexCounter.index] - params[2]
            indexCounter.index = indexCounter.index ushr 1
          } else {
            chars[indexCounter.index] = chars[indexCounter.index] - params[2]
            indexCounter.index = indexCounter.index + 1
          }
        }
      }
      out[0] = String(chars)
      return
    }
    throw NullPointerException()
  }

  /**
   * (stateD + 123) and (stateD + 47) differ by 76, so they share parity and the service is
   * returned exactly when stateD is odd. After init, stateD is 15, which gives 138 and 62.
   */
  override fun invoke(): CaptureService {
    stateC = (stateD + 123) % 128
    if ((stateD + 123) % 2 == 0) {
      val service = createRegistration()
      stateC = (stateD + 47) % 128
      if ((stateD + 47) % 2 == 0) {
        return service
      }
      throw NullPointerException()
    }
    createRegistration()
    throw NullPointerException()
  }

  fun createRegistration(): CaptureService {
    val companion = CaptureService.Companion
    // Context is checked before CaptureDependency; whichever is missing first throws a
    // NotImplementedError whose message starts with that type's simple name, followed by a decoded
    // suffix.
    val context = ServiceLocator.resolve(Context::class)
    if (context != null) {
      val dependency = ServiceLocator.resolve(CaptureDependency::class)
      if (dependency != null) {
        val firstParams = IntArray(0)
        val firstOut = arrayOfNulls<Any>(1)
        // The first string is decoded with reverse set and the second without it; both are
        // interned, so equal texts share one instance.
        decodeString("", firstParams, true, firstOut)
        val intern = (firstOut[0] as String).intern()
        val secondParams = IntArray(0)
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", secondParams, false, secondOut)
        return CaptureService(context as Context, dependency as CaptureDependency, intern, (secondOut[0] as String).intern())
      }
      val simpleName = CaptureDependency::class.simpleName
      val messageParams = IntArray(0)
      val messageOut = arrayOfNulls<Any>(1)
      decodeString("", messageParams, false, messageOut)
      throw NotImplementedError(simpleName + (messageOut[0] as String).intern())
    }
    val simpleName2 = Context::class.simpleName
    val messageParams2 = IntArray(0)
    val messageOut2 = arrayOfNulls<Any>(1)
    decodeString("", messageParams2, false, messageOut2)
    throw NotImplementedError(simpleName2 + (messageOut2[0] as String).intern())
  }
}
