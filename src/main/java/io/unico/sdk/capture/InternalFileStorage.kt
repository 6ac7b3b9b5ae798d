/*
 * Stores and reads UTF-8 text files in the app's private internal storage, printing the stack
 * trace of any exception instead of rethrowing it.
 */
package io.unico.sdk.capture

import android.content.Context

class InternalFileStorage(
    private val context: Context
) {

    fun writeFile(name: String, contents: String) {
        try {
            context.openFileOutput(name, Context.MODE_PRIVATE).apply {
                write(contents.toByteArray(charset = Charsets.UTF_8))
                close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null result means the read failed, for example because the file does not exist, while an
     * existing empty file yields an empty string.
     */
    fun readFile(name:String): String? {
        return try {
            context.openFileInput(name).bufferedReader(charset = Charsets.UTF_8).use {
                it.readText()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
