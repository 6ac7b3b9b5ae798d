/*
 * Keeps string records keyed by a Long id in a SQLite database and reads them back in pages of up
 * to 100. The database opens lazily on first use through DatabaseHelper, whose onOpen deletes rows
 * against a cutoff fourteen days in the past on every open. Table, column, ordering and schema
 * text is never written literally. loadPages, deleteRecord and insertRecord get it from
 * decodeString, and the helper gets its text from unmaskString. Both run round-based ciphers whose
 * steps are methods looked up by reflection and cached in ReflectionCache.values under integer
 * keys.
 */
package io.unico.internal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.OzLivenessSDK
import java.lang.reflect.Method
import java.util.Calendar
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

object RecordStore {

	/**
	 * The database is opened on first access rather than at object init, so
	 * OzLivenessSDK.requireContext is read only when a query, insert or delete first runs. That
	 * one writable database then serves every later call.
	 */
	private val database by lazy(::createDatabase)

	private val firstRoundMix = '\u0cfa'
	private val firstRoundKey = '\u4a6b'
	private val secondRoundKey = '\ua169'
	private val secondRoundMix = '\u05b9'

	/**
	 * pages holds the text values in query order. cursor is the id of the last row kept, and
	 * hasMore says whether rows beyond those kept were returned.
	 */
	class PageResult(val pages: List<String>, val cursor: Long, val hasMore: Boolean)

	fun loadPages(): PageResult {
		/**
		 * The arguments follow SQLiteDatabase.query's order: table, two columns, no selection,
		 * arguments, grouping or having, then ordering and limit. use closes the cursor even if
		 * reading a row throws.
		 */
		val rows = database.query(
			decodeString("", ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 8).intern(),
			arrayOf(
				decodeString("", 6 - SystemClock.uptimeMillis().compareTo(0L)).intern(),
				decodeString("", View.MeasureSpec.makeMeasureSpec(0, 0) + 5).intern()
			),
			null, null, null, null,
			decodeString("", MotionEvent.axisFromString("") + 10).intern(),
			decodeString("", 3 - Drawable.resolveOpacity(0, 0)).intern()
		)?.use { cursor ->
			generateSequence { if (cursor.moveToNext()) cursor else null }
				.map(::readPair)
				.toList()
		}.orEmpty()
		/**
		 * For example, 101 rows gives hasMore true and keeps the first 100, while exactly 100 rows
		 * gives false.
		 */
		val hasMore = rows.size > 100
		val pages = rows.take(100)
		/**
		 * An empty result yields no pages, cursor -1 and hasMore false.
		 */
		return PageResult(pages.map { it.second }, pages.lastOrNull()?.first ?: -1L, hasMore)
	}

	fun deleteRecord(id: Long) {
		// The single selection argument is the id as decimal text, bound into the clause returned
		// by decodeString.
		database.delete(
			decodeString("", (Process.myTid() shr 22) + 7).intern(),
			decodeString("", 11 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).intern(),
			arrayOf(id.toString())
		)
	}

	fun insertRecord(id: Long, value: String) {
		// The first decoded column receives id and the second receives value. The row id that
		// insert returns is not used.
		database.insert(decodeString("", (ViewConfiguration.getPressedStateDuration() shr 16) + 7).intern(), null, ContentValues().apply {
			put(decodeString("", TextUtils.indexOf("", "") + 9).intern(), id)
			put(decodeString("", View.resolveSize(0, 0) + 5).intern(), value)
		})
	}

	/**
	 * The version is fixed at 1, and both the database name and the factory-free setup come from
	 * this constructor.
	 */
	internal class DatabaseHelper(context: Context)
		: SQLiteOpenHelper(
			context,
			unmaskString("\u0000\u0000\u0000\u0000", KeyEvent.getMaxKeyCode() shr 16, "", "", Drawable.resolveOpacity(0, 0).toChar()).intern(),
			null,
			1
		) {
		/**
		 * SQLiteOpenHelper calls this only when the database file is first created, so changing
		 * the decoded statement has no effect on an existing install.
		 */
		override fun onCreate(db: SQLiteDatabase) = db.execSQL(
			unmaskString(
				"\u0000\u0000\u0000\u0000", -1 - Process.getGidForName(""), "", "",
				(17222 - (Process.myPid() shr 22)).toChar()
			).intern()
		)

		/**
		 * With the version fixed at 1, SQLiteOpenHelper never calls this method.
		 */
		override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

		/**
		 * This runs on every open, before the lazy database value is handed to callers, so each
		 * process start prunes old rows once.
		 */
		override fun onOpen(db: SQLiteDatabase) {
			db.delete(
				unmaskString(
					"\u0000\u0000\u0000\u0000", -1490863898 - View.resolveSize(0, 0), "", "",
					(Process.myPid() shr 22).toChar()
				).intern(),
				unmaskString(
					"\u0000\u0000\u0000\u0000", 1445680920 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), "", "",
					(49071 - (Process.myPid() shr 22)).toChar()
				).intern(),
				arrayOf(Calendar.getInstance().apply {
					// The cutoff is now minus fourteen days, passed as epoch milliseconds in text
					// form. A run at day 20 passes the millisecond time of day 6.
					add(Calendar.DAY_OF_YEAR, -14)
				}.timeInMillis.toString())
			)
		}

		companion object {
			private val nameData: ByteArray = byteArrayOf()
			private val maskChar = '\u5176'
			private val maskLong = 3256603884520914773L
			private val maskInt = -1895383211

			// Decodes an obfuscated string constant; the cipher steps are resolved reflectively.
			private fun unmaskString(seed: String, offset: Int, data: String, key: String, salt: Char): String {
				val keyChars = key.toCharArray()
				val dataChars = data.toCharArray()
				val seedChars = seed.toCharArray()
				val state = CipherState()
				// The cipher works on copies so the arguments stay untouched. salt is XORed into
				// key char 0 and offset is added to seed char 2 before any round.
				val mixedKey = keyChars.copyOf()
				val mixedSeed = seedChars.copyOf()
				mixedKey[0] = (mixedKey[0].code xor salt.code).toChar()
				mixedSeed[2] = (mixedSeed[2].code + offset.toChar().code).toChar()
				val output = CharArray(dataChars.size)
				state.position = 0
				while (state.position < dataChars.size) {
					val cache = ReflectionCache.values
					// Each step fetches a Method from the shared cache by its integer key. On a
					// miss it loads the owner class, resolves the name via unmaskMethodName and
					// caches the result. A reflection failure rethrows the wrapped cause, so
					// callers see the invoked method's own exception.
					val sourceIndex = try {
						var method = cache.get(1666896512)
						if (method == null) {
							val owner = ReflectionCache.loadClass(
								TextUtils.getCapsMode("", 0, 0) + 1577,
								(ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
								(ViewConfiguration.getScrollBarFadeDuration() shr 16) + 67
							) as Class<*>
							val first = (nameData[1] - 1).toByte()
							val second = nameData.size.toByte()
							method = owner.getMethod(
								unmaskMethodName(first.toShort(), second, (second - 4).toByte().toShort()),
								Any::class.java
							)
							cache.put(1666896512, method)
						}
						(method as Method).invoke(null, state) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					val targetIndex = try {
						var method = cache.get(-996840751)
						if (method == null) {
							val owner = ReflectionCache.loadClass(
								TextUtils.getOffsetBefore("", 0) + 3112,
								Color.blue(0).toChar(),
								ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 46
							) as Class<*>
							val first = (nameData[1] - 1).toByte()
							val second = (first + 2).toByte()
							method = owner.getMethod(
								unmaskMethodName(first.toShort(), second, (second - 2).toByte().toShort()),
								Any::class.java
							)
							cache.put(-996840751, method)
						}
						(method as Method).invoke(null, state) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					// The key cycles through four chars by position. Position 5 uses mixedKey[1],
					// and the chosen char code is scaled by 32718.
					val keyValue = mixedKey[state.position % 4].code * 32718
					val seedValue = mixedSeed[sourceIndex]
					try {
						var method = cache.get(740857616)
						if (method == null) {
							val complexValue = TypedValue.complexToFloat(0)
							val owner = ReflectionCache.loadClass(
								(if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 1331,
								(31582 - KeyEvent.normalizeMetaState(0)).toChar(),
								41 - KeyEvent.keyCodeFromString("")
							) as Class<*>
							val first = (nameData[1] - 1).toByte()
							val second = nameData[1]
							method = owner.getMethod(
								unmaskMethodName(first.toShort(), second, (second - 1).toByte().toShort()),
								Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
							)
							cache.put(740857616, method)
						}
						(method as Method).invoke(null, state, keyValue, seedValue.code)
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					val targetKeyValue = mixedKey[targetIndex].code * 32718
					val sourceSeedValue = mixedSeed[sourceIndex]
					val mixedChar = try {
						var method = cache.get(1084151365)
						if (method == null) {
							val owner = ReflectionCache.loadClass(
								(ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1252,
								(Process.myTid() shr 22).toChar(),
								36 - View.combineMeasuredStates(0, 0)
							) as Class<*>
							val first = (nameData[1] - 1).toByte()
							method = owner.getMethod(
								unmaskMethodName(first.toShort(), first, first.toShort()),
								Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
							)
							cache.put(1084151365, method)
						}
						(method as Method).invoke(null, targetKeyValue, sourceSeedValue.code) as Char
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					// Writing back into both the seed and the key at targetIndex makes every later
					// position depend on the earlier ones.
					mixedSeed[targetIndex] = mixedChar
					mixedKey[targetIndex] = state.current
					val position = state.position
					val dataChar = dataChars[position]
					// The output char is the updated key char XORed with the data char and three
					// mask values. Each mask is unwrapped from the same long constant and
					// truncated to char width.
					output[position] = (mixedKey[targetIndex].code.toLong()
						xor dataChar.code.toLong()
						xor (maskLong xor 0x2d31c7fa8f06bf55L)
						xor (maskInt.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toLong()
						xor (maskChar.code.toLong() xor 0x2d31c7fa8f06bf55L).toInt().toChar().code.toLong()).toInt().toChar()
					// Only this line advances the position, one data char per loop.
					state.position = position + 1
				}
				return String(output)
			}

			// Builds a reflective method name from the encoded byte table.
			private fun unmaskMethodName(first: Short, second: Byte, third: Short): String {
				// The name length is third * 2 + 1, so third 3 gives 7 bytes. The first byte is
				// 113 - second, and each later byte adds the next nameData entry.
				val length = third * 2 + 1
				var index = 3 - first * 3
				var value = 113 - second
				val data = nameData
				val bytes = ByteArray(length)
				val last = length - 1
				var position = 0
				while (true) {
					// Because index is incremented before it is read, the first table entry used
					// is at 4 - first * 3.
					index++
					bytes[position] = value.toByte()
					val next = position + 1
					if (position == last) {
						// Each byte becomes one char with a zero high byte.
						return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
					}
					value += data[index]
					position = next
				}
			}
		}
	}

	/**
	 * Column 0 becomes the id and column 1 the value. A null value throws from !!.
	 */
	private fun readPair(cursor: Cursor): Pair<Long, String> = Pair(cursor.getLong(0), cursor.getString(1)!!)

	/**
	 * The helper is built from the SDK context, and writableDatabase triggers onCreate and onOpen
	 * as needed.
	 */
	private fun createDatabase(): SQLiteDatabase = DatabaseHelper(OzLivenessSDK.requireContext).writableDatabase

	// Decodes an obfuscated string constant two chars at a time over 16 rounds.
	private fun decodeString(data: String, length: Int): String {
		// Input is consumed in two-char blocks, so its length must be even, and the result keeps
		// only the first length chars.
		val input = data.toCharArray()
		val observer = CipherState()
		val output = CharArray(input.size)
		observer.position = 0
		val block = CharArray(2)
		while (observer.position < input.size) {
			var index = observer.position
			block[0] = input[index]
			index++
			block[1] = input[index]
			// sum starts at 58224 and falls by 40503 each round, giving 17721 after round 0 and
			// -22782 after round 1.
			var sum = 58224
			for (round in 0 until 16) {
				val right = block[1]
				val mixed = (block[0].code + sum) xor
					((block[0].code shl 4) + (firstRoundKey.code.toLong() xor 0x2b736ea5061f95fcL).toInt().toChar().code)
				val shifted = block[0].code ushr 5
				// Each round rebuilds block[1] from its old value and a mix of block[0], using a
				// reflected four-int method. It then rebuilds block[0] from the new block[1] with
				// a different key and mix constant.
				block[1] = try {
					var method = ReflectionCache.values.get(593259010)
					if (method == null) {
						val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
						val owner = ReflectionCache.loadClass(
							985 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
							((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 9726).toChar(),
							ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 39
						) as Class<*>
						method = owner.getMethod(
							decodeMethodName(0, 0, 1),
							Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
							Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
						)
						ReflectionCache.values.put(593259010, method)
					}
					(method as Method).invoke(null, right.code, mixed, shifted, firstRoundMix.code) as Char
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val left = block[0]
				val mixedRight = (block[1].code + sum) xor
					((block[1].code shl 4) + (secondRoundKey.code.toLong() xor 0x2b736ea5061f95fcL).toInt().toChar().code)
				val shiftedRight = block[1].code ushr 5
				block[0] = try {
					var method = ReflectionCache.values.get(593259010)
					if (method == null) {
						val owner = ReflectionCache.loadClass(
							(Process.myTid() shr 22) + 985,
							(9726 - TextUtils.getCapsMode("", 0, 0)).toChar(),
							39 - KeyEvent.getModifierMetaStateMask().toByte()
						) as Class<*>
						method = owner.getMethod(
							decodeMethodName(0, 0, 1),
							Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
							Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
						)
						ReflectionCache.values.put(593259010, method)
					}
					(method as Method).invoke(null, left.code, mixedRight, shiftedRight, secondRoundMix.code) as Char
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				sum -= 40503
			}
			output[observer.position] = block[0]
			output[observer.position + 1] = block[1]
			// Nothing else in the loop changes observer.position, so this reflected call must
			// advance it for the loop to end.
			try {
				var method = ReflectionCache.values.get(-1848364505)
				if (method == null) {
					val owner = ReflectionCache.loadClass(
						ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 2306,
						(-1 - TextUtils.lastIndexOf("", '0')).toChar(),
						SystemClock.currentThreadTimeMillis().compareTo(-1L) + 31
					) as Class<*>
					method = owner.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
					ReflectionCache.values.put(-1848364505, method)
				}
				(method as Method).invoke(null, observer, observer)
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}
		return String(output, 0, length)
	}

	// Builds a reflective method name from the encoded byte table.
	private fun decodeMethodName(first: Byte, second: Short, third: Byte): String {
		// The first byte is third * 52 + 70 and the length is 1 - second * 3. For the (0, 0, 1)
		// and (0, 0, 0) calls the length is 1, so the loop returns after one byte without reading
		// encodedData.
		var value = third * 52 + 70
		val data = encodedData
		var index = first * 4 + 4
		val length = 1 - second * 3
		val bytes = ByteArray(length)
		var position = 0
		while (true) {
			val next = position + 1
			bytes[position] = value.toByte()
			if (next == length) {
				// Each byte becomes one char with a zero high byte.
				return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
			}
			value += data[index]
			index++
			position = next
		}
	}

	/**
	 * decodeMethodName reads this table from index first * 4 + 4 onward, one entry per byte after
	 * the first.
	 */
	private var encodedData: ByteArray = ByteArray(0)
}
