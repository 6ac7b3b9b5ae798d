package io.unico.sdk.capture

import java.io.File

/** Makes the temporary files CacheFileWriter writes into the app's cache directory. */
class TempFileStore {

    /** A new empty file in [dir] whose name begins with [name]. */
    fun createFile(dir: File, name: String): File = File.createTempFile(name, null, dir)

    fun writeFile(file: File, contents: String) = file.writeText(contents)
}
