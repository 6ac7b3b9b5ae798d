/*
 * Builds CameraX selectors that require one lens facing and reorder the matching cameras by the
 * hardware level that Camera2 interop reports. The filter returns the whole list reordered, not
 * trimmed, so the camera with the largest level value comes first.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import kotlin.comparisons.compareValues

internal object CameraSelectorFactory {

    @SuppressLint("UnsafeOptInUsageError")
    @JvmStatic
    fun onErrorAcessoBio(lensFacing: Int): CameraSelector {
        return CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .addCameraFilter { cameras -> sortByHardwareLevel(cameras) }
            .build()
    }

    // Highest supported hardware level first.
    private fun sortByHardwareLevel(list: List<CameraInfo>): List<CameraInfo> {
        return list
            .map { cameraInfo ->
                cameraInfo to Camera2CameraInfo.from(cameraInfo)
            }
            .sortedWith { left, right ->
                val hardwareLevels = Pair(
                    left.second.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL),
                    right.second.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                )
                // Comparing right before left gives a descending sort by the raw constant value,
                // so levels 1, 3, 2 come out as 3, 2, 1; compareValues ranks null lowest, so a
                // camera that reports no level goes last.
                compareValues(hardwareLevels.second, hardwareLevels.first)
            }
            .map { entry ->
                entry.first
            }
    }

}
