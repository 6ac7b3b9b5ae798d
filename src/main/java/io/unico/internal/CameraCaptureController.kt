package io.unico.internal

import android.hardware.camera2.CameraCaptureSession

/**
 * The Camera2 capture layer a [SessionStateCallback] reports to: the screen that takes its result
 * codes, the configured session, its repeating request and the time the session started.
 */
internal interface CameraCaptureController {
    fun screen(): LivenessContract.Screen

    fun attachSession(session: CameraCaptureSession)

    fun startRepeating(session: CameraCaptureSession, restart: Boolean)

    fun markSessionStart(elapsedRealtime: Long)
}
