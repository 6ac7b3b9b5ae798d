package br.com.brilerel.haven

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.jalvetro.dexguard.runtime.detection.FileChecker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class TamperDetectionTest {
    // The file check reads the archive the app was installed from: intact it reports 0, a changed byte is found
    // by each check, added to the host's base value where it passes one.
    @Test
    fun fileCheckFindsAChangedArchive() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val apk = File.createTempFile("app", ".apk")
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("classes.dex").apply { method = ZipEntry.STORED; size = 64; crc = java.util.zip.CRC32().apply { update(ByteArray(64)) }.value })
            zip.write(ByteArray(64))
        }
        context.applicationInfo.sourceDir = apk.path
        val checker = FileChecker(context)
        assertEquals(0, checker.checkAllFiles())

        val bytes = apk.readBytes()
        val at = bytes.size / 4  // inside the stored entry's data
        bytes[at] = 1
        apk.writeBytes(bytes)
        assertEquals(1, checker.checkAllFiles())
        assertEquals(1, checker.checkFile("classes.dex"))
        assertEquals(3, checker.checkAllFiles(2))
    }
}
