package io.unico.internal

import io.unico.liveness.sdk.core.OzLivenessSDK
import java.io.File

/** Where the event logger writes its log lines when file logging is allowed. */
internal object LogFileLocation {
    fun file(): File = File(OzLivenessSDK.requireContext.filesDir, "liveness.log")
}
