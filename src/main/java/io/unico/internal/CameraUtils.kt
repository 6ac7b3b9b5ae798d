package io.unico.internal

import android.content.Context
import android.hardware.camera2.CameraManager
import io.unico.liveness.sdk.core.OzLivenessSDK

/** The device's cameras, as a session-start event reports them. */
internal object CameraUtils {
    fun getCameraIds(): List<String> = runCatching {
        (OzLivenessSDK.requireContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager).cameraIdList.toList()
    }.getOrDefault(emptyList())
}
