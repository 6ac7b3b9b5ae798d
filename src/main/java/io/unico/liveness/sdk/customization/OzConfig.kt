package io.unico.liveness.sdk.customization

import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import java.util.Locale

/**
 * Settings of the liveness SDK. [licenseServerUrl] is where licenses are checked; without it no
 * license can be accepted.
 */
class OzConfig {
    var localizationCode: OzLocalizationCode? = null
    var customization: UICustomization = UICustomization()
    var livenessErrorCallback: ErrorHandler? = null
    var allowDebugVisualization: Boolean = false
    var useMainCamera: Boolean = false
    internal var abFlags: ABFlags = ABFlags()
    var licenseServerUrl: String? = null
    // The camera's chroma layout and the encoder choices are the AB flags' (camera_configuration, optimize_semi_planar, encoders_disabled).
    val nativeNV: Boolean get() = abFlags.cameraConfiguration?.nativeNV == true
    val swapUV: Boolean get() = abFlags.cameraConfiguration?.swapUV == true
    val optimizeSemiPlanar: Boolean get() = abFlags.optimizeSemiPlanar == true
    val encodersBanned: Set<String> get() = abFlags.encodersBanned.orEmpty().toSet()

    val locale: Locale? get() = localizationCode?.locale
}
