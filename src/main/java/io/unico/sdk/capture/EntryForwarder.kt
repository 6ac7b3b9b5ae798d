/*
 * Forwards each entry whose key equals a runtime-decoded string to an EntryHandler, calling handle
 * and then commit per match. The companion fills decodeTable, decodeSeed and keyWords once when
 * the class loads, then uses decodeStrings to set decodedName. decodeStrings maps keyWords through
 * a static method found by reflection and runs a 16-round Feistel block decryption over packed
 * ints. The per-round and per-block steps are also reflective methods. Each is cached in
 * ReflectionCache.values under a fixed int key, and decodeMethodName builds their names from
 * decodeTable as running sums.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import io.unico.internal.BlowfishMath

public final class EntryForwarder(private val decodeSink: EntryHandler) {

  public
  /**
   * The comparison string is decoded again for every entry. If several entries match, each one
   * gets its own handle and commit pair.
   */
  fun forwardMatching(list: kotlin.collections.List<Entries.Entry>): kotlin.Unit {
    val iterator: kotlin.collections.Iterator<Entries.Entry> = list.iterator()
    while (iterator.hasNext()) {
      val next: Entries.Entry = iterator.next()
      val key = next.key()
      // A one-element array serves as the out parameter that decodeStrings fills.
      val decoded = arrayOfNulls<kotlin.String>(size = 1)
      decodeStrings(
        thisShorts = intArrayOf(),
        argIndex = TextUtils.indexOf("", "", 0) + 11,
        argArray = decoded
      )
      // Kotlin == on strings compares contents, so intern() does not change which entries match.
      if (key == decoded[0]!!.intern()) {
        decodeSink.handle(next.value())
        // commit follows every handle, so the handler sees one value per commit.
        decodeSink.commit()
      }
    }
  }

  public companion object {
    private
    var decodeTable: kotlin.ByteArray? = null

    private
    var decodeSeed: kotlin.Int = 0

    private
    /**
     * keyWords must be set before decodeStrings runs, because its length sizes the subkey array
     * through a non-null assertion.
     */
    var keyWords: kotlin.IntArray? = null

    @Deprecated(message = "")
    @JvmField
    public
    /**
     * Set exactly once, in the companion init block, from the decodeStrings result.
     */
    var decodedName: kotlin.String

    /**
     * Order matters: decodeStrings reads keyWords and calls decodeMethodName, which reads
     * decodeTable, so both are filled first.
     */
    init {
      initDecodeTable()
      initKeyWords()
      // compareTo yields -1, 0 or 1, so the requested output length lands at 10, 11 or 12
      // characters.
      val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
      val decoded = arrayOfNulls<kotlin.String>(size = 1)
      decodeStrings(
        thisShorts = intArrayOf(),
        argIndex = packedPositionForGroup.compareTo(0L) + 11,
        argArray = decoded
      )
      decodedName = decoded[0]!!.intern()
    }

    private fun initDecodeTable(): kotlin.Unit {
      decodeTable = byteArrayOf()
      decodeSeed = 56
    }

    private fun initKeyWords(): kotlin.Unit {
      keyWords = intArrayOf()
    }

    // Decrypts thisShorts block by block with the transformed key words and stores
    // the first argIndex characters in argArray[0]
    private
    fun decodeStrings(
      thisShorts: kotlin.IntArray,
      argIndex: kotlin.Int,
      argArray: kotlin.Array<kotlin.String?>
    ): kotlin.Unit {
      // CipherState carries left, right and the block index across rounds and blocks, and the
      // reflective steps receive it as their arguments.
      val swkAlgorithm = CipherState()
      val dCharIndex = CharArray(size = 4)
      // Each int contributes two chars: its high and low 16-bit halves.
      val dDivisor = CharArray(size = thisShorts.size * 2)
      var localKeys = keyWords
      if (localKeys != null) {
        val length = localKeys.size
        val transformed = IntArray(size = length)
        var keyIndex = 0
        while (keyIndex < length) {
          val keyWord = localKeys[keyIndex]
          val transformedWord = try {
            val args = arrayOf<Any?>(keyWord)
            val values = ReflectionCache.values
            // The first call resolves the class and method, and later calls and the second key
            // pass reuse the cached Method.
            var method = values.get(-414434691)
            if (method == null) {
              val uptimeMillis = SystemClock.uptimeMillis()
              val classIndex = 2212 - uptimeMillis.compareTo(0L)
              val classLength = 35 - KeyEvent.keyCodeFromString("")
              val uptimeMillis1 = SystemClock.uptimeMillis()
              val cls = ReflectionCache.loadClass(
                classIndex,
                classLength,
                (6494 - uptimeMillis1.compareTo(0L)).toChar()
              ) as Class<*>
              val methodName = arrayOfNulls<kotlin.String>(size = 1)
              decodeMethodName(0, 0, 0, methodName)
              method = cls.getMethod(methodName[0], Int::class.javaPrimitiveType)
              values.put(-414434691, method)
            }
            (method as Method).invoke(null, *args) as kotlin.Int
          } catch (error: Throwable) {
            // This unwraps the reflective wrapper so callers see the exception the invoked method
            // threw.
            throw error.cause ?: error
          }
          transformed[keyIndex] = transformedWord
          keyIndex++
        }
        // After the mapping, localKeys is used only for its length.
        localKeys = transformed
      }
      val length = localKeys!!.size
      val keys = IntArray(size = length)
      // The key words are mapped a second time through the same cached method, and that result is
      // what fills keys.
      var sourceKeys = keyWords
      if (sourceKeys != null) {
        val length1 = sourceKeys.size
        val transformed = IntArray(size = length1)
        for (keyIndex in 0 until length1) {
          val keyWord = sourceKeys[keyIndex]
          val transformedWord = try {
            val args = arrayOf<Any?>(keyWord)
            val values = ReflectionCache.values
            var method = values.get(-414434691)
            if (method == null) {
              val classIndex = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2211
              val classLength = 35 - TextUtils.indexOf("", "")
              val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
              val cls = ReflectionCache.loadClass(
                classIndex,
                classLength,
                (6493 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar()
              ) as Class<*>
              val methodName = arrayOfNulls<kotlin.String>(size = 1)
              decodeMethodName(0, 0, 0, methodName)
              method = cls.getMethod(methodName[0], Int::class.javaPrimitiveType)
              values.put(-414434691, method)
            }
            (method as Method).invoke(null, *args) as kotlin.Int
          } catch (error: Throwable) {
            throw error.cause ?: error
          }
          transformed[keyIndex] = transformedWord
        }
        sourceKeys = transformed
      }
      System.arraycopy(sourceKeys, 0, keys, 0, length)
      swkAlgorithm.index = 0
      // Only the reflective call at the end of a block changes swkAlgorithm.index, so that call
      // decides when this loop ends.
      while (true) {
        var blockIndex = swkAlgorithm.index
        if (blockIndex >= thisShorts.size) {
          argArray[0] = String(dDivisor, 0, argIndex)
          return
        }
        // Each block reads two ints. For example, 0x00410042 splits into char 0x41 from the high
        // half and char 0x42 from the low half.
        dCharIndex[0] = (thisShorts[blockIndex] shr 16).toChar()
        dCharIndex[1] = thisShorts[blockIndex].toChar()
        dCharIndex[2] = (thisShorts[blockIndex + 1] shr 16).toChar()
        blockIndex++
        dCharIndex[3] = thisShorts[blockIndex].toChar()
        // Rejoining the halves gives left equal to thisShorts[i] and right equal to
        // thisShorts[i+1].
        swkAlgorithm.left = (dCharIndex[0].code shl 16) + dCharIndex[1].code
        swkAlgorithm.right = (dCharIndex[2].code shl 16) + dCharIndex[3].code
        BlowfishMath.reverse(keys)
        // Each round XORs left with a subkey and applies roundFunction. The old right becomes
        // left, and the reflective result becomes the new right. Rounds read keys[0..15] and
        // whitening reads keys[16] and keys[17], so keys needs at least 18 words.
        for (round in 0 until 16) {
          swkAlgorithm.left = swkAlgorithm.left xor keys[round]
          val mixed = BlowfishMath.roundFunction(swkAlgorithm.left)
          val roundResult = try {
            val args = arrayOf<Any?>(swkAlgorithm, mixed, swkAlgorithm, swkAlgorithm)
            val values = ReflectionCache.values
            var method = values.get(-264183923)
            if (method == null) {
              val cls = ReflectionCache.loadClass(
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2337,
                KeyEvent.getModifierMetaStateMask().toByte() + 39,
                (45424 - ExpandableListView.getPackedPositionChild(0L)).toChar()
              ) as Class<*>
              val methodName = arrayOfNulls<kotlin.String>(size = 1)
              decodeMethodName(0, 0x39, 0, methodName)
              method = cls.getMethod(
                methodName[0],
                Any::class.java,
                Int::class.javaPrimitiveType,
                Any::class.java,
                Any::class.java
              )
              values.put(-264183923, method)
            }
            (method as Method).invoke(null, *args) as kotlin.Int
          } catch (error: Throwable) {
            throw error.cause ?: error
          }
          swkAlgorithm.left = swkAlgorithm.right
          swkAlgorithm.right = roundResult
        }
        // The halves are un-swapped after the last round. The new right is the old left XOR
        // keys[16], and the new left is the old right XOR keys[17].
        val left = swkAlgorithm.left
        swkAlgorithm.left = swkAlgorithm.right
        val swappedLeft = swkAlgorithm.left
        swkAlgorithm.right = left
        val right = left xor keys[16]
        swkAlgorithm.right = right
        val newLeft = swappedLeft xor keys[17]
        swkAlgorithm.left = newLeft
        dCharIndex[0] = (newLeft ushr 16).toChar()
        dCharIndex[1] = newLeft.toChar()
        dCharIndex[2] = (right ushr 16).toChar()
        dCharIndex[3] = right.toChar()
        BlowfishMath.reverse(keys)
        // The output goes at twice the block's first int index, so a block at index 0 fills chars
        // 0 to 3 and one at index 2 fills chars 4 to 7.
        val outputIndex = swkAlgorithm.index
        dDivisor[outputIndex * 2] = dCharIndex[0]
        dDivisor[outputIndex * 2 + 1] = dCharIndex[1]
        dDivisor[outputIndex * 2 + 2] = dCharIndex[2]
        dDivisor[outputIndex * 2 + 3] = dCharIndex[3]
        try {
          val args = arrayOf<Any?>(swkAlgorithm, swkAlgorithm)
          val values = ReflectionCache.values
          var method = values.get(-1207453755)
          if (method == null) {
            val classIndex = (ViewConfiguration.getTapTimeout() shr 16) + 2754
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val cls = ReflectionCache.loadClass(
              classIndex,
              elapsedRealtimeNanos.compareTo(0L) + 44,
              TextUtils.getCapsMode("", 0, 0).toChar()
            ) as Class<*>
            val methodName = arrayOfNulls<kotlin.String>(size = 1)
            decodeMethodName(0, 2, 0, methodName)
            method = cls.getMethod(methodName[0], Any::class.java, Any::class.java)
            values.put(-1207453755, method)
          }
          (method as Method).invoke(null, *args)
        } catch (error: Throwable) {
          throw error.cause ?: error
        }
      }
    }

    // Rebuilds a reflective method name from decodeTable into argArray[0]
    private
    fun decodeMethodName(
      lengthSeed: kotlin.Byte,
      startValue: kotlin.Short,
      tableOffset: kotlin.Int,
      argArray: kotlin.Array<kotlin.String?>
    ): kotlin.Unit {
      // The output length is 1 - 4 * lengthSeed. A seed of 0 gives one byte, so the loop returns
      // on its first pass without reading the table, and a seed of -2 gives nine bytes.
      val length = 1 - lengthSeed * 4
      // Table deltas start at 2 * tableOffset + 4.
      var tableIndex = tableOffset * 2 + 4
      val table = decodeTable
      var value = startValue + 65
      val bytes = ByteArray(size = length)
      val last = length - 1
      var position = 0
      // With no table, the start value is raised by last and the index moves one step further.
      if (table == null) {
        tableIndex++
        value = last + value
      }
      while (true) {
        bytes[position] = value.toByte()
        if (position == last) {
          // ISO-8859-1 maps each byte to the char with the same code, 0 to 255.
          argArray[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        position++
        val delta = table!![tableIndex]
        tableIndex++
        value += delta
      }
    }
  }
}
