/*
 * Returns a ContextHolder wrapping the Context found through ServiceLocator: invoke is the
 * function-type entry point and create does the lookup. The companion's init sets the parity
 * counters, cipher key and name table before INSTANCE is built. When no Context is registered,
 * create builds its error text with decrypt. decrypt rewrites a key-derived character buffer
 * through two methods found by reflection, whose names come from decodeName, and caches them in
 * ReflectionCache.values under fixed integer keys.
 */
package io.unico.sdk.capture

import android.content.Context
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.SymbolPermutation

/**
 * Builds a [ContextHolder] from the registered [Context].
 */
internal class ContextWrapperFactory : () -> ContextHolder {

  override fun invoke(): ContextHolder {
    // init leaves opaqueA at 34, so counter is 51. That is odd, so create runs, and next is 51 +
    // 61 = 112, which is even, so the holder is returned. An even opaqueA always gives an odd
    // counter and an even next, and only init and this method write opaqueA, so each
    // single-threaded call takes the same path.
    val counter = opaqueA + 17
    opaqueB = counter % 128
    val holder: ContextHolder
    if (counter % 2 == 0) {
      holder = create()
      throw ArithmeticException("/ by zero")
    } else {
      holder = create()
    }
    val next = opaqueB + 61
    opaqueA = next % 128
    if (next % 2 == 0) {
      return holder
    }
    throw ArithmeticException("/ by zero")
  }

  fun create(): ContextHolder {
    val dependency = ServiceLocator.resolve(Context::class)
    if (dependency != null) {
      val context = dependency as Context
      return ContextHolder(context)
    }
    // When no Context is registered, the call fails with NotImplementedError. Its message is the
    // class's simple name followed by the interned text that decrypt writes into out[0].
    val simpleName = Context::class.simpleName
    val key = (ViewConfiguration.getJumpTapTimeout() shr 16) + 1
    val out = arrayOfNulls<Any>(1)
    decrypt("", key, out)
    val message = simpleName + (out[0] as String).intern()
    throw NotImplementedError(message)
  }

  companion object {
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    private var cipherKey = 0L
    private var cipherCounterA = 0
    private var cipherCounterB = 0
    private var opaqueA = 0
    private var opaqueB = 0

    @JvmField
    val INSTANCE: ContextWrapperFactory

    /**
     * The tables and key are set before INSTANCE exists. The closing check runs with opaqueB at 1,
     * so counter is 34, which is even, and init finishes with opaqueA at 34.
     */
    init {
      initNameTable()
      cipherCounterA = 0
      cipherCounterB = 1
      opaqueA = 0
      opaqueB = 1
      initCipherKey()
      INSTANCE = ContextWrapperFactory()
      val counter = opaqueB + 33
      opaqueA = counter % 128
      if (counter % 2 != 0) {
        throw NullPointerException()
      }
    }

    private fun initCipherKey() {
      cipherKey = 7265053075803693795L
    }

    private fun initNameTable() {
      nameBytes = byteArrayOf()
      nameSeed = 20
    }

    /**
     * Decodes an encoded string with the key-derived stream.
     */
    private fun decrypt(input: String?, key: Int, out: Array<Any?>) {
      // With cipherCounterB odd, counter is even and the 66 branch runs. init sets cipherCounterB
      // to 1, giving 122. A non-null input then stores (122 + 23) % 128 = 17, so cipherCounterB
      // stays odd.
      val counter = cipherCounterB + 121
      var next = counter % 128
      cipherCounterA = next
      if ((if (counter % 2 != 0) 75 else 66) == 66) {
        val raw: Any?
        if ((if (input != null) 16 else 68) != 16) {
          raw = input
        } else {
          next += 23
          cipherCounterB = next % 128
          raw = input!!.toCharArray()
        }
        val chars = raw as CharArray?
        val state = CipherState()
        // The seed is cipherKey XORed with a constant. The first four buffer characters are never
        // emitted; they only serve as XOR partners for later positions.
        val buffer = SymbolPermutation.permute(cipherKey xor 0x20cfb2083ae7f17cL, chars, key)
        state.position = 4
        while (true) {
          // No line here increments state.position, so the loop ends only once the advance call
          // moves it to buffer.size or beyond.
          val position = state.position
          if (position >= buffer.size) {
            break
          }
          // For example, position 9 is XORed with buffer[1]. That value, the output index 9 - 4 =
          // 5 and cipherKey go to the cached three-long method, whose Char replaces buffer[9].
          val offset = position - 4
          state.offset = offset
          val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
          val index = offset.toLong()
          val streamKey = cipherKey
          val cache: MutableMap<Any?, Any?>
          val result = try {
            val args = arrayOfNulls<Any>(3)
            args[2] = streamKey
            args[1] = index
            args[0] = mixed
            cache = ReflectionCache.values
            var method = cache.get(-1163533244)
            if (method == null) {
              val classSeed = TextUtils.getOffsetAfter("", 0) + 1976
              val minVolume = AudioTrack.getMinVolume()
              val holder = ReflectionCache.loadClass(
                classSeed,
                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 35,
                (58425 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
              ) as Class<*>
              val seed: Byte = 0
              val offsetSeed = (seed + 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(seed, offsetSeed.toInt(), (offsetSeed - 1).toByte().toInt(), name)
              val methodName = name[0] as String
              val longType = Long::class.javaPrimitiveType
              method = holder.getMethod(methodName, longType, longType, longType)
              cache.put(-1163533244, method)
            }
            (method as Method).invoke(null, *args) as Char
          } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the invoked method, so the cause is rethrown
            // when present.
            throw e.cause ?: e
          }
          buffer[position] = result
          // Advances the state to the next position.
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = state
            args[0] = state
            var method = cache.get(-831259137)
            if (method == null) {
              val classSeed = ExpandableListView.getPackedPositionType(0L) + 1259
              val complex = TypedValue.complexToFloat(0)
              val holder = ReflectionCache.loadClass(
                classSeed,
                44 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1),
                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 29063).toChar()
              ) as Class<*>
              val seed: Byte = 0
              val offsetSeed = seed
              val name = arrayOfNulls<Any>(1)
              decodeName(seed, offsetSeed.toInt(), offsetSeed.toInt(), name)
              method = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache.put(-831259137, method)
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        out[0] = String(buffer, 4, buffer.size - 4)
        return
      }
      throw NullPointerException()
    }

    /**
     * Decodes a reflective member name from [nameBytes].
     */
    private fun decodeName(seed: Byte, shift: Int, lengthSeed: Int, out: Array<Any?>) {
      val source = nameBytes
      // Both calls pass seed 0 and lengthSeed 0, so position starts at 4 and size is 1. The loop
      // then stores one byte and returns without reading nameBytes, which init leaves empty.
      var position = 4 - seed * 4
      val size = 1 - lengthSeed * 4
      var value = shift * 4 + 102
      val result = ByteArray(size)
      val last = size - 1
      if (source == null) {
        val advanced = position + 1
        value = -position + value
        position = advanced
      }
      var index = 0
      while (true) {
        result[index] = value.toByte()
        val nextIndex = index + 1
        if (index == last) {
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        // Longer names subtract each later nameBytes entry from the running value. This needs at
        // least position + size - 1 entries.
        val delta = source!![position]
        position++
        index = nextIndex
        value = -delta + value
      }
    }
  }
}
