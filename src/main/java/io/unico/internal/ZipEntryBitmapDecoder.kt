/*
 * Decodes the zip stream's current entry into a Bitmap after buffering its bytes in memory.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

internal class ZipEntryBitmapDecoder(private val stream: ZipInputStream) : (ZipEntry) -> Bitmap? {
    /**
     * The entry argument is ignored; decodeStream returns null when the bytes are no image.
     */
    override operator fun invoke(entry: ZipEntry) = BitmapFactory.decodeStream(ByteArrayInputStream(stream.readBytes()))
}
