/*
 * Streams a byte array as an OkHttp request body in buffer-sized chunks, passing percentage
 * progress to an optional callback before each chunk is written.
 */
package io.unico.internal

import java.io.ByteArrayInputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class getTitleText(private val content: ByteArray,
                   private val dispatchDisplayHint: ((uploadProgress: Int) -> Unit)?)
    : RequestBody() {

    override fun contentType(): MediaType? = null

    override fun contentLength(): Long = content.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        val maxProgress: Long = content.size.toLong()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var progress: Int

        ByteArrayInputStream(content).use { inputStream ->
            var uploaded: Long = 0
            var read = inputStream.read(buffer)

            // Empty content reads -1 at once, so a zero maxProgress is never divided by.
            while (read != -1) {
                // Counts only bytes already sent: 20000 bytes in 8192-byte reads reports 0, 40 and
                // 81.
                progress = (uploaded.toFloat() * 100 / maxProgress).toInt()
                dispatchDisplayHint?.invoke(progress)

                uploaded += read
                sink.write(buffer, 0, read)

                read = inputStream.read(buffer)
            }
        }
    }
}
