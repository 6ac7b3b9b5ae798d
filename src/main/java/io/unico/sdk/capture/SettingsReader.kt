/*
 * Reads an integer setting by its key name; the answer is nullable.
 */
package io.unico.sdk.capture

interface SettingsReader {
    fun readInt(keyName: String): Int?
}
