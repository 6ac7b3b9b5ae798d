/*
 * Holds four capture settings as a value type implementing CaptureConfig, with equality and
 * hashing over all four properties and a toString that joins each value with a text label. Each
 * label is built at runtime by the companion's decode, which runs a 16-round transform over pairs
 * of chars. The round step is a method found by reflection and cached in ReflectionCache.values
 * under a fixed integer key. After each pair, a second cached reflective method is called with the
 * shared CipherState, and methodName builds the round method's name from nameBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

data class CaptureOptions(

  val enabled: Boolean,

  val label: String,

  val value: Int,

  val handler: CaptureHandler)
  : CaptureConfig {
  /**
   * Compares the four properties in declaration order and returns false at the first mismatch;
   * handler uses its own equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CaptureOptions) return false

    if (enabled != other.enabled) return false
    if (label != other.label) return false
    if (value != other.value) return false
    return handler == other.handler
  }

  override fun hashCode(): Int {
    // Starts from 1 or 0 for enabled and folds each later property in by multiplying by 31, so
    // objects that are equal under equals get equal hashes.
    var result = if (enabled) 1 else 0
    result = 31 * result + label.hashCode()
    result = 31 * result + value
    result = 31 * result + handler.hashCode()
    return result
  }

  override fun toString(): String {
    val prefix = decode("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 27).intern()
    val flag = enabled
    val elapsed = SystemClock.elapsedRealtime()
    // The sign of the elapsed time sets the length: a positive value gives 9 - 1 = 8 chars and
    // zero gives 9.
    val labelPrefix = decode("", 9 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).intern()
    val text = label
    val maxVolume = AudioTrack.getMaxVolume()
    val valuePrefix = decode("", (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 19).intern()
    val number = value
    val handlerPrefix = decode("", 11 - (ViewConfiguration.getScrollBarSize() shr 8)).intern()
    // Alternates decoded labels with property values; handler is rendered through its own
    // toString.
    return prefix + flag + labelPrefix + text + valuePrefix + number + handlerPrefix + handler + ""
  }

  companion object {

    private const val decodeKey1 = '\u51b4'
    private const val decodeKey2 = '\uce9d'
    private const val decodeKey3 = '\u8707'
    private const val decodeKey4 = '\ufebc'

    private val nameBytes: ByteArray? = byteArrayOf()

    /**
     * Builds the name of the reflective round method from [nameBytes];
     * each byte becomes one char with a zero high byte.
     */
    private fun methodName(
      first: Byte,
      second: Byte,
      third: Byte
    ): String {
      // With the all-zero arguments used here, index starts at 4, size is 1 and current is 103.
      var index = 4 - third * 3
      val size = 1 - first * 4
      val bytes = nameBytes
      var current = 103 - second * 4
      val out = ByteArray(size)
      var position: Int
      if (bytes == null) {
        current = index + size
        position = 0
        index++
      } else {
        position = 0
      }
      // Each pass writes current and then adds the nameBytes entry at index. With size 1, the loop
      // returns after the first write and never reads nameBytes.
      while (true) {
        val next = position + 1
        out[position] = current.toByte()
        if (next == size) {
          // Masking to 0..255 turns negative bytes into chars 128..255 instead of sign-extending
          // them.
          return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
        }
        current += bytes!![index]
        position = next
        index++
      }
    }

    /**
     * Decrypts [input] two chars at a time in 16 rounds through reflectively
     * loaded round and step methods, then keeps the first [length] chars.
     */
    private fun decode(
      input: String,
      length: Int
    ): String {
      // Input is read in pairs, so its length must be even. The position lives in CipherState so
      // that the reflective advance call can move it.
      val chars = input.toCharArray()
      val state = CipherState()
      val result = CharArray(chars.size)
      state.index = 0
      val step = CharArray(2)
      val intType = Int::class.javaPrimitiveType

      while (state.index < chars.size) {
        step[0] = chars[state.index]
        step[1] = chars[state.index + 1]
        // sum starts at a fixed value and drops by 40503 after each of the 16 rounds. In each
        // round, the second char is updated from the first, then the first from the new second.
        var sum = 58224

        for (i in 0 until 16) {
          val j = step[1]
          val mixedLeft = (step[0].code + sum) xor
            ((step[0].code shl 4) + (decodeKey3.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
          val shiftedLeft = step[0].code ushr 5
          val values = ReflectionCache.values
          step[1] = try {
            // The round method is loaded once and cached under this key. Both lookups in the round
            // share the slot, so whichever runs first fills it.
            var method = values.get(-1908366260)
            if (method == null) {
              val packed = ExpandableListView.getPackedPositionForChild(0, 0)
              val owner = ReflectionCache.loadClass(
                3013 - Drawable.resolveOpacity(0, 0),
                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 46,
                Color.red(0).toChar()) as Class<*>
              method = owner.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
              values.put(-1908366260, method)
            }
            (method as Method).invoke(null, j.code, mixedLeft, shiftedLeft, decodeKey4.code) as Char
          } catch (e: Throwable) {
            // Unwraps the invocation wrapper so that the exception thrown inside the invoked
            // method is the one that propagates.
            throw e.cause ?: e
          }

          val k = step[0]
          val mixedRight = (step[1].code + sum) xor
            ((step[1].code shl 4) + (decodeKey1.code.toLong() xor 0x4b08930356ffed9bL).toInt().toChar().code)
          val shiftedRight = step[1].code ushr 5
          step[0] = try {
            var method = values.get(-1908366260)
            if (method == null) {
              val owner = ReflectionCache.loadClass(
                3013 - (ViewConfiguration.getScrollBarSize() shr 8),
                ImageFormat.getBitsPerPixel(0) + 46,
                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()) as Class<*>
              method = owner.getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
              values.put(-1908366260, method)
            }
            (method as Method).invoke(null, k.code, mixedRight, shiftedRight, decodeKey2.code) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          sum -= 40503
        }

        // The transformed pair goes back into the positions it was read from.
        result[state.index] = step[0]
        result[state.index + 1] = step[1]
        // moves the decoder state on to the next pair
        try {
          val values = ReflectionCache.values
          var advance = values.get(-1606477812)
          if (advance == null) {
            advance = (ReflectionCache.loadClass(
              211 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
              View.resolveSize(0, 0) + 45,
              (56462 - TextUtils.indexOf("", '0')).toChar()) as Class<*>)
              .getMethod("", Any::class.java, Any::class.java)
            values.put(-1606477812, advance)
          }
          (advance as Method).invoke(null, state, state)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }

      // Keeps only the first length chars and drops the rest of the decoded buffer.
      return String(result, 0, length)
    }
  }
}
