/*
 * Supplies a WallpaperHandle when invoked as a function, by looking up a Wallpaper in
 * WallpaperRegistry and wrapping it in WallpaperAdapter. When no Wallpaper is registered, it
 * throws NotImplementedError whose message is the type's simple name followed by text built by
 * decodeString. decodeString and decodeName share the object's mutable fields, which init fills in
 * order: the name table first, then counters, then the masks. The fields are unsynchronized, so
 * concurrent decoding could interleave their updates.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object WallpaperSupplier : () -> WallpaperHandle {

  /**
   * Read only by decodeName; when null, decodeName derives its first byte from the index and
   * length instead of the base.
   */
  private var nameTable: ByteArray? = null

  private var nameSeed = 0

  private var maskLong = 0L

  private var maskInt = 0

  private var maskChar = '\u0000'

  /**
   * Together with branchSeed, updated at several points in decodeString and always kept in 0..127
   * by the modulo.
   */
  private var branchCounter = 0

  private var branchSeed = 0

  private var invokeSeed = 0

  private var invokeCounter = 0

  /**
   * With invokeSeed 0, invokeCounter ends as (0 + 5) % 128 = 5.
   */
  init {
    initNameTable()
    branchCounter = 0
    branchSeed = 1
    invokeSeed = 0
    invokeCounter = 1
    resetMask()
    invokeCounter = (invokeSeed + 5) % 128
  }

  override fun invoke(): WallpaperHandle {
    // With invokeSeed still 0, step is 95, which is odd, so wallpaper() is returned. An even step
    // would call wallpaper() and then throw a NullPointerException.
    val step = invokeSeed + 95
    invokeCounter = step % 128
    if (step % 2 != 0) {
      return wallpaper()
    }
    wallpaper()
    throw NullPointerException()
  }

  fun wallpaper(): WallpaperHandle {
    val source = WallpaperRegistry.resolve(Wallpaper::class)
    // The cast assumes the registry returns a Wallpaper for Wallpaper::class; any other type
    // throws ClassCastException.
    if (source != null) {
      return WallpaperAdapter(source as Wallpaper)
    }
    val simpleName = Wallpaper::class.simpleName
    val errorMessage = simpleName + decodeString(
      Color.green(0),
      (KeyEvent.getDeadChar(0, 0) + 53538).toChar(),
      "\u0000\u0000\u0000\u0000",
      "",
      ""
    ).intern()
    throw NotImplementedError(errorMessage)
  }

  fun resetMask() {
    maskLong = 6839738066101246680L
    maskInt = 1521392344
    maskChar = '\u695b'
  }

  fun initNameTable() {
    nameTable = byteArrayOf()
    nameSeed = 251
  }

  // Decodes the data text by mixing it with the mask and key texts through reflectively resolved steps.
  private fun decodeString(shift: Int, seed: Char, keyText: String?, dataText: String?, maskText: String?): String {
    if (maskText != null) {
      branchCounter = (branchSeed + 1) % 128
    }
    if (dataText != null) {
      branchCounter = (branchSeed + 37) % 128
    }
    if (keyText != null) {
      branchSeed = (branchCounter + 93) % 128
    }
    // The `!!` makes null mask or key text throw. The code needs at least four mask chars, because
    // of position % 4, and at least three key chars, because of key[2].
    val mask = maskText!!.toCharArray()
    val key = keyText!!.toCharArray()
    val state = CipherState()
    mask[0] = (mask[0].code xor seed.code).toChar()
    key[2] = (key[2].code + shift).toChar()
    val data = dataText!!.toCharArray()
    val out = CharArray(data.size)
    state.position = 0
    while (state.position < data.size) {
      branchCounter = (branchSeed + 35) % 128
      // Each catch rethrows the cause when there is one, so an exception thrown inside a reflected
      // call surfaces instead of the reflection wrapper.
      val values = try {
        ReflectionCache.values
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      val keyIndex: Int
      val mixIndex: Int
      try {
        // Each resolved Method is stored in ReflectionCache.values under a fixed integer key, so
        // the owner class is loaded and the method looked up only on the first miss.
        var indexMethod = values[-1733323225]
        if (indexMethod == null) {
          val owner = ReflectionCache.loadClass(
            View.getDefaultSize(0, 0) + 1767,
            ExpandableListView.getPackedPositionForChild(0, 0).sign + 53,
            (Process.myTid() shr 22).toChar()
          ) as Class<*>
          indexMethod = owner.getMethod(decodeName(0, 0, 0), Any::class.java)
          values[-1733323225] = indexMethod
        }
        // Both indices come from the shared CipherState, so the advance call below must run after
        // they are read and before the combine step uses them.
        keyIndex = (indexMethod as Method).invoke(null, state) as Int
        var mixMethod = values[351683580]
        if (mixMethod == null) {
          val owner = ReflectionCache.loadClass(
            1976 - TextUtils.indexOf("", ""),
            35 - View.MeasureSpec.makeMeasureSpec(0, 0),
            (58425 - ExpandableListView.getPackedPositionType(0L)).toChar()
          ) as Class<*>
          mixMethod = owner.getMethod(decodeName(0, 5, 0), Any::class.java)
          values[351683580] = mixMethod
        }
        mixIndex = (mixMethod as Method).invoke(null, state) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      // Example: a mask char with code 2 gives 2 * 32718 = 65436, which is passed with the key
      // char to the advance method.
      val scaled = mask[state.position % 4].code * 32718
      val keyChar = key[keyIndex]
      try {
        var advanceMethod = values[1203819248]
        if (advanceMethod == null) {
          val owner = ReflectionCache.loadClass(
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 1726,
            SystemClock.elapsedRealtimeNanos().sign + 40,
            (27415 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
          ) as Class<*>
          advanceMethod = owner.getMethod(
            decodeName(0, 7, 0),
            Any::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType
          )
          values[1203819248] = advanceMethod
        }
        (advanceMethod as Method).invoke(null, state, scaled, keyChar.code)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      val mixScaled = mask[mixIndex].code * 32718
      val mixKeyChar = key[keyIndex]
      val mixed: Char
      try {
        var combineMethod = values[-439014654]
        if (combineMethod == null) {
          val owner = ReflectionCache.loadClass(
            Color.blue(0) + 175,
            36 - View.resolveSize(0, 0),
            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
          ) as Class<*>
          combineMethod = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
          values[-439014654] = combineMethod
        }
        mixed = (combineMethod as Method).invoke(null, mixScaled, mixKeyChar.code) as Char
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      // The combined char replaces the key entry, and the mask entry takes the state's current
      // value, so later positions depend on earlier ones.
      key[mixIndex] = mixed
      mask[mixIndex] = state.current
      val position = state.position
      val dataChar = data[position]
      // The int mask term is cut to its low 32 bits and the char mask term to its low 16 bits
      // before XOR. The final toInt().toChar() keeps only the low 16 bits.
      out[position] = (mask[mixIndex].code.toLong() xor dataChar.code.toLong()
          xor (maskLong xor 0x5eeba1885aae9ad8L)
          xor (maskInt.toLong() xor 0x5eeba1885aae9ad8L).toInt().toLong()
          xor (maskChar.code.toLong() xor 0x5eeba1885aae9ad8L).toInt().toChar().code.toLong()).toInt().toChar()
      state.position = position + 1
      branchCounter = (branchSeed + 111) % 128
    }
    return String(out)
  }

  // Builds a name by summing consecutive entries of the name table.
  private fun decodeName(start: Int, base: Int, length: Byte): String {
    val table = nameTable
    var value = base + 113
    var index = 3 - start * 2
    // With length 0, size is 1 and last is 0, so the loop writes the single value base + 113 (113
    // for base 0) and returns without reading the table.
    val size = length * 3 + 1
    val out = ByteArray(size)
    val last = size - 1
    if (table == null) {
      value = index + last
    }
    var pos = 0
    while (true) {
      out[pos] = value.toByte()
      if (pos == last) {
        // Each byte becomes the char of the same unsigned value.
        return String(out, Charsets.ISO_8859_1)
      }
      index++
      val step = table!![index]
      pos++
      value += step
    }
  }

}
