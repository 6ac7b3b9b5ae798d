/*
 * Holds two nullable Boolean flags, with value-based equality, hashing and text form. toString
 * builds its text from pieces returned by decodeString, which slices a shared character table,
 * maps each character through methods loaded once by reflection and cached in ReflectionCache,
 * then rotates, optionally reverses and shifts them. decodeStringTable supplies those method names
 * from running sums over a byte table. Every method also rewrites the shared companion counters
 * flagA, flagB, shiftCounter and shiftIndex. The companion init must fill the byte table before
 * any decoding reads it.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class FlagPair private constructor(
	@JvmField var first: Boolean?,
	@JvmField var second: Boolean?
) {
	/**
	 * The no-argument form starts both flags as false.
	 */
	constructor() : this(false, false)

	override fun equals(other: Any?): Boolean {
		// When other is this same reference, the result depends on the parity of flagA + 79, not
		// on the fields.
		if ((if (this === other) 61 else 4) != 4) {
			val i = flagA + 79
			flagB = i % 128
			return if (i % 2 == 0) false else true
		}
		if (other !is FlagPair) {
			return false
		}
		// The pair is unequal as soon as first differs; second is compared only after that.
		if ((if (first == other.first) 29 else 17) != 29) {
			val i = (flagA + 21) % 128
			flagB = i
			val i2 = i % 2
			return false
		}
		val z = other.second != second
		if (z) {
			flagB = (flagA + 117) % 128
		}
		if (!(!z)) {
			return false
		}
		return true
	}

	/**
	 * Combines the two flags as 31 * hash(first) + hash(second), with null counted as 0; for first
	 * = true and second = false this is 1231 * 31 + 1237 = 39398.
	 */
	override fun hashCode(): Int {
		var i = ((flagA + 117) % 128).also { flagB = it }
		val i2 = i % 2
		val firstValue = first
		val firstHash: Int
		if (firstValue == null) {
			i += 115
			val i5 = (i % 128).also { flagA = it }
			flagB = (i5 + 41) % 128
			firstHash = 0
		} else {
			firstHash = firstValue.hashCode()
		}
		val secondValue = second
		return firstHash * 31 + (if (secondValue == null) 0 else secondValue.hashCode())
	}

	override fun toString(): String {
		val piecePattern = intArrayOf()
		val chunks = arrayOfNulls<Any>(1)
		// decodeString passes its result back through chunks[0] rather than a return value.
		decodeString("", piecePattern, true, chunks)
		val prefix = (chunks[0] as String).intern()
		val firstText = first.toString()
		val piecePattern1 = intArrayOf()
		val chunks1 = arrayOfNulls<Any>(1)
		decodeString("", piecePattern1, false, chunks1)
		// The text is the prefix, then first, then a second decoded piece, then second.
		val r2: String = prefix + firstText + (chunks1[0] as String).intern() + second + ""
		val i = flagB + 47
		flagA = i % 128
		val i2 = i % 2
		return r2
	}

	companion object {
		private var stringTableBytes: ByteArray? = null
		private var stringTableOffset: Int = 0
		private var shiftCounter: Int = 0
		private var shiftIndex: Int = 1
		private var flagA: Int = 0
		private var flagB: Int = 1
		private var encodedChars: CharArray? = charArrayOf()

		/**
		 * initStringTable runs first so the byte table exists before the counters are reset.
		 */
		init {
			initStringTable()
			shiftCounter = 0
			shiftIndex = 1
			flagA = 0
			flagB = 1
			encodedChars = charArrayOf()
		}

		// Rebuilds a string from a slice of the encoded character table; each character
		// is transformed through reflectively loaded helpers cached in ReflectionCache.
		private fun decodeString(input: String?, piecePattern: IntArray, reversed: Boolean, chunks: Array<Any?>) {
			// With shiftCounter at 0 after init, 13 % 128 is odd, so no exception is thrown; an
			// even value takes the ':' branch and throws.
			val i = (shiftCounter + 13) % 128
			shiftIndex = i
			if ((if (i % 2 == 0) ':' else '3').code == 58) {
				throw NullPointerException()
			}
			val bytes: ByteArray?
			if (input == null) {
				bytes = null
			} else {
				val charset = charset("")
				bytes = input.toByteArray(charset = charset)
			}
			val range = CipherState()
			// The four pattern entries are the start offset in the table, the slice length, the
			// amount subtracted from each character, and the rotation count.
			val thirdPiece = piecePattern[0]
			val i3 = piecePattern[1]
			val i4 = piecePattern[2]
			val i5 = piecePattern[3]
			var chars = encodedChars
			if (chars != null) {
				val length = chars.size
				val cryptedCharFull = CharArray(length)
				for (i6 in 0 until length) {
					val i9 = shiftCounter + 97
					shiftIndex = i9 % 128
					val i10 = i9 % 2
					val original = chars[i6]
					cryptedCharFull[i6] = try {
						val values = ReflectionCache.values
						// The method is looked up and stored under this key only the first time;
						// later characters reuse the cached Method.
						var method = values[183929420]
						if (method == null) {
							val classIndex = View.getDefaultSize(0, 0) + 1048
							val classLength = (android.os.Process.myTid() shr 22) + 60
							val length1 = PointF.length(0.0f, 0.0f)
							val cls = ReflectionCache.loadClass(classIndex, classLength,
								((if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1) + 7349).toChar()) as Class<*>
							val nameChunks = arrayOfNulls<Any>(1)
							decodeStringTable(0, 0, 0, nameChunks)
							method = cls.getMethod(nameChunks[0] as String, Int::class.javaPrimitiveType)
							values.put(183929420, method)
						}
						(method as Method).invoke(null, original.code) as Char
					} catch (throwable: Throwable) {
						// Reflection wraps exceptions from the invoked method, so the underlying
						// cause is rethrown when there is one.
						throw throwable.cause ?: throwable
					}
				}
				chars = cryptedCharFull
			}
			val charsIterator = CharArray(i3)
			System.arraycopy(chars, thirdPiece, charsIterator, 0, i3)
			val converted = if (bytes != null) {
				run {
					val mixedChars = CharArray(i3)
					range.counter = 0
					var previous = '\u0000'
					// The loop has no increment of its own; it ends only after the reflective call
					// below moves range.counter to the slice length or beyond.
					while (true) {
						val position = range.counter
						if (position >= i3) {
							break
						}
						var shiftValue = shiftCounter
						val i9 = shiftValue + 105
						shiftIndex = i9 % 128
						val i10 = i9 % 2
						// An input byte of 1 at this position selects the first two-argument
						// transform; any other byte selects the second.
						if (bytes[position].toInt() == 1) {
							shiftValue += 5
							shiftIndex = shiftValue % 128
							val i11 = shiftValue % 2
							val current = charsIterator[position]
							mixedChars[position] = try {
								val values = ReflectionCache.values
								var method = values[-1886657437]
								if (method == null) {
									val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
									val cls = ReflectionCache.loadClass(964
											- (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
										(ViewConfiguration.getScrollDefaultDelay() shr 16) + 43,
										ExpandableListView.getPackedPositionGroup(0L).toChar()) as Class<*>
									val nameChunks = arrayOfNulls<Any>(1)
									decodeStringTable(1, 0, 0, nameChunks)
									method = cls.getMethod(nameChunks[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
									values.put(-1886657437, method)
								}
								(method as Method).invoke(null, current.code, previous.code) as Char
							} catch (throwable: Throwable) {
								throw throwable.cause ?: throwable
							}
						} else {
							val current = charsIterator[position]
							mixedChars[position] = try {
								val values = ReflectionCache.values
								var method = values[1583391445]
								if (method == null) {
									val classIndex = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2970
									val complexToFloat = TypedValue.complexToFloat(0)
									val cls = ReflectionCache.loadClass(classIndex,
										43 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
										ExpandableListView.getPackedPositionType(0L).toChar()) as Class<*>
									val nameChunks = arrayOfNulls<Any>(1)
									decodeStringTable(2, 0, 0, nameChunks)
									method = cls.getMethod(nameChunks[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
									values.put(1583391445, method)
								}
								(method as Method).invoke(null, current.code, previous.code) as Char
							} catch (throwable: Throwable) {
								throw throwable.cause ?: throwable
							}
						}
						// Each output character becomes the second argument for the next position,
						// so every result depends on all earlier ones.
						previous = mixedChars[range.counter]
						// Advances the counter's position.
						try {
							val values = ReflectionCache.values
							var method = values[-1833498568]
							if (method == null) {
								method = (ReflectionCache.loadClass(ExpandableListView.getPackedPositionType(0L) + 141,
									34 - KeyEvent.keyCodeFromString(""),
									TextUtils.getCapsMode("", 0, 0).toChar()) as Class<*>)
									.getMethod("", Any::class.java, Any::class.java)
								values.put(-1833498568, method)
							}
							(method as Method).invoke(null, range, range)
						} catch (throwable: Throwable) {
							throw throwable.cause ?: throwable
						}
					}
					mixedChars
				}
			} else {
				charsIterator
			}
			// Rotates the slice left by i5: for length 5 and i5 = 2, [c0,c1,c2,c3,c4] becomes
			// [c2,c3,c4,c0,c1].
			if (i5 > 0) {
				val crapContent = CharArray(i3)
				System.arraycopy(converted, 0, crapContent, 0, i3)
				val crapContent1 = crapContent
				val i6 = i3 - i5
				System.arraycopy(crapContent1, 0, converted, 0 + i6, i5)
				System.arraycopy(crapContent1, 0 + i5, converted, 0, i6)
			}
			// When reversed is set, position i takes the character at length - i - 1.
			val recreatedContent = if (reversed) {
				val crapContent = CharArray(i3)
				var i7 = 0
				while (true) {
					range.counter = i7
					i7 = range.counter
					if (i7 >= i3) {
						break
					}
					crapContent[i7] = converted[i3 - i7 - 1]
					i7++
				}
				crapContent
			} else {
				converted
			}
			// Subtracts piecePattern[2], the same value as i4, from each code: a code of 100 with
			// i4 = 3 becomes 97.
			if (i4 > 0) {
				var i6 = 0
				while (true) {
					range.counter = i6
					i6 = range.counter
					if (i6 >= i3) {
						break
					}
					recreatedContent[i6] = (recreatedContent[i6].code - piecePattern[2]).toChar()
					i6++
				}
			}
			chunks[0] = String(recreatedContent)
		}

		// Builds a short string from running sums over the string table bytes.
		private fun decodeStringTable(sortIndex: Byte, prefixSize: Byte, decodeOperation: Int, chunks: Array<Any?>) {
			// Reading starts at table position 4 * prefixSize + 4, and the output holds
			// decodeOperation * 3 + 1 bytes.
			var lengthIndex: Int = 4 * prefixSize + 4
			var index = 110 - sortIndex
			val newCrapContextSize = decodeOperation * 3 + 1
			val contentToTreat: ByteArray? = stringTableBytes
			val treatedContent = ByteArray(newCrapContextSize)
			var i = -1
			val crapContextSize = newCrapContextSize - 1
			if (contentToTreat == null) {
				index += crapContextSize
				lengthIndex++
				i = -1
			}
			// With decodeOperation 0 the loop stops after the first byte, so the result is one
			// character with code 110 - sortIndex and the table is never read.
			while (true) {
				i++
				treatedContent[i] = index.toByte()
				if (i == crapContextSize) {
					chunks[0] = String(treatedContent, charset = Charsets.ISO_8859_1)
					return
				}
				// Each later byte is a running sum of table bytes; toByte keeps only the low 8
				// bits, so a sum of 300 is stored as 44.
				index = contentToTreat!![lengthIndex] + index
				lengthIndex++
			}
		}

		/**
		 * Supplies the byte table that decodeStringTable reads whenever it must produce more than
		 * one character.
		 */
		private fun initStringTable() {
			stringTableBytes = byteArrayOf()
			stringTableOffset = 108
		}
	}
}
