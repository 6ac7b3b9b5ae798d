package io.unico.sdk.capture

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A captured image's contents go to a file in the app's cache; a failed write gives an empty path. */
// No file in the tree builds a CacheFileWriter, so the test builds it.
@RunWith(RobolectricTestRunner::class)
class CacheFileWriterTest {

    @Test
    fun writesIntoTheCacheDirectoryOrGivesAnEmptyPath() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val path = CacheFileWriter(context, TempFileStore()).writeToCache("selfie", "base64data")!!
        assertEquals(context.cacheDir, File(path).parentFile)
        assertEquals("base64data", File(path).readText())
        // a temp file name needs three characters at least
        assertEquals("", CacheFileWriter(context, TempFileStore()).writeToCache("x", "data"))
    }
}
