/*
 * Shows a screen that asks for one runtime permission and then closes, telling a caller-supplied
 * listener through a method looked up by reflection. start stores the listener in a companion
 * field and launches the activity. onCreate either requests the permission or, if it is already
 * held, notifies and finishes at once. onRequestPermissionsResult notifies and finishes after the
 * system dialog answers. The permission name comes from decode, a pair-substitution routine whose
 * helper steps are methods cached in ReflectionCache.values.
 */
package com.privora.acessobio_android

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState

import java.lang.reflect.Method

/**
 * This activity's only purpose is to ask a runtime permission.
 */
class AskPermissionActivity : AppCompatActivity() {


    companion object {
        @JvmField
        var REQUEST_PERMISSION_CODE = 1

        /**
         * Shared by every instance and outlives the activity: it is assigned only in start and
         * never reset, so a launch that skips start still sees the last listener stored.
         */
        private var listener: Any? = null

        // Substitution table and width key of the string cipher
        private val cipherTable = charArrayOf()
        /**
         * Passed through transformChar to give the grid width used for all row and column
         * arithmetic in decode.
         */
        private val cipherWidthKey = '\u8abc'

        // Seed bytes for the names of the reflectively looked up cipher methods
        private val nameBytes = byteArrayOf()

        @JvmStatic
        fun start(context: Context, listener: Any? = null) {
            // Stored before startActivity because the new activity reads it during onCreate.
            this.listener = listener
            context.startActivity(Intent(context, AskPermissionActivity::class.java))
        }

        /**
         * Decodes an encoded string with the pair substitution cipher.
         */
        private fun decode(length: Int, encoded: String, key: Byte): String {
            // Runs in three phases: an odd trailing character is shifted by key, the remaining
            // characters are decoded two at a time against a table grid, and then every output
            // character is XORed with one fixed mask.
            val input = encoded.toCharArray()
            val state = CipherState()
            // The table is rebuilt through transformChar on every call rather than kept.
            val table = CharArray(cipherTable.size)
            for (index in cipherTable.indices) {
                table[index] = transformChar(cipherTable[index].code)
            }
            // The table is read as a grid with this many columns, so a cell sits at row * width +
            // column.
            val width = transformChar(cipherWidthKey.code).code
            val output = CharArray(length)
            val pairLength: Int
            // A lone last character has no partner and is only shifted: for length 41, pairLength
            // is 40 and output[40] is input[40] minus key.
            if (length % 2 != 0) {
                pairLength = length - 1
                output[pairLength] = (input[pairLength].code - key).toChar()
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    val position = state.index
                    val first = input[position]
                    state.firstChar = first
                    val second = input[position + 1]
                    state.secondChar = second
                    // Identical characters skip the grid and are only shifted by key.
                    if (first == second) {
                        output[position] = (first.code - key).toChar()
                        output[position + 1] = (second.code - key).toChar()
                    } else {
                        // Its result is compared with state.secondColumn, and the branches below
                        // read the rows and columns held in state.
                        val column = locateColumn(state, width)
                        val secondColumn = state.secondColumn
                        // Same column: the first character's cell comes from sameColumnIndex and
                        // the second keeps its own row and column.
                        if (column == secondColumn) {
                            val shifted = sameColumnIndex(state, width)
                            val other = state.secondRow * width + state.secondColumn
                            output[state.index] = table[shifted]
                            output[state.index + 1] = table[other]
                        } else if (state.firstRow == state.secondRow) {
                            // Same row: both columns move one step left and wrap, so with width 5
                            // column 0 becomes (0 + 4) % 5 = 4.
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            state.secondColumn = (secondColumn + width - 1) % width
                            output[state.index] = table[state.firstRow * width + state.firstColumn]
                            output[state.index + 1] = table[state.secondRow * width + state.secondColumn]
                        } else {
                            // Different row and column: each character takes its own row and the
                            // other's column, using secondColumn as read before this branch.
                            output[state.index] = table[state.firstRow * width + secondColumn]
                            output[state.index + 1] = table[state.secondRow * width + state.firstColumn]
                        }
                    }
                    state.index += 2
                }
            }
            // Covers every position, including shifted pairs and the odd tail.
            for (index in 0 until length) {
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            return String(output)
        }

        /**
         * Looks up the helper in the shared cache and loads and stores it only on first use, so
         * later calls skip the class and method lookup.
         */
        private fun transformChar(value: Int): Char {
            try {
                @Suppress("UNCHECKED_CAST")
                val cache = ReflectionCache.values as MutableMap<Any, Any?>
                var method = cache[461659303]
                if (method == null) {
                    val holder = ReflectionCache.loadClass(2011, 43, '\u0000') as Class<*>
                    method = holder.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                    cache[461659303] = method
                }
                return (method as Method).invoke(null, value) as Char
            } catch (e: Throwable) {
                // Rethrows the cause when there is one, so a failure inside the invoked method
                // surfaces as its own exception rather than as the reflection wrapper.
                throw e.cause ?: e
            }
        }

        /**
         * Hands the same state and width to the helper in every argument slot, and returns its Int
         * result.
         */
        private fun locateColumn(state: CipherState, width: Int): Int {
            try {
                @Suppress("UNCHECKED_CAST")
                val cache = ReflectionCache.values as MutableMap<Any, Any?>
                var method = cache[-597457912]
                if (method == null) {
                    val holder = ReflectionCache.loadClass(0, 31, '\u0000') as Class<*>
                    val intType = Int::class.javaPrimitiveType
                    method = holder.getMethod(
                        "",
                        Any::class.java, Any::class.java, intType,
                        Any::class.java, Any::class.java, intType,
                        Any::class.java, Any::class.java, intType,
                        Any::class.java, Any::class.java, intType,
                        Any::class.java
                    )
                    cache[-597457912] = method
                }
                return (method as Method).invoke(
                    null,
                    state, state, width,
                    state, state, width,
                    state, state, width,
                    state, state, width,
                    state
                ) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Same caching and rethrow pattern as transformChar; the returned value is used directly
         * as a table index.
         */
        private fun sameColumnIndex(state: CipherState, width: Int): Int {
            try {
                @Suppress("UNCHECKED_CAST")
                val cache = ReflectionCache.values as MutableMap<Any, Any?>
                var method = cache[-1904893869]
                if (method == null) {
                    val holder = ReflectionCache.loadClass(175, 36, '\u0000') as Class<*>
                    val intType = Int::class.javaPrimitiveType
                    method = holder.getMethod(
                        "",
                        Any::class.java, Any::class.java, intType, intType,
                        Any::class.java, Any::class.java, intType, intType,
                        Any::class.java, intType, Any::class.java
                    )
                    cache[-1904893869] = method
                }
                return (method as Method).invoke(
                    null,
                    state, state, width, width,
                    state, state, width, width,
                    state, width, state
                ) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from the seed bytes
        private fun decodeName(lengthSeed: Short, offsetSeed: Byte, valueSeed: Int): String {
            // The name's length is 1 - lengthSeed * 3 and its first byte is valueSeed * 2 + 100;
            // each later byte adds the next entry of nameBytes, starting after index 3 -
            // offsetSeed * 3.
            val length = 1 - lengthSeed * 3
            var value = valueSeed * 2 + 100
            var sourceIndex = 3 - offsetSeed * 3
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                sourceIndex++
                if (position == last) {
                    // Bytes are masked to 0..255 so values above 127 map to chars of the same
                    // unsigned value.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                value += nameBytes[sourceIndex]
            }
        }

        /**
         * Calls the listener's no-argument onUserClosedCameraManually, resolving the method once
         * and caching it.
         */
        private fun notifyListener(listener: Any) {
            try {
                @Suppress("UNCHECKED_CAST")
                val cache = ReflectionCache.values as MutableMap<Any, Any?>
                var method = cache[-1382865958]
                if (method == null) {
                    method = (ReflectionCache.loadClass(81, '\u0000', 0) as Class<*>)
                        .getMethod("onUserClosedCameraManually")
                    cache[-1382865958] = method
                }
                (method as Method).invoke(listener)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Built when the instance is constructed, from the same decode call that askPermissions
     * repeats for its check.
     */
    private val requiredPermissions = arrayOf(decode(41, "", 8))

    /**
     * Requests the permission when it is missing; otherwise notifies the listener and closes.
     */
    private fun askPermissions() {
        // When the permission is missing, the answer arrives later in onRequestPermissionsResult;
        // when it is present, the listener is told and the activity closes without a dialog.
        if (ContextCompat.checkSelfPermission(this, decode(41, "", 8)) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1)
        } else if(listener != null) {
            listener?.let { notifyListener(it) }
            finish()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        askPermissions()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request code 1 matches the literal passed to requestPermissions; grantResults is not
        // read, so the listener is notified whether or not the permission was granted.
        if (requestCode == 1) {
            if(listener != null) {
                listener?.let { notifyListener(it) }
            }
        }
        // Runs for every request code, so the activity always closes once any permission result
        // arrives.
        finish()
    }
}
