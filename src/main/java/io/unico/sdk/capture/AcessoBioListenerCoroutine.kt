/*
 * Runs a suspend lambda that takes a CoroutineScope and a continuation. It copies itself through
 * create and drives a two-step state machine: step 0 switches to the CaptureController's
 * dispatcher with withContext and runs a TryAgainCoroutine there, and step 1 only rethrows any
 * failure that comes back. The companion counters are read and rewritten on most paths, and all
 * instances share them. buildKeyString and decodeString rebuild text from the companion's key and
 * table fields, using methods looked up by reflection and cached in ReflectionCache.values. Their
 * only caller here builds the message for an unexpected state.
 */
@file:Suppress(
  "INVISIBLE_MEMBER",
  "INVISIBLE_REFERENCE",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
  "DIVISION_BY_ZERO",
)

package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.sign
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * The arity of 2 matches the scope and continuation that invoke receives. The instance built with
 * a null completion works as a prototype, and each run executes on the copy that create returns.
 */
internal class AcessoBioListenerCoroutine(
  private val source: CaptureController, completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
  /**
   * The arguments are cast without checks, so anything other than a CoroutineScope and a
   * Continuation fails with ClassCastException. The returned value comes from startBody and is
   * either COROUTINE_SUSPENDED or Unit.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? {
    // Taking the remainder by 128 keeps switchModulo in 0..127 while the counter is non-negative:
    // a switchCounter of 0 gives 21.
    val before = switchCounter + 21
    switchModulo = before % 128
    val outcome = startBody(p1 as CoroutineScope, p2 as Continuation<Unit>)
    val after = switchCounter + 71
    switchModulo = after % 128
    if (after % 2 == 0) {
      // Deliberately faults on this branch
      81 / 0
    }
    return outcome
  }

  private companion object {
    private var tickModulo: Int = 1
    private var keySeed: Int = 194

    private var tickCounter: Int = 0

    private var switchModulo: Int = 1
    private var cipherKey: Char = '\u8abc'

    private var keyBytes: ByteArray? = byteArrayOf()

    private var switchCounter: Int = 0

    private var cipherChars: CharArray? = charArrayOf()
  }

  /**
   * The state-machine position is 0 before the inner block starts and 1 once it resumes. Any other
   * value reaches the error branch.
   */
  private var label: Int = 0

  /**
   * A fresh copy runs each time, so its label starts at 0 even if this instance has already run.
   */
  private fun startBody(
    scope: CoroutineScope,
    completion: Continuation<Unit>,
  ): Any? {
    val turn = switchCounter + 111
    switchModulo = turn % 128
    val returnsResult = turn % 2 != 0
    val coroutine = create(scope, completion) as AcessoBioListenerCoroutine
    if (returnsResult) {
      return coroutine.invokeSuspend(Result.success(Unit))
    }
    coroutine.invokeSuspend(Result.success(Unit))
    throw NullPointerException()
  }

  /**
   * The scope argument is ignored. The copy shares source, and only its completion differs.
   */
  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val copy = AcessoBioListenerCoroutine(
      source,
      completion as Continuation<Any?>,
    )
    switchModulo = (switchCounter + 65) % 128
    return copy as Continuation<Unit>
  }

  override fun invokeSuspend(result: Result<Any?>): Any? {
    val coroutineSuspended = COROUTINE_SUSPENDED
    val label1 = label
    when (label1) {
      0 -> {
        // This rethrows the exception when the coroutine is started or resumed with a failed
        // Result.
        result.throwOnFailure()
        val dispatcher: CoroutineDispatcher =
          source.dispatcher
        val source1 = source
        // TryAgainCoroutine gets a null completion because withContext starts it with its own
        // continuation.
        val block = TryAgainCoroutine(source1, null) as suspend CoroutineScope.() -> Unit
        // The label is set before starting, so a later resume of this continuation enters branch 1
        // and does not launch the block again.
        label = 1
        // The wrapper runs at once on the current thread with this as its completion. It returns
        // COROUTINE_SUSPENDED if withContext has to wait; otherwise execution falls through and
        // returns Unit.
        val outcome = suspend { withContext(dispatcher, block) }
          .startCoroutineUninterceptedOrReturn(this as Continuation<Unit>)
        if (outcome == coroutineSuspended) {
          val first = switchCounter + 13
          switchModulo = first % 128
          val second = switchModulo + 99
          switchCounter = second % 128
          if (second % 2 == 0) {
            // Returning the marker hands control back to the caller. The work finishes later
            // through a resume into branch 1.
            return coroutineSuspended
          } else {
            throw NullPointerException()
          }
        }
      }

      // After the dispatcher switch completes, any exception from TryAgainCoroutine or from the
      // context change surfaces here.
      1 -> result.throwOnFailure()

      else -> {
        // The length and offset for decodeString come from ViewConfiguration values shifted right.
        // The text it produces becomes the exception message.
        val tmp1_1 = 47 + (ViewConfiguration.getTapTimeout() shr 16)
        val tmp2_1: Byte =
          (93 - (ViewConfiguration.getScrollBarSize() shr 8)).toByte()
        val objArr1 = arrayOfNulls<Any>(1)
        decodeString(tmp1_1, "", tmp2_1, objArr1)
        val str1 = (objArr1[0] as String).intern()
        throw IllegalStateException(str1)
      }
    }
    return Unit
  }

  // Builds a method name from the key bytes and stores it in out[0]
  private fun buildKeyString(lengthSeed: Byte, valueSeed: Int, offsetSeed: Int, out: Array<Any?>) {
    // With all seeds at zero, offset is 4, totalLen is 1 and value is 100. The loop stores one
    // byte and returns before reading keyBytes. Each further byte is the previous value plus
    // keyBytes[offset], so keyBytes must be non-null whenever totalLen exceeds 1.
    val bytes = keyBytes
    var offset = 4 - (4 * offsetSeed)
    val totalLen = 1 - (2 * lengthSeed)
    var value = 100 + (2 * valueSeed)
    val built = ByteArray(totalLen)
    if (bytes == null) {
      offset++
      value += totalLen
    }
    var i = 0
    while (true) {
      val next = i + 1
      built[i] = value.toByte()
      if (next == totalLen) {
        // The high-byte constructor with 0 turns each byte into a char with a zero upper byte.
        out[0] = java.lang.String(built, 0).toString()
        return
      }
      value += bytes!![offset]
      offset++
      i = next
    }
  }

  // Decodes an obfuscated string of the given length into out[0]
  private fun decodeString(length: Int, string: String?, offset: Byte, out: Array<Any?>) {
    val entry = tickCounter + 43
    tickModulo = entry % 128
    if (entry % 2 == 0) {
      throw NullPointerException()
    }

    // chars is only dereferenced for positions below length, so a null string is usable only when
    // length is 0.
    val chars: CharArray? = if (string != null) {
      tickModulo = (tickCounter + 89) % 128
      string.toCharArray()
    } else {
      null
    }
    // CipherState carries the current pair position and its two chars, plus the third to sixth
    // fields that the reflected methods fill in.
    val state = CipherState()
    val original = cipherChars
    var table = original
    // Each table char goes through the cached int-to-char method into a new array. cipherChars
    // itself is left unchanged.
    if (original != null) {
      val mapped = CharArray(original.size)
      for (i in original.indices) {
        val mappedChar = try {
          val cache = ReflectionCache.values
          // The method is resolved once, then stored under this key, so later calls skip loadClass
          // and getMethod.
          var method = cache[461659303]
          if (method == null) {
            val complex = TypedValue.complexToFloat(0)
            val owner = ReflectionCache.loadClass(
              Color.blue(0) + 2011,
              (if (complex > 0f) 1 else if (complex == 0f) 0 else -1) + 43,
              KeyEvent.keyCodeFromString("").toChar(),
            ) as Class<*>
            val zero: Byte = 0
            val name = arrayOfNulls<Any>(1)
            buildKeyString(zero, zero.toInt(), zero.toInt(), name)
            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
            cache[461659303] = method
          }
          (method as Method).invoke(null, original[i].code) as Char
        } catch (e: Throwable) {
          // Unwrapping the cause lets the caller see the exception thrown inside the invoked
          // method, not the reflection wrapper.
          throw e.cause ?: e
        }
        mapped[i] = mappedChar
      }
      table = mapped
    }

    // The key comes from cipherKey through the same cached method. It is the row width in every
    // table index row * key + column.
    val cipherVal = try {
      val cache = ReflectionCache.values
      var method = cache[461659303]
      if (method == null) {
        val maxVolume = AudioTrack.getMaxVolume()
        val owner = ReflectionCache.loadClass(
          (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 2010,
          (ViewConfiguration.getTapTimeout() shr 16) + 43,
          (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
        ) as Class<*>
        val zero: Byte = 0
        val name = arrayOfNulls<Any>(1)
        buildKeyString(zero, zero.toInt(), zero.toInt(), name)
        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
        cache[461659303] = method
      }
      (method as Method).invoke(null, cipherKey.code) as Char
    } catch (e: Throwable) {
      throw e.cause ?: e
    }
    val key = cipherVal.code

    // For an odd length the last char has no partner and is only shifted by offset. With length 5,
    // rem is 4, result[4] is chars[4] - offset, and the pairs start at 0 and 2.
    val result = CharArray(length)
    val rem: Int
    if (length % 2 != 0) {
      tickModulo = (tickCounter + 1) % 128
      rem = length - 1
      result[rem] = (chars!![rem].code - offset).toChar()
    } else {
      rem = length
    }
    if (rem > 1) {
      state.pos = 0
      while (true) {
        val index = state.pos
        if (index >= rem) {
          break
        }
        val first = chars!![index]
        state.first = first
        val second = chars[index + 1]
        state.second = second
        // An equal pair skips the table, and each char is only shifted down by offset.
        if (first == second) {
          result[index] = (first.code - offset).toChar()
          result[index + 1] = (second.code - offset).toChar()
          tickModulo = (tickCounter + 115) % 128
        } else {
          val cache = ReflectionCache.values
          // The reflected call fills the state fields and returns a value that is compared with
          // state.third to choose the lookup rule.
          val row = try {
            var method = cache[-597457912]
            if (method == null) {
              val owner = ReflectionCache.loadClass(
                TextUtils.indexOf("", ""),
                View.resolveSize(0, 0) + 31,
                (-1 - Process.getGidForName("")).toChar(),
              ) as Class<*>
              val intType = Int::class.javaPrimitiveType
              val objectType = Any::class.java
              method = owner.getMethod(
                "",
                objectType, objectType, intType, objectType, objectType, intType,
                objectType, objectType, intType, objectType, objectType, intType, objectType,
              )
              cache[-597457912] = method
            }
            (method as Method).invoke(
              null,
              state, state, key, state, state, key,
              state, state, key, state, state, key, state,
            ) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          val third = state.third
          if (row != third) {
            val fourth = state.fourth
            val fifth = state.fifth
            // When fourth equals fifth, both column values step back one with wraparound: with key
            // 5, a sixth of 0 becomes (0 + 5 - 1) % 5 = 4.
            if (fourth == fifth) {
              val sixth = (state.sixth + key - 1) % key
              state.sixth = sixth
              val newThird = (third + key - 1) % key
              state.third = newThird
              val pos = state.pos
              result[pos] = table!![fourth * key + sixth]
              result[pos + 1] = table[fifth * key + newThird]
            } else {
              // Otherwise the columns are crossed: the first char is read at (fourth, third) and
              // the second at (fifth, sixth).
              val secondIndex = fifth * key + state.sixth
              val pos = state.pos
              result[pos] = table!![fourth * key + third]
              result[pos + 1] = table[secondIndex]
            }
          } else {
            // On a match, the second reflected method returns the first char's table index
            // directly, and the second char is read at (fifth, third).
            val column = try {
              var method = cache[-1904893869]
              if (method == null) {
                val cpuTime = Process.getElapsedCpuTime()
                val classId = 176 - cpuTime.sign
                val classSize = Gravity.getAbsoluteGravity(0, 0) + 36
                val cpuTime1 = Process.getElapsedCpuTime()
                val owner = ReflectionCache.loadClass(
                  classId,
                  classSize,
                  (cpuTime1.sign - 1).toChar(),
                ) as Class<*>
                val intType = Int::class.javaPrimitiveType
                val objectType = Any::class.java
                method = owner.getMethod(
                  "",
                  objectType, objectType, intType, intType, objectType, objectType,
                  intType, intType, objectType, intType, objectType,
                )
                cache[-1904893869] = method
              }
              (method as Method).invoke(
                null,
                state, state, key, key, state, state,
                key, key, state, key, state,
              ) as Int
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            val secondIndex = state.fifth * key + state.third
            val pos = state.pos
            result[pos] = table!![column]
            result[pos + 1] = table[secondIndex]
          }
        }
        // The position advances two chars per pass, and the loop stops once pos reaches rem.
        state.pos += 2
      }
    }
    // Every output char, including the odd trailing one, is XORed with the same constant as the
    // last step.
    for (i in 0 until length) {
      tickModulo = (tickCounter + 105) % 128
      result[i] = (result[i].code xor 0x359a).toChar()
    }
    out[0] = String(result)
  }

}
