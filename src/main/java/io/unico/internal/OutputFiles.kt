package io.unico.internal

import android.content.Context
import java.io.File

/** Files a capture writes its output to. */
internal class OutputFiles {
    companion object {
        /** A new, empty file in the app's cache directory. */
        fun create(context: Context): File = File.createTempFile("capture", null, context.cacheDir)
    }
}
