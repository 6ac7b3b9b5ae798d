/*
 * Holds an app key record that Gson fills from the JSON fields appId, expiryDate and key, and
 * exposes it through read-only properties plus equals, hashCode and toString. The getters,
 * hashCode and toString also update two counters shared in the companion object. toString builds
 * its labels with decode. For each character, decode calls methods found by reflection and cached
 * in ReflectionCache, then turns the results into chars. decode relies on the companion init
 * having set nameBytes and decodeKey, and class loading ensures that happens first.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class AppKeyInfo {
  /**
   * Gson sets these private fields by their serialized names. A field missing from the JSON keeps
   * its initializer value, because the class has a no-argument constructor.
   */
  @SerializedName("appId")
  private var appIdValue = ""

  @SerializedName("expiryDate")
  private var expiryDateValue = ""

  @SerializedName("key")
  private var keyValue = ""

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }

    if (other !is AppKeyInfo) {
      return false
    }

    // appId is compared first, so a mismatch there returns false before either counter is written.
    if (appIdValue != other.appIdValue) {
      return false
    }
    if (expiryDateValue != other.expiryDateValue) {
      val step = accessTock + 49
      accessTick = step % 128
      return step % 2 != 0
    }
    if (keyValue != other.keyValue) {
      val step = accessTick + 27
      accessTock = step % 128
      return step % 2 == 0
    }
    return true
  }

  override fun hashCode(): Int {
    val first = accessTick + 103
    accessTock = first % 128
    // Combines the three field hashes with multiplier 31, so equal records hash equally. For
    // example, when all three strings are empty each String hash is 0, giving (0*31+0)*31+0 = 0.
    val result = (appIdValue.hashCode() * 31 + expiryDateValue.hashCode()) * 31 + keyValue.hashCode()
    val second = accessTock + 91
    accessTick = second % 128
    return result
  }

  val appId: String
    get() {
      val step = accessTick + 69
      accessTock = step % 128
      val value = appIdValue
      if (step % 2 == 0) {
        throw ArithmeticException("/ by zero")
      }
      return value
    }

  val expiryDate: String
    get() {
      val step = accessTick + 85
      accessTock = step % 128
      if (step % 2 != 0) {
        return expiryDateValue
      }
      throw NullPointerException()
    }

  val key: String
    get() {
      val first = accessTick + 53
      accessTock = first % 128
      val value = keyValue
      val second = accessTock + 53
      accessTick = second % 128
      return value
    }

  override fun toString(): String {
    val prefixOut = arrayOfNulls<Any>(1)
    decode("", 60029 - TextUtils.getOffsetBefore("", 0), prefixOut)
    val prefix = (prefixOut[0] as String).intern()
    val appIdText = appIdValue
    val expiryOut = arrayOfNulls<Any>(1)
    decode("", ExpandableListView.getPackedPositionType(0L) + 521, expiryOut)
    val expiryLabel = (expiryOut[0] as String).intern()
    val expiryText = expiryDateValue
    val threadTime = SystemClock.currentThreadTimeMillis()
    val keyOut = arrayOfNulls<Any>(1)
    decode("", (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 55102, keyOut)
    // Joins each decoded label with its field value, in the order appId, expiryDate, key.
    val result = prefix + appIdText + expiryLabel + expiryText + (keyOut[0] as String).intern() +
        keyValue + ""
    val step = accessTock + 87
    accessTick = step % 128
    return result
  }

  companion object {

    /**
     * Offset table that buildName reads. It is assigned in initNameBytes during companion init,
     * before decode can index it.
     */
    private var nameBytes: ByteArray? = null

    private var nameShift: Int = 0

    private var decodeTick: Int = 0

    private var decodeTock: Int = 0

    /**
     * accessTick and accessTock stay within 0..127 because every write after init takes the value
     * modulo 128.
     */
    private var accessTick: Int = 0

    private var accessTock: Int = 0

    /**
     * decode XORs this with a fixed constant, and the result masks every per-character value.
     */
    private var decodeKey: Long = 0L

    init {
      initNameBytes()
      decodeTick = 0
      decodeTock = 1
      accessTick = 0
      accessTock = 1
      decodeKey = -731269458276672999L
    }

    private fun initNameBytes() {
      nameBytes = byteArrayOf()
      nameShift = 192
    }

    // Rethrows the cause of a failed reflective call when there is one.
    private inline fun <T> unwrapped(block: () -> T): T =
        try {
          block()
        } catch (e: Throwable) {
          throw e.cause ?: e
        }

    // Decodes an obfuscated string through reflectively resolved helper methods.
    private fun decode(encoded: String, key: Int, out: Array<Any?>) {
      val chars = encoded.toCharArray()
      val state = CipherState()
      state.key = key
      val length = chars.size
      val decoded = LongArray(length)
      state.index = 0
      val entry = decodeTock + 115
      decodeTick = entry % 128
      // The loop body never increments state.index itself, so the loop ends only when the second
      // reflective call advances it.
      while (state.index < chars.size) {
        val step = decodeTick + 95
        decodeTock = step % 128
        val index = state.index
        val ch = chars[index]
        val mixed = unwrapped {
          val cache = ReflectionCache.values
          // Each method is resolved once and stored under a fixed integer key in
          // ReflectionCache.values, so later characters and later decode calls skip class loading
          // and getMethod.
          var method = cache[-811286927]
          if (method == null) {
            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
            method = (ReflectionCache.loadClass(
                (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 3114,
                61 - (Process.myPid() shr 22),
                (33776 - View.MeasureSpec.getMode(0)).toChar()) as Class<*>)
                .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
            cache[-811286927] = method
          }
          (method as Method).invoke(null, ch.code, state, state) as Long
        }
        decoded[index] = mixed xor (decodeKey xor 0x77e3debc8dcd6632L)
        unwrapped {
          val cache = ReflectionCache.values
          var method = cache[2103397338]
          if (method == null) {
            val owner = ReflectionCache.loadClass(
                2246 - View.combineMeasuredStates(0, 0),
                (ViewConfiguration.getTouchSlop() shr 8) + 49,
                View.getDefaultSize(0, 0).toChar()) as Class<*>
            // The single byte nameBytes[3] serves as buildName's count, start and base at once.
            val nameSeed = nameBytes!![3]
            val nameOut = arrayOfNulls<Any>(1)
            buildName(nameSeed.toShort(), nameSeed.toInt(), nameSeed.toInt(), nameOut)
            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
            cache[2103397338] = method
          }
          (method as Method).invoke(null, state, state)
        }
      }
      val result = CharArray(length)
      state.index = 0
      while (state.index < chars.size) {
        val index = state.index
        // toInt keeps the low 32 bits and toChar then keeps the low 16, so each decoded Long
        // becomes exactly one UTF-16 char.
        result[index] = decoded[index].toInt().toChar()
        unwrapped {
          val cache = ReflectionCache.values
          var method = cache[2103397338]
          if (method == null) {
            val scale = TypedValue.complexToFloat(0)
            val owner = ReflectionCache.loadClass(
                (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 2246,
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 49,
                (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()) as Class<*>
            val nameSeed = nameBytes!![3]
            val nameOut = arrayOfNulls<Any>(1)
            buildName(nameSeed.toShort(), nameSeed.toInt(), nameSeed.toInt(), nameOut)
            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
            cache[2103397338] = method
          }
          (method as Method).invoke(null, state, state)
        }
      }
      // A one-slot array serves as the output parameter, and callers cast out[0] to String.
      out[0] = String(result)
    }

    // Builds a method name from the offsets stored in nameBytes.
    private fun buildName(count: Short, start: Int, base: Int, out: Array<Any?>) {
      // Example: start 1 begins reading offsets at index 8, base 10 makes the first byte 91, and
      // count 2 yields a 5-byte name.
      var index = start * 4 + 4
      var value = 121 - base * 3
      val length = count * 2 + 1
      val bytes = nameBytes
      val result = ByteArray(length)
      var position: Int
      // Without a table the index and first value are shifted, and the loop below would then fail
      // at bytes!! on its second byte.
      if (bytes == null) {
        index++
        position = 0
        value = -length + value
      } else {
        position = 0
      }
      while (true) {
        val next = position + 1
        result[position] = value.toByte()
        // The loop stops after writing length bytes. ISO-8859-1 maps each byte to exactly one
        // char.
        if (next == length) {
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        val delta = bytes!![index]
        index++
        position = next
        // Each next byte is the previous value minus the table offset, so the offsets encode
        // differences between consecutive characters.
        value = -delta + value
      }
    }
  }
}
