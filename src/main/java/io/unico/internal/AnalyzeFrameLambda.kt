/*
 * Runs one step of frame analysis as a two-argument suspend lambda: invoke casts its arguments,
 * create builds a fresh copy holding the map, and invokeSuspend passes the map and the image's
 * bitmap to FrameAnalyzer.analyze. Any label other than 0 builds a message with decryptString and
 * throws it as an IllegalStateException. decryptString shifts each char, passes it through a
 * method that transformChar finds by reflection, then may rotate and reverse the result. The
 * reflected methods are cached in ReflectionCache.values, and the counters opSlotA and opSlotB
 * carry over between calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlinx.coroutines.flow.Flow
import org.tensorflow.lite.support.image.TensorImage
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

/**
 * The analyzer and image passed in here are copied into every instance that create builds.
 */
internal class AnalyzeFrameLambda(
  private val text: FrameAnalyzer,
  private val image: TensorImage,
  consumer: Continuation<Any?>?,
) : SuspendLambda(2, consumer), Function2<Any?, Any?, Any?> {
  /**
   * Holds the value passed to create; invokeSuspend reads it as the frame map.
   */
  private var map: Any? = null

  /**
   * Selects the invokeSuspend branch: 0 runs the analysis and any other value throws.
   */
  private var label: Int = 0

  private fun runWith(
    map: Map<String, FrameAnalysis>,
    continuation: Continuation<Flow<AnalysisResult>>,
  ): Any? {
    // Builds a fresh instance tied to the caller's continuation and runs it at once with a Unit
    // success, so this instance's own map is not used.
    return (create(map, continuation) as AnalyzeFrameLambda).invokeSuspend(Result.success(Unit))
  }

  public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val result: AnalyzeFrameLambda = AnalyzeFrameLambda(text, image, completion as Continuation<Any?>)
    result.map = value
    return result as Continuation<Unit>
  }

  public override fun invoke(p1: Any?, p2: Any?): Any? =
    runWith(p1 as Map<String, FrameAnalysis>, p2 as Continuation<Flow<AnalysisResult>>)

  public override fun invokeSuspend(resumeResult: Result<Any?>): Any? {
    when (label) {
      0 -> {
        // Rethrows a failed resume result before any analysis starts.
        resumeResult.getOrThrow()
        val map = this.map as Map<String, FrameAnalysis>
        val result: Bitmap = image.bitmap
        // Whatever analyze returns becomes the lambda's result.
        return FrameAnalyzer.analyze(this@AnalyzeFrameLambda.text, map, result)
      }
      else -> {
        val decrypted = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is -16777216, so the char offset passed here is 240.
        decryptString(
          false,
          KeyEvent.getDeadChar(0, 0) + 22,
          "",
          Color.rgb(0, 0, 0) + 16777456,
          47 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
          decrypted,
        )
        // The decoded text is read from slot 0 and interned before it is thrown.
        throw IllegalStateException((decrypted[0] as String).intern())
      }
    }
  }

  private companion object {
    private val decodeKeys: ByteArray = byteArrayOf()

    private val keyOffset: Int = 241

    private val seed: Int = -789469567

    /**
     * opSlotA and opSlotB are only ever assigned values reduced modulo 128.
     */
    private var opSlotB: Int = 0

    private var opSlotA: Int = 1

    // Decodes obfuscatedString into result[0]: shifts and transforms each char,
    // then optionally rotates and reverses the decoded chars.
    @Throws(Throwable::class)
    private fun decryptString(
      shouldDecrypt: Boolean,
      rotation: Int,
      obfuscatedString: String?,
      charOffset: Int,
      length: Int,
      result: Array<Any?>,
    ) {
      // When opSlotB + 13 is even, the method throws before decoding. With opSlotB at 0 the sum is
      // 13, which is odd, so decoding goes ahead and opSlotA becomes 13.
      val entry = opSlotB + 13
      opSlotA = entry % 128
      if (entry % 2 == 0) {
        throw NullPointerException()
      }
      val chars: CharArray?
      if (obfuscatedString != null) {
        // The non-null path repeats the parity check with 125.
        val next = opSlotB + 125
        opSlotA = next % 128
        if (next % 2 == 0) {
          obfuscatedString.toCharArray()
          throw NullPointerException()
        }
        chars = obfuscatedString.toCharArray()
      } else {
        chars = null
      }

      // Only advance moves state.index, so each loop over length relies on it to end.
      val state = CipherState()
      var stringBuilder = CharArray(length)
      state.index = 0
      while (state.index < length) {
        val index = state.index
        state.value = chars!![index]
        // The offset is added before the transform; a char code of 10 with offset 240 becomes 250.
        stringBuilder[index] = (state.value.code + charOffset).toChar()
        stringBuilder[index] = transformChar(stringBuilder[index], seed)
        advance(state)
      }
      // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes "cdeab".
      // This needs rotation to be no greater than length.
      if (rotation > 0) {
        state.rotation = rotation
        val wrappedDecryptedChars = CharArray(length)
        System.arraycopy(stringBuilder, 0, wrappedDecryptedChars, 0, length)
        System.arraycopy(
          wrappedDecryptedChars,
          0,
          stringBuilder,
          length - state.rotation,
          state.rotation)
        System.arraycopy(
          wrappedDecryptedChars,
          state.rotation,
          stringBuilder,
          0,
          length - state.rotation)
      }
      if (shouldDecrypt) {
        val reversedChars = CharArray(length)
        state.index = 0
        while (state.index < length) {
          val index = state.index
          // Which source position is used depends on the parity of opSlotA + 87 at each step. The
          // even case copies from the mirrored position length - index - 1.
          val step = opSlotA + 87
          opSlotB = step % 128
          if (step % 2 != 0) {
            reversedChars[index] = stringBuilder[length % index]
          } else {
            reversedChars[index] = stringBuilder[length - index - 1]
          }
          advance(state)
        }
        stringBuilder = reversedChars
      }
      result[0] = String(stringBuilder)
    }

    // Looks up (and caches) the reflective char transform and applies it.
    private fun transformChar(value: Char, key: Int): Char {
      try {
        val cache = ReflectionCache.values
        // The first call loads the owner class, builds the method name and stores the method, and
        // later calls reuse it.
        var method = cache[1226702474]
        if (method == null) {
          val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
          // The sign of degrees selects 1251, 1252 or 1253 as the first argument.
          val owner = ReflectionCache.loadClass(
            1252 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
            KeyEvent.normalizeMetaState(0).toChar(),
            (ViewConfiguration.getPressedStateDuration() shr 16) + 36) as Class<*>
          val name = arrayOfNulls<Any>(1)
          buildName(0, 0, 0, name)
          method = owner.getMethod(
            name[0] as String,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType)
          cache[1226702474] = method
        }
        // A null receiver means the method is static and takes two ints.
        return (method as Method).invoke(null, value.code, key) as Char
      } catch (e: Throwable) {
        // Rethrows the cause, so errors raised inside the reflected method surface as their own
        // type.
        throw e.cause ?: e
      }
    }

    // Looks up (and caches) the reflective step that advances the cipher state.
    private fun advance(state: CipherState) {
      try {
        val cache = ReflectionCache.values
        var method = cache[76565688]
        if (method == null) {
          val owner = ReflectionCache.loadClass(
            1211 - View.MeasureSpec.getMode(0),
            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
            41 - Drawable.resolveOpacity(0, 0)) as Class<*>
          val name = arrayOfNulls<Any>(1)
          buildName(0, 0, 1, name)
          // The step method takes two Object parameters and receives the same state as both.
          method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
          cache[76565688] = method
        }
        (method as Method).invoke(null, state, state)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }

    // Builds a method name from decodeKeys; each byte becomes one char (high byte 0).
    private fun buildName(first: Byte, second: Byte, variant: Int, result: Array<Any?>) {
      // position is incremented before each key read, so with first 0 the first key read is at
      // index 4.
      var position = 3 - first * 2
      // Both calls pass second as 0, so size is 1 and only the starting value is used, with no key
      // read.
      val size = second * 4 + 1
      var value = 118 - variant * 52
      val keys = decodeKeys
      val bytes = ByteArray(size)
      val last = size - 1
      var index = 0
      while (true) {
        bytes[index] = value.toByte()
        position++
        if (index == last) {
          // Masking with 0xFF maps negative bytes to chars 128 to 255.
          result[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
          return
        }
        index++
        value += -keys[position]
      }
    }
  }
}
