package io.unico.sdk.capture

import android.content.Context

/**
 * CacheFileWriter
 *
 * Writes content to a file in the app's cache directory.
 */
class CacheFileWriter(
        private val context: Context,
        private val fileStore: TempFileStore
) {
    /**
     * writeToCache
     *
     * @param imageName file name
     * @param streamContents content
     *
     * @return path of the written file, or an empty string on failure
     */
    fun writeToCache(imageName: String, streamContents: String): String? {
        var path = ""
        try {
            val storageDir = context.cacheDir
            val tempFile = fileStore.createFile(storageDir, imageName)
            fileStore.writeFile(tempFile, streamContents)
            path = tempFile.path
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return path
    }
}
