/*
 * Zips the shot files that exist into one temp archive in the cache directory. Paths that are
 * missing or are not regular files are skipped, and null means no file was left to pack.
 */
package io.unico.internal

import android.content.Context
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Packs a set of shots into one zip archive in the cache directory. */
internal object ShotArchiver {
    fun createArchive(context: Context, paths: List<String>): File? {
        val files = paths.map(::File).filter { it.isFile }
        if (files.isEmpty()) return null
        val archive = File.createTempFile("shots", ".zip", context.cacheDir)
        ZipOutputStream(archive.outputStream()).use { zip ->
            files.forEach { file ->
                zip.putNextEntry(ZipEntry(file.name))
                // Each entry takes the file's bare name, so the archive holds no folder structure.
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return archive
    }
}
