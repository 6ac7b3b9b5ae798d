/*
 * Implements FileStore directly on java.io.File, resolving a named child under a parent path and
 * replacing a file's whole contents with the given text.
 */
package io.unico.sdk.capture

import java.io.File

internal class DefaultFileStore : FileStore {

    override fun childFile(file: File, child: String): File = File(file, child)

    override fun writeFile(file: File, text: String) = file.writeText(text)
}
