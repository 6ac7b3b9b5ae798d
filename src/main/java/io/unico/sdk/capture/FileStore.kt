/*
 * Resolves a named child under a parent file and writes text to a file.
 */
package io.unico.sdk.capture

import java.io.File

interface FileStore {

    fun childFile(file: File, child: String): File

    fun writeFile(file: File, text: String)
}
