/*
 * Waits, then submits the stored license's identifier. If the license is still pending afterwards,
 * it notifies the handler and stores a flag whose key string is built at run time. The companion
 * rebuilds strings from char, int-code or byte input. It first maps its alphabet table and derives
 * a numeric key through methods found by reflection and cached in ReflectionCache.values, then
 * writes the result into slot 0 of a one-element array. The counters stateA and stateB are static
 * and are changed by every decode call.
 */
package io.unico.internal

import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * Holds the inputs for one submission. The three string arguments go together to isHidden, and its
 * result is sent with the license identifier.
 */
internal class DelayedLicenseSubmission(
  private val delayMillis: Long,
  private val service: LicenseService,
  private val license: StoredLicense,
  private val firstArgument: String,
  private val secondArgument: String,
  private val thirdArgument: String,
  private val owner: LicenseHandler
) {
  @Suppress("UNUSED_PARAMETER")
  suspend operator fun invoke(scope: CoroutineScope) {
    // runCatching catches every Throwable from the delay, the identifier lookup and the
    // submission, coroutine cancellation included. A failure therefore only skips the pending
    // follow-up and never propagates to the caller.
    kotlin.runCatching {
        // Suspends instead of blocking the thread. If the coroutine is cancelled during this wait,
        // the block ends before anything is submitted.
        delay(delayMillis)

      val claim = license.identifier()

      service.submit(
        claim,
        isHidden(
          firstArgument,
          secondArgument,
          thirdArgument
        )
      )
    }.onSuccess {
      // The status is read again after submission, so the follow-up runs only if the license is
      // still PENDING at that moment.
      if (license.status() == StoredLicense.Status.PENDING) {
        LicenseHandler.handlePending(owner)
        // decode returns its result through this one-element array, and out[0] holds the rebuilt
        // string afterwards.
        val out = arrayOfNulls<Any>(1)
        decode(null, null, 127 - (ViewConfiguration.getDoubleTapTimeout() shr 16), "", out)
        // The interned string and true are passed packed in an array, with two integers and the
        // current time cut to Int, which keeps only its low 32 bits.
        SdkPreferences.putBooleanPacked(
          arrayOf<Any?>((out[0] as String).intern(), true),
          720098990,
          -720098990,
          System.currentTimeMillis().toInt()
        )
      }
    }
  }

  private companion object {
    /**
     * Counters taken modulo 128 inside decode. In the char path only the parity of a value derived
     * from stateB picks a branch.
     */
    private var stateA = 0
    private var stateB = 1
    /**
     * These pick decode's input path. byteMode true reads encoded bytes; otherwise charMode true
     * reads chars and false reads int codes. Nothing here reassigns them, so both stay true.
     */
    private var charMode = true
    private var byteMode = true
    /**
     * Passed to a method found by reflection, whose Int result is subtracted from every output
     * char.
     */
    private var keySeed = -1725735133
    private var alphabet: CharArray? = charArrayOf()
    /**
     * Signed deltas that decodeMethodName adds one at a time to its running byte value.
     */
    private var nameBytes: ByteArray? = byteArrayOf()

    /** Rebuilds a string through the cipher table from char, int or byte input and stores it in [out]. */
    fun decode(chars: String?, codes: IntArray?, offset: Int, encoded: String?, out: Array<Any?>) {
      // Bytes exist only when encoded is non-null, and the byte path later asserts them with !!.
      val bytes = if (encoded != null) {
        val counter = stateB + 53
        stateA = counter % 128
        encoded.toByteArray(charset(""))
      } else {
        null
      }
      val charInput = chars?.toCharArray()
      val state = CipherState()
      // A null alphabet skips the mapping and is used as it is.
      var table = alphabet
      if (table != null) {
        val mapped = CharArray(table.size)
        for (index in table.indices) {
          val mappedChar = try {
            // The Method is looked up once and cached under a fixed key, and later calls reuse it.
            var method = ReflectionCache.values[1036329534]
            if (method == null) {
              val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
              val type = ReflectionCache.loadClass(
                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 469,
                (19882 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                31 - (ViewConfiguration.getFadingEdgeLength() shr 16)
              ) as Class<*>
              val name = arrayOfNulls<Any>(1)
              // decodeMethodName fills name[0] with the name that getMethod looks up.
              decodeMethodName(0, 0, 0, name)
              method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              ReflectionCache.values[1036329534] = method
            }
            (method as Method).invoke(null, table[index].code) as Char
          } catch (e: Throwable) {
            // Reflection wraps anything the target throws in InvocationTargetException. Rethrowing
            // the cause brings back the original exception, and the same pattern follows each
            // reflective call below.
            throw e.cause ?: e
          }
          mapped[index] = mappedChar
        }
        // From here on, table holds the mapped characters instead of the raw alphabet.
        table = mapped
      }
      val seed = keySeed
      val key = try {
        var method = ReflectionCache.values[478997819]
        if (method == null) {
          val threadTime = SystemClock.currentThreadTimeMillis()
          val uptime = SystemClock.uptimeMillis()
          method = (ReflectionCache.loadClass(
            34 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
            (1 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
            54 - View.resolveSize(0, 0)
          ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
          ReflectionCache.values[478997819] = method
        }
        (method as Method).invoke(null, seed) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      // True only when byteMode is false. With byteMode true, control goes straight to the byte
      // path at the end.
      if ((if (byteMode) 38 else 23) != 38) {
        if (charMode) {
          val counter = stateB + 25
          stateA = counter % 128
          val result: CharArray
          if (counter % 2 != 0) {
            state.length = charInput!!.size
            result = CharArray(state.length)
          } else {
            state.length = charInput!!.size
            result = CharArray(state.length)
          }
          state.index = 0
          while (true) {
            val position = state.index
            var length = state.length
            // The loop ends when state.index reaches state.length, and the filled array becomes
            // the result.
            if ((if (position < length) 1 else 0) == 0) {
              out[0] = String(result)
              return
            }
            val step = stateB + 81
            stateA = step % 128
            // The parity of the step counter picks which of two index formulas fills this
            // character.
            if (step % 2 != 0) {
              length += 0
              result[position] = (table!![charInput!![length * position].code ushr offset].code shl key).toChar()
              try {
                var method = ReflectionCache.values[728939344]
                if (method == null) {
                  method = (ReflectionCache.loadClass(
                    200 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                    KeyEvent.getModifierMetaStateMask().toByte() + 45
                  ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                  ReflectionCache.values[728939344] = method
                }
                (method as Method).invoke(null, state, state)
              } catch (e: Throwable) {
                throw e.cause ?: e
              }
            } else {
              // Decrementing turns the size into the last index, so position 0 reads the last
              // input char and input is read back to front.
              length--
              result[position] = (table!![charInput!![length - position].code - offset].code - key).toChar()
              try {
                var method = ReflectionCache.values[728939344]
                if (method == null) {
                  val pointLength = PointF.length(0.0f, 0.0f)
                  val group = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 200
                  val meta = KeyEvent.normalizeMetaState(0).toChar()
                  val threadTime = SystemClock.currentThreadTimeMillis()
                  method = (ReflectionCache.loadClass(
                    group,
                    meta,
                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 43
                  ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                  ReflectionCache.values[728939344] = method
                }
                (method as Method).invoke(null, state, state)
              } catch (e: Throwable) {
                throw e.cause ?: e
              }
            }
          }
        }
        // This int-code path is reached when byteMode and charMode are both false.
        var position = 0
        state.length = codes!!.size
        val result = CharArray(state.length)
        while (true) {
          state.index = position
          position = state.index
          var length = state.length
          if (position >= length) {
            break
          }
          // Example with 3 codes, offset o and key k: result[0] = table[codes[2] - o].code - k,
          // result[1] uses codes[1], and result[2] uses codes[0].
          length--
          result[position] = (table!![codes[length - position] - offset].code - key).toChar()
          position++
        }
        out[0] = String(result)
        return
      }
      // The byte path walks the input in the same reversed order, but adds offset to each byte
      // before indexing the table. Bytes are signed, so a byte above 127 gives a lower index.
      state.length = bytes!!.size
      val result = CharArray(state.length)
      state.index = 0
      val counter = stateA + 93
      stateB = counter % 128
      while (true) {
        val position = state.index
        var length = state.length
        // The 48/70 values only carry the comparison: the loop returns once position reaches
        // length.
        if ((if (position < length) 48 else 70) != 48) {
          out[0] = String(result)
          return
        }
        val step = stateB + 107
        stateA = step % 128
        length--
        result[position] = (table!![bytes[length - position] + offset].code - key).toChar()
        // Nothing else in this loop writes state.index. The index moves only through this
        // reflective call, which receives state as both arguments.
        try {
          var method = ReflectionCache.values[728939344]
          if (method == null) {
            method = (ReflectionCache.loadClass(
              ExpandableListView.getPackedPositionGroup(0L) + 200,
              TextUtils.getCapsMode("", 0, 0).toChar(),
              (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 44
            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            ReflectionCache.values[728939344] = method
          }
          (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }

    /** Builds the name of a reflectively looked-up method from [nameBytes] and stores it in [out]. */
    fun decodeMethodName(seed: Int, shift: Short, base: Byte, out: Array<Any?>) {
      // value starts at 67 - 4*base, index at 4 - 2*shift and size at 1 - 2*seed. With the
      // arguments 0, 0, 0 used above, size is 1.
      var value = 67 - base * 4
      var index = 4 - shift * 2
      val size = 1 - seed * 2
      val source = nameBytes
      val result = ByteArray(size)
      var position: Int
      // A null nameBytes raises the start value by index and moves index forward by one before the
      // loop.
      if (source == null) {
        position = 0
        var next = index
        next++
        value = index + value
        index = next
      } else {
        position = 0
      }
      while (true) {
        // The current value is written before any delta is read, so the first output byte never
        // touches source.
        result[position] = value.toByte()
        // With size 1 the function returns right after the first byte, before source is read at
        // all.
        if (++position == size) {
          // Each byte is masked to 0..255 and widened to a char, one char per byte.
          out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
          return
        }
        val delta = source!![index]
        index++
        value += delta
      }
    }
  }
}
