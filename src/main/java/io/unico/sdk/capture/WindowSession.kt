package io.unico.sdk.capture

import android.content.Context

/** The session WindowSessionFactory builds over the capture's window and cursor (not the [CaptureSession] record). */
class WindowSession(
    private val context: Context,
    private val window: CaptureWindow,
    private val cursor: CaptureCursor,
    private val options: SessionOptions,
)
